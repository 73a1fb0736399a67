/*
 * Callback pair for adding to an account, reporting remain.
 */
package com.ixtenor.look;

public interface GiveMoneyListener {
       void giveMoneySuccess(long remain);
       void giveMoneyFailed(String errorInfo);
}
