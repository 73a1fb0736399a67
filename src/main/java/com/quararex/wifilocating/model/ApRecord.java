package com.quararex.wifilocating.model;

/** A shared key for one access point: SSID, BSSID and the plain-text password. */
public final class ApRecord {
    private final String ssid;
    private final String bssid;
    private final String password;

    public ApRecord(String ssid, String bssid, String password) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.password = password;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public String getPassword() {
        return password;
    }
}
