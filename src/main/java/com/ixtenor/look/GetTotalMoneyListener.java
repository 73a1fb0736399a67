/*
 * Callback pair for a request for the account total.
 */
package com.ixtenor.look;

public interface GetTotalMoneyListener {
        void getTotalMoneySuccessed(String amounts,long userId);
        void getTotalMoneyFailed(String erroInfo);
}
