package com.fenmenia.rohy.bean;

import java.io.Serializable;

/** One camera of the iot page: its name and the standard (url1) and high (url2) definition streams. */
public class VideoInfo implements Serializable {
    /**
     * The list goes to JCPlayerActivity as a Serializable extra, so every field must stay
     * serializable.
     */
    private String name;
    private String url1;
    private String url2;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl1() {
        return url1;
    }

    public void setUrl1(String url1) {
        this.url1 = url1;
    }

    public String getUrl2() {
        return url2;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }
}
