package com.quararex.wifilocating.model;

/**
 * An access point as shared with the server (apshare.php). ApiClient.shareApInfo sends bssid as
 * "ssid", security as "bssid", lastUpdateTime as "type", userPassword as "seclvl", userName as
 * "html", longitude as "xuser" and latitude as "xpwd".
 */
public final class ApInfo {
    private String password;
    private String longitude;
    private String latitude;
    private String bssid;
    private String security;
    private String lastUpdateTime;
    private String userPassword;
    private String userName;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getUserName() {
        return userName;
    }
}
