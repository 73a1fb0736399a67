/*
 * Callback pair for a server request returning string array.
 */
package com.ixtenor.look;

public interface GetServerDataListener {
    void getDataSuccessed(String[] responseArray);
    void getDataFailed(String errorInfo);
}
