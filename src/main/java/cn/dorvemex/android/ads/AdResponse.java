package cn.dorvemex.android.ads;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Response POJO for ad response.
 */
class AdResponse {

    private static Logger LOG = new Logger(AdResponse.class.getSimpleName());

    private String sid;
    private String cid;
    private String json;
    private AdInfo ad;
    private AdError error;
    private AdControl control;

    private AdResponse() {}

    /**
     * 解析JSON格式的结果.
     * 
     * @param json JSON string to parse
     */
    protected static AdResponse parse(String json) {

        AdResponse response;
        response = new AdResponse();

        // A failed parse yields null, never a partly filled response.
        if (!response.parseJson(json)) {
            response = null;
        }

        return response;
    }

    /**
     * 从JSON字段中解析各项结果, 并且设置到各个对象里.
     * 
     * @param json JSON string to parse
     */
    private boolean parseJson(String json) {

        boolean isParsed = false;

        try {

            this.json = json;

            JSONObject resp = new JSONObject(new JSONTokener(this.json));

            // A missing sid or cid stays null rather than becoming an empty string.
            sid = resp.optString("sid", null);
            cid = resp.optString("cid", null);

            JSONObject adJSON = resp.optJSONObject("ad");
            JSONObject errorJSON = resp.optJSONObject("error");
            JSONObject controlJSON = resp.optJSONObject("control");

            // A response holds ad or error, not both. If both are present, ad wins and error is
            // ignored.
            if (adJSON != null) {
                ad = new AdInfo(this, adJSON);
            } else if (errorJSON != null) {
                error = new AdError(this, errorJSON);
            }

            // Control is read whether or not ad or error was found.
            if (controlJSON != null) {
                control = new AdControl(this, controlJSON);
            }

            isParsed = true;
        } catch (Exception e) {
            isParsed = false;
        }

        return isParsed;
    }

    protected final String getCid() {
        return cid;
    }

    protected final AdInfo getAd() {
        return ad;
    }

    protected final AdError getError() {
        return error;
    }

    protected final AdControl getControl() {
        return control;
    }

}
