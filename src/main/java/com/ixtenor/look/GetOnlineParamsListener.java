/*
 * Single callback that receives an online parameter value.
 */
package com.ixtenor.look;

public interface GetOnlineParamsListener {
    void onParamsReturn(String value);
}
