/*
 * Holds a result with an integer iRet, a message sMsg and a nested jData object that carries five
 * separate integer counts, each read through its own getter.
 */
package com.fenmenia.rohy.bean;

public class OAERPAccountBean {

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
     * Reached through the outer getJData(), which returns null until setJData is called, so
     * chained reads need that check first.
     */
    public static class JDataBean {

        /**
         * Each count is a plain int that starts at 0, so a missing value reads as zero rather than
         * null, and the five are independent: nothing here sums them or keeps them in step.
         */
        private int appointment_count;
        private int oa_count;
        private int nc_count;
        private int erp_count;
        private int zc_count;

        public int getAppointment_count() {
            return appointment_count;
        }

        public int getOa_count() {
            return oa_count;
        }

        public int getNc_count() {
            return nc_count;
        }

        public int getErp_count() {
            return erp_count;
        }

        public int getZc_count() {
            return zc_count;
        }

        public void setAppointment_count(int appointment_count) {
            this.appointment_count = appointment_count;
        }

        public void setOa_count(int oa_count) {
            this.oa_count = oa_count;
        }

        public void setNc_count(int nc_count) {
            this.nc_count = nc_count;
        }

        public void setErp_count(int erp_count) {
            this.erp_count = erp_count;
        }

        public void setZc_count(int zc_count) {
            this.zc_count = zc_count;
        }
    }
}
