/*
 * Stand-in for a part of the points/offer-wall SDK (outside code, not rebuilt): hears the outcome of NetAgency.spendMoney.
 */
package com.ixtenor.look;

public interface SpendMoneyListener {
    void spendMoneySuccess(long remain);

    void spendMoneyFailed(String errorInfo);
}
