/*
 * A mutable holder of five String fields, each with a getter and a setter. Values are stored and
 * returned exactly as given, and every field starts null.
 */
package com.quararex.wifilocating.model;

/** The server's title, slogan and menu link for one nearby access point. */
public final class ApMiscInfo {
    private String ssid;
    private String bssid;
    private String apTitle;
    private String apSlogan;
    /**
     * Kept as plain text; nothing here checks that it is a URL.
     */
    private String apCtxtMenuUrl;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getApTitle() {
        return apTitle;
    }

    public void setApTitle(String apTitle) {
        this.apTitle = apTitle;
    }

    public String getApSlogan() {
        return apSlogan;
    }

    public void setApSlogan(String apSlogan) {
        this.apSlogan = apSlogan;
    }

    public String getApCtxtMenuUrl() {
        return apCtxtMenuUrl;
    }

    public void setApCtxtMenuUrl(String apCtxtMenuUrl) {
        this.apCtxtMenuUrl = apCtxtMenuUrl;
    }
}
