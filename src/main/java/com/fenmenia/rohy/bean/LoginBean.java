/*
 * Holds a result with an integer iRet, a message sMsg and a nested jData object that carries two
 * strings, app_skey and erpAccount.
 */
package com.fenmenia.rohy.bean;

public class LoginBean {

    private int iRet;
    private JDataBean jData;
    private String sMsg;

    public int getIRet() {
        return iRet;
    }

    public JDataBean getJData() {
        return jData;
    }

    public String getSMsg() {
        return sMsg;
    }

    public void setIRet(int iRet) {
        this.iRet = iRet;
    }

    public void setJData(JDataBean jData) {
        this.jData = jData;
    }

    public void setSMsg(String sMsg) {
        this.sMsg = sMsg;
    }

    public static class JDataBean {

        /**
         * Both strings start null and stay null unless they are set, so callers must check them
         * before use, and the outer getJData() can return null as well.
         */
        private String app_skey;
        private String erpAccount;

        public String getApp_skey() {
            return app_skey;
        }

        public String getErpAccount() {
            return erpAccount;
        }

        public void setApp_skey(String app_skey) {
            this.app_skey = app_skey;
        }

        public void setErpAccount(String erpAccount) {
            this.erpAccount = erpAccount;
        }
    }
}
