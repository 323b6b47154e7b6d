/*
 * Carries two boolean flags, isOpen and localPath, plus three strings, url, knowledgeId and ext,
 * and Gson's SerializedName ties each one to a JSON key spelled like the field.
 */
package com.fenmenia.rohy.bean;

import com.google.gson.annotations.SerializedName;

public class OpenFileBean {

    @SerializedName("isOpen")
    private boolean isOpen;
    /**
     * localPath is a boolean flag, not a path string, and an absent key leaves it false.
     */
    @SerializedName("localPath")
    private boolean localPath;
    @SerializedName("url")
    private String url;
    @SerializedName("knowledgeId")
    private String knowledgeId;
    @SerializedName("ext")
    private String ext;
    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }


    /**
     * The getter is named isIsOpen, which JavaBeans tools read as a property called isOpen.
     */
    public boolean isIsOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public boolean isLocalPath() {
        return localPath;
    }

    public void setLocalPath(boolean localPath) {
        this.localPath = localPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }
}
