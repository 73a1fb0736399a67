/*
 * Value holder for a device name and OS version, both set once in the constructor and exposed
 * through getters and a bracketed toString.
 */
package com.quararex.login;

public final class DeviceInfo {

    private Integer deviceId;
    private String device;

    public final String getDevice() {
        return this.device;
    }

    public final String getOsVersion() {
        return this.osVersion;
    }

    private String osVersion;

    public DeviceInfo(String device, String osVersion) {
        this.device = device;
        this.osVersion = osVersion;
    }

    @Override
    public final String toString() {
        // deviceId is not assigned anywhere in this class, so new DeviceInfo("d1", "10") prints
        // id[null], device[d1], osVersion[10].
        StringBuilder builder = (new StringBuilder()).append("id[").append(this.deviceId).append("]");
        builder.append(", device[").append(this.device).append("]");
        builder.append(", osVersion[").append(this.osVersion).append("]");
        return builder.toString();
    }
}
