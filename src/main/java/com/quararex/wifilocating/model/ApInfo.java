/*
 * Carries one access point as eight plain String fields. There are getters for all eight and
 * setters for password, ssid, bssid, type and seclvl. The setters store whatever they receive,
 * null included, with no checks.
 */
package com.quararex.wifilocating.model;

/** An access point as shared with the server (apshare.php); each getter is named after its key. */
public final class ApInfo {
    /**
     * Every field starts null.
     */
    private String password;
    private String xuser;
    private String xpwd;
    private String ssid;
    private String bssid;
    private String type;
    private String seclvl;
    private String html;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * xuser, xpwd and html have getters but no setters in this class.
     */
    public String getXuser() {
        return xuser;
    }

    public String getXpwd() {
        return xpwd;
    }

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSeclvl() {
        return seclvl;
    }

    public void setSeclvl(String seclvl) {
        this.seclvl = seclvl;
    }

    public String getHtml() {
        return html;
    }
}
