package com.quararex.wifilocating.model;

/** The ids kept in the id file: dhid, uhid, mobile number and device id (never null). */
public final class UserInfo {
    private String dhid = "";
    private String uhid = "";
    private String mobileNum = "";
    private String deviceId = "";

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public String getDhid() {
        return dhid;
    }

    public void setDhid(String dhid) {
        this.dhid = orEmpty(dhid);
    }

    public String getUhid() {
        return uhid;
    }

    public void setUhid(String uhid) {
        this.uhid = orEmpty(uhid);
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public void setMobileNum(String mobileNum) {
        this.mobileNum = orEmpty(mobileNum);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = orEmpty(deviceId);
    }

    public void clear() {
        dhid = "";
        uhid = "";
        mobileNum = "";
        deviceId = "";
    }

    /** True when neither server id is known. */
    public boolean isEmpty() {
        return dhid.length() == 0 && uhid.length() == 0;
    }
}
