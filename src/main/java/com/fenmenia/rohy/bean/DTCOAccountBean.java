/*
 * Holds a result with an integer iRet, a message sMsg and a nested jData object that carries one
 * integer, other_count.
 */
package com.fenmenia.rohy.bean;

public class DTCOAccountBean {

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
         * Defaults to 0, so zero looks the same as unset, and it is reached through getJData(),
         * which is null until setJData is called.
         */
        private int other_count;

        public int getOther_count() {
            return other_count;
        }

        public void setOther_count(int other_count) {
            this.other_count = other_count;
        }
    }
}
