/*
 * Callback pair for an update check, with amount and URL.
 */
package com.ixtenor.look;

public interface GetUpdateMessageListener {
        void getGetUpdateMessageSuccessed(String amounts,String newAppUrl);
        void getGetUpdateMessageFailed(String erroInfo);
}
