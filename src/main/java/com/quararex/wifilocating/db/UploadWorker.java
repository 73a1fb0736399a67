package com.quararex.wifilocating.db;

import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.netutil.AesCipher;
import com.quararex.wifilocating.netutil.SignUtil;

import java.util.HashMap;

import org.json.JSONObject;

final class UploadWorker extends Thread {

    /**
     *Upload the local data to server.
     */
    @Override
    public final void run() {
        try {
            Thread.sleep(20000L);
            if (UploadScheduler.isWifiReady()) {
                if (UploadScheduler.localStore == null) {
                    UploadScheduler.localStore = GlobalApplication.getInstance().getApDatabase();
                }

                {
                    //Upload nearaps
                    HashMap nearApReports = UploadScheduler.localStore.getUnreportedNearAps();
                    if (nearApReports != null) {
                        HashMap params = new HashMap();
                        try {
                            String list = (String) nearApReports.get("aps");
                            params.put("opt", "bat");
                            params.put("list", list);
                            String sign = SignUtil.signString(list);
                            params.put("sign", sign);
                            JSONObject rspObj = ApiClient.postRequest("http://api1.service.example/app2/upaps.php", params);
                            boolean success = ApiClient.isSuccessResponse(rspObj);
                            if (success) {
                                UploadScheduler.localStore.markNearApsReported((String) nearApReports.get("ids"));
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                {
                    //Upload aplocups
                    HashMap aplocs = UploadScheduler.localStore.getUnreportedApLocations();
                    if (aplocs != null) {
                        HashMap params = new HashMap();
                        try {
                            String list = (String) aplocs.get("aps");
                            params.put("opt", "bat");
                            params.put("list", list);
                            String sign = SignUtil.signString(list);
                            params.put("sign", sign);
                            JSONObject rspObj = ApiClient.postRequest("http://api1.service.example/app2/aplocup.php", params);
                            boolean success = ApiClient.isSuccessResponse(rspObj);
                            if (success) {
                                UploadScheduler.localStore.markApLocationsReported((String) aplocs.get("ids"));
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                {
                    //Upload activelogs
                    HashMap activeLogs = UploadScheduler.localStore.getUnreportedActiveLogs();
                    if (activeLogs != null) {
                        HashMap params = new HashMap();
                        try {
                            String list = (String) activeLogs.get("logs");
                            params.put("opt", "bat");
                            params.put("list", list);
                            String sign = SignUtil.signString(list);
                            params.put("sign", sign);
                            JSONObject jObj = UploadScheduler.getDeviceInfo();
                            jObj.toString();
                            params.put("extra", AesCipher.getInstance().encrypt(jObj.toString()));
                            JSONObject rspObj = ApiClient.postRequest("http://api1.service.example/app2/appactive.php", params);
                            boolean success = ApiClient.isSuccessResponse(rspObj);
                            if (success) {
                                UploadScheduler.localStore.markActiveReported((String) activeLogs.get("ids"));
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
        }
    }
}
