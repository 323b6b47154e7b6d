package com.fenmenia.rohy.bean;

import com.google.gson.annotations.SerializedName;

/** The plain {code, msg} answer of sendVerifyCode and resetPwd. */
public class CommonBean {
    /**
     * The JSON keys are fixed here, so renaming the fields does not change the mapping.
     */
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
