/*
 * Stand-in for a part of the points/offer-wall SDK (outside code, not rebuilt): hears the outcome of NetAgency.setTotalMoney.
 */
package com.ixtenor.look;

public interface SetTotalMoneyListener {
    void setTotalMoneySuccessed(String name, long total);

    void setTotalMoneyFailed(String errorInfo);
}
