/*
 * Stand-in for the app's AP-address and nearby-AP service (api.example and the app's API hosts,
 * not the real one), used by both map flavours. app2/apaddrmodify.php stores the address record
 * that the editor submits for an AP (checking its sign); app2/apaddrquery.php answers an AP's record
 * from that store; app2/apnearby.php (api1.service.example, or the server address that oversea mode
 * uses) answers the stored APs within a radius of the asked point, nearest first, with the asking
 * device's connected AP as "current", each with the securityLevel (0 open, 1 WEP, 2 PSK, 3 EAP) of
 * the capabilities last uploaded for it to app2/upaps.php (kept by CoreServer). Every request's sign
 * is checked.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MapServer implements StandInServer.Part {
    /** Most APs in one nearby answer, the connected one included. */
    static final int NEARBY_LIMIT = 30;
    /** Search radius of the nearby query, in metres. */
    static final double NEARBY_RADIUS_M = 2000;

    /** Address records by lower-case BSSID. */
    private final Map<String, JSONObject> records = new LinkedHashMap<>();

    @Override
    public synchronized boolean handle(StandInServer.Request request) throws IOException {
        // The address endpoints live on api.example; the nearby query on the app's API host or the
        // server address that oversea mode uses.
        if (!request.host.equals("api.example") && !request.path.equals("/app2/apnearby.php")) {
            return false;
        }
        String answer;
        try {
            switch (request.path) {
                case "/app2/apaddrquery.php":
                    answer = query(request.form());
                    break;
                case "/app2/apaddrmodify.php":
                    answer = modify(request.form());
                    break;
                case "/app2/apnearby.php":
                    answer = nearby(request.form());
                    break;
                default:
                    return false;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        request.reply("application/json", answer);
        return true;
    }

    private String query(Map<String, String> form) throws JSONException {
        String ssid = form.getOrDefault("ssid", "");
        String bssid = form.getOrDefault("bssid", "");
        if (!md5(ssid + bssid).equals(form.get("sign"))) {
            return new JSONObject().put("rsp", 2).toString();
        }
        JSONObject answer = new JSONObject().put("rsp", 0);
        JSONObject record = records.get(bssid.toLowerCase());
        if (record != null) {
            answer.put("data", new JSONArray().put(record));
        }
        return answer.toString();
    }

    private String modify(Map<String, String> form) throws JSONException {
        String ssid = form.getOrDefault("ssid", "");
        String bssid = form.getOrDefault("bssid", "");
        String address = form.getOrDefault("address", "");
        if (!md5(ssid + bssid + "|" + address).equals(form.get("sign"))) {
            return new JSONObject().put("rsp", 2).toString();
        }
        double lati;
        double longi;
        int siteType;
        try {
            lati = Double.parseDouble(form.getOrDefault("locla", ""));
            longi = Double.parseDouble(form.getOrDefault("loclo", ""));
            siteType = Integer.parseInt(form.getOrDefault("sitetype", ""));
        } catch (NumberFormatException e) {
            return new JSONObject().put("rsp", 1).toString();
        }
        // Only a real AP (a MAC address as BSSID) with an owner and an address is kept.
        if (!bssid.matches("(?i)([0-9a-f]{2}:){5}[0-9a-f]{2}") || address.trim().isEmpty()
                || form.getOrDefault("owner", "").trim().isEmpty()) {
            return new JSONObject().put("rsp", 1).toString();
        }
        JSONObject record = new JSONObject()
                .put("ssid", ssid)
                .put("bssid", bssid)
                .put("lati", lati)
                .put("longi", longi)
                .put("addr", address)
                .put("city", form.getOrDefault("city", ""))
                .put("sitetype", siteType)
                .put("owner", form.getOrDefault("owner", ""))
                .put("phonenum", form.getOrDefault("phonenum", ""));
        records.put(bssid.toLowerCase(), record);
        return new JSONObject().put("rsp", 0).toString();
    }

    private String nearby(Map<String, String> form) throws JSONException {
        String[] signed = {"lati", "longi", "type", "ssid", "bssid"};
        StringBuilder text = new StringBuilder();
        for (String key : signed) {
            text.append(form.getOrDefault(key, ""));
        }
        if (!md5(text.toString()).equals(form.get("sign"))) {
            return new JSONObject().put("state", 2).toString();
        }
        double lati;
        double longi;
        try {
            lati = Double.parseDouble(form.getOrDefault("lati", ""));
            longi = Double.parseDouble(form.getOrDefault("longi", ""));
        } catch (NumberFormatException e) {
            return new JSONObject().put("state", 1).toString();
        }
        String bssid = form.getOrDefault("bssid", "").toLowerCase();
        JSONObject answer = new JSONObject().put("state", 0).put("limit", NEARBY_LIMIT);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject record : records.values()) {
            if (distance(lati, longi, record.getDouble("lati"), record.getDouble("longi")) > NEARBY_RADIUS_M) {
                continue;
            }
            JSONObject ap = new JSONObject(record.toString());
            // The map shows the stored address in its contact rows.
            ap.put("address", record.getString("addr"));
            int level = securityLevel(record.getString("bssid"));
            if (level >= 0) {
                ap.put("securityLevel", level);
            }
            if (!bssid.isEmpty() && bssid.equals(record.getString("bssid").toLowerCase())) {
                answer.put("current", ap);
            } else {
                found.add(ap);
            }
        }
        found.sort((a, b) -> Double.compare(distance(lati, longi, a.optDouble("lati"), a.optDouble("longi")),
                distance(lati, longi, b.optDouble("lati"), b.optDouble("longi"))));
        JSONArray list = new JSONArray();
        for (JSONObject ap : found.subList(0, Math.min(found.size(), NEARBY_LIMIT - (answer.has("current") ? 1 : 0)))) {
            list.put(ap);
        }
        return answer.put("list", list).toString();
    }

    /** The AP's security level from the capabilities last uploaded for it, or -1 when none was. */
    static int securityLevel(String bssid) throws JSONException {
        int level = -1;
        for (Map<String, String> upload : CoreServer.received("/app2/upaps.php")) {
            JSONArray aps = new JSONArray(upload.get("list"));
            for (int i = 0; i < aps.length(); i++) {
                JSONObject ap = aps.getJSONObject(i);
                if (bssid.equalsIgnoreCase(ap.optString("bssid"))) {
                    String caps = ap.optString("capabil");
                    level = caps.contains("WEP") ? 1 : caps.contains("PSK") ? 2 : caps.contains("EAP") ? 3 : 0;
                }
            }
        }
        return level;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
