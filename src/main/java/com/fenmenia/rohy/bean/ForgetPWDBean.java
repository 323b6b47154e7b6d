/*
 * Holds a result with an integer iRet, a message sMsg and a nested jData object whose only value
 * is the integer iCount.
 */
package com.fenmenia.rohy.bean;

public class ForgetPWDBean {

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
         * Defaults to 0, and it is read through getJData(), which stays null until setJData is
         * called.
         */
        private int iCount;

        public int getICount() {
            return iCount;
        }

        public void setICount(int iCount) {
            this.iCount = iCount;
        }
    }
}
