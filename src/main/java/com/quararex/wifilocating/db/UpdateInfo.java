package com.quararex.wifilocating.db;

import java.io.Serializable;

/** The answer of the version check: state -1 on failure, else the server's version code. */
public final class UpdateInfo implements Serializable {
    public int state = -1;
    public String downloadUrl;
    public String description;
}
