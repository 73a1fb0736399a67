/*
 * Callback pair for an ad account amount request.
 */
package com.ixtenor.look;

public interface GetADAcountListener {
        void getADAcountSuccessed(String amounts,long userId);
        void getADAcountFailed(String erroInfo);
}
