/*
 * Holds a single string, Result, with a getter and a setter and no other state.
 */
package com.fenmenia.rohy.bean;

public class ERPAddResultBean {

    private String Result;

    public String getResult() {
        return Result;
    }

    public void setResult(String Result) {
        this.Result = Result;
    }

}
