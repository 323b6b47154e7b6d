/*
 * Holds a response in three layers: the outer object has msg, code, castTime and data; data is a
 * DataDTO with rows, id, sqlname and a list of Data entries; and each Data entry gives an app id,
 * a description, a download URL, an update time and three integer version parts. Every field
 * carries a Gson SerializedName equal to its name, so the JSON keys stay fixed even if a field is
 * renamed. A caller reaches an entry through getData().getData().get(i), checking each step for
 * null.
 */
package com.fenmenia.rohy.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VersionBean {


    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private DataDTO data;
    @SerializedName("castTime")
    private int castTime;
    /**
     * code and castTime are ints that read 0 when their key is missing, so a zero code cannot be
     * told apart from an absent one.
     */
    @SerializedName("code")
    private int code;

    public String getMsg() {
        return msg;
    }

    public DataDTO getData() {
        return data;
    }

    public int getCastTime() {
        return castTime;
    }

    public int getCode() {
        return code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public void setCastTime(int castTime) {
        this.castTime = castTime;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public static class DataDTO {
        @SerializedName("rows")
        private int rows;
        /**
         * The list can be null when its key is absent, or it can be empty, so callers must check
         * both before calling get(0).
         */
        @SerializedName("data")
        private List<Data> data;
        @SerializedName("id")
        private int id;
        @SerializedName("sqlname")
        private String sqlname;

        public static class Data {
            @SerializedName("appDesc")
            private String appDesc;
            /**
             * These version parts are ints, unlike the Strings in UpdataInfo, so they compare
             * numerically: 1.10.0 ranks above 1.9.0 because 10 > 9 at the minor part.
             */
            @SerializedName("appMajorVersion")
            private int appMajorVersion;
            @SerializedName("appMinorVersion")
            private int appMinorVersion;
            @SerializedName("appReviseVersion")
            private int appReviseVersion;
            @SerializedName("appDownloadUrl")
            private String appDownloadUrl;
            @SerializedName("appId")
            private int appId;
            /**
             * Declared Object, so it takes whatever shape the JSON value has, or null, and should
             * be read with an instanceof check.
             */
            @SerializedName("updateTime")
            private Object updateTime;

            public String getAppDesc() {
                return appDesc;
            }

            public int getAppMajorVersion() {
                return appMajorVersion;
            }

            public int getAppMinorVersion() {
                return appMinorVersion;
            }

            public int getAppReviseVersion() {
                return appReviseVersion;
            }

            public String getAppDownloadUrl() {
                return appDownloadUrl;
            }

            public int getAppId() {
                return appId;
            }

            public Object getUpdateTime() {
                return updateTime;
            }

            public void setAppDesc(String appDesc) {
                this.appDesc = appDesc;
            }

            public void setAppMajorVersion(int appMajorVersion) {
                this.appMajorVersion = appMajorVersion;
            }

            public void setAppMinorVersion(int appMinorVersion) {
                this.appMinorVersion = appMinorVersion;
            }

            public void setAppReviseVersion(int appReviseVersion) {
                this.appReviseVersion = appReviseVersion;
            }

            public void setAppDownloadUrl(String appDownloadUrl) {
                this.appDownloadUrl = appDownloadUrl;
            }

            public void setAppId(int appId) {
                this.appId = appId;
            }

            public void setUpdateTime(Object updateTime) {
                this.updateTime = updateTime;
            }
        }

        public int getRows() {
            return rows;
        }

        public List<Data> getData() {
            return data;
        }

        public int getId() {
            return id;
        }

        public String getSqlname() {
            return sqlname;
        }

        public void setRows(int rows) {
            this.rows = rows;
        }

        public void setData(List<Data> data) {
            this.data = data;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setSqlname(String sqlname) {
            this.sqlname = sqlname;
        }
    }
}
