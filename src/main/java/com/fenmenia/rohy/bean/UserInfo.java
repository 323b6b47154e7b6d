/*
 * Holds a result with an integer iRet, a message sMsg and a nested jData object that carries one
 * untyped erp_account plus eight string fields.
 */
package com.fenmenia.rohy.bean;

public class UserInfo {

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

    /**
     * Returned by getJData(), which is null until setJData runs, so chained calls such as
     * getJData().getOa_account() need that check first.
     */
    public static class JDataBean {

        /**
         * erp_account is declared Object, so whatever value it receives keeps its own runtime
         * type; callers must test it with instanceof before casting, because a wrong cast fails
         * with ClassCastException.
         */
        private Object erp_account;
        /**
         * These strings and the later ones all start null, and none is checked or defaulted here,
         * so each read needs a null test.
         */
        private String portal_UserCode;
        private String portal_UserGw;
        private String portal_UserBm;
        private String portal_UserDw;
        private String portal_UserName;
        private String oa_account;
        private String hr_class_type;
        /**
         * change_pwd is a String, not a boolean, so any check on it must compare text, and a null
         * means it was never set.
         */
        private String change_pwd;

        public Object getErp_account() {
            return erp_account;
        }

        public String getPortal_UserCode() {
            return portal_UserCode;
        }

        public String getPortal_UserGw() {
            return portal_UserGw;
        }

        public String getPortal_UserBm() {
            return portal_UserBm;
        }

        public String getPortal_UserDw() {
            return portal_UserDw;
        }

        public String getPortal_UserName() {
            return portal_UserName;
        }

        public String getOa_account() {
            return oa_account;
        }

        public String getHr_class_type() {
            return hr_class_type;
        }

        public String getChange_pwd() {
            return change_pwd;
        }

        public void setErp_account(Object erp_account) {
            this.erp_account = erp_account;
        }

        public void setPortal_UserCode(String portal_UserCode) {
            this.portal_UserCode = portal_UserCode;
        }

        public void setPortal_UserGw(String portal_UserGw) {
            this.portal_UserGw = portal_UserGw;
        }

        public void setPortal_UserBm(String portal_UserBm) {
            this.portal_UserBm = portal_UserBm;
        }

        public void setPortal_UserDw(String portal_UserDw) {
            this.portal_UserDw = portal_UserDw;
        }

        public void setPortal_UserName(String portal_UserName) {
            this.portal_UserName = portal_UserName;
        }

        public void setOa_account(String oa_account) {
            this.oa_account = oa_account;
        }

        public void setHr_class_type(String hr_class_type) {
            this.hr_class_type = hr_class_type;
        }

        public void setChange_pwd(String change_pwd) {
            this.change_pwd = change_pwd;
        }
    }
}
