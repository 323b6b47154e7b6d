/*
 * Holds a result with an integer iRet, a message sMsg and a nested jData object with five strings:
 * a description, a download URL and three version parts.
 */
package com.fenmenia.rohy.bean;

public class UpdataInfo {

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
     * Every field starts null, so a caller must check getJData() and each string before parsing or
     * using them.
     */
    public static class JDataBean {

        private String app_desc;
        private String app_download_url;
        /**
         * The three version parts are Strings, so releases must be parsed to numbers before they
         * are compared; as text, 1.10.0 sorts below 1.9.0 because "1" precedes "9" at the minor
         * part, while parsed values give 10 > 9.
         */
        private String app_major_version;
        private String app_minor_version;
        private String app_revise_version;

        public String getApp_desc() {
            return app_desc;
        }

        public String getApp_download_url() {
            return app_download_url;
        }

        public String getApp_major_version() {
            return app_major_version;
        }

        public String getApp_minor_version() {
            return app_minor_version;
        }

        public String getApp_revise_version() {
            return app_revise_version;
        }

        public void setApp_desc(String app_desc) {
            this.app_desc = app_desc;
        }

        public void setApp_download_url(String app_download_url) {
            this.app_download_url = app_download_url;
        }

        public void setApp_major_version(String app_major_version) {
            this.app_major_version = app_major_version;
        }

        public void setApp_minor_version(String app_minor_version) {
            this.app_minor_version = app_minor_version;
        }

        public void setApp_revise_version(String app_revise_version) {
            this.app_revise_version = app_revise_version;
        }
    }
}
