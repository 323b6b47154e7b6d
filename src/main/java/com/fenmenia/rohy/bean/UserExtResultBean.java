/*
 * Holds a result with an integer iRet, a message sMsg and a jData that is a plain string rather
 * than a nested object.
 */
package com.fenmenia.rohy.bean;

public class UserExtResultBean {

    private int iRet;
    private String jData;
    private String sMsg;

    public int getiRet() {
        return iRet;
    }

    public String getjData() {
        return jData;
    }

    public String getsMsg() {
        return sMsg;
    }

    public void setiRet(int iRet) {
        this.iRet = iRet;
    }

    public void setjData(String jData) {
        this.jData = jData;
    }

    public void setsMsg(String sMsg) {
        this.sMsg = sMsg;
    }
}
