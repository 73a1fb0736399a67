/*
 * Stand-in for the app's own app server (api1.service.example/app2, also reached through the fixed
 * server address of oversea mode), its device server (api2.service.example/wifiapi/fa.cmd) and the
 * internet-check pages (server-a.example and server-b.example /app2/check.html). Not the real
 * servers. It stores what it receives: shared AP keys (answering the key query and the key check
 * from them and dropping keys reported as failing), uploads, crash files, feedback, tracks, topn,
 * devices (a dhid per device) and published app versions; and answers from that store.
 */
package standin;

import com.quararex.wifilocating.netutil.AesCipher;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CoreServer implements StandInServer.Part {
    /** Every request received, by path (e.g. "/app2/upaps.php" or "fa.cmd:initdev"), oldest first. */
    private static final Map<String, List<Map<String, String>>> received = new LinkedHashMap<>();
    /** Shared keys by BSSID: {ssid, bssid, pwd (encrypted as sent)}. */
    private static final Map<String, JSONObject> keys = new LinkedHashMap<>();
    /** The dhid of each device, by imei + mac. */
    private static final Map<String, String> devices = new LinkedHashMap<>();
    /** Published versions: {vercode, desc, apk}. */
    private static final List<Object[]> releases = new ArrayList<>();

    /** The requests received on a path, oldest first (a copy). */
    public static synchronized List<Map<String, String>> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, Collections.emptyList()));
    }

    /** Publishes a version of the app, which the version check then offers. */
    public static synchronized void publishRelease(int versionCode, String description, byte[] apk) {
        releases.add(new Object[] {versionCode, description, apk});
    }

    private static void store(String path, Map<String, String> form) {
        received.computeIfAbsent(path, k -> new ArrayList<>()).add(form);
    }

    private static String decrypt(String hex) {
        try {
            String plain = AesCipher.getInstance().decrypt(hex);
            return plain == null ? "" : plain.trim();
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean app2Host(String host) {
        return host.equals("api1.service.example") || host.equals(System.getProperty("standin.ip", "127.0.0.1"));
    }

    @Override
    public boolean handle(StandInServer.Request request) throws IOException {
        try {
            return answer(request);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private boolean answer(StandInServer.Request request) throws IOException, JSONException {
        synchronized (CoreServer.class) {
            if ((request.host.equals("server-a.example") || request.host.equals("server-b.example"))
                    && request.path.equals("/app2/check.html")) {
                // "0" is the answer of a direct, unredirected connection.
                request.reply("text/html", "0");
                return true;
            }
            if (request.host.equals("api2.service.example") && request.path.equals("/wifiapi/fa.cmd")) {
                Map<String, String> form = request.form();
                store("fa.cmd:" + form.get("pid"), form);
                request.reply("application/json", device(form).toString());
                return true;
            }
            if (app2Host(request.host) && request.path.startsWith("/app2/apk/")) {
                for (Object[] r : releases) {
                    if (request.path.equals("/app2/apk/" + r[0] + ".apk")) {
                        request.reply(200, "application/vnd.android.package-archive", (byte[]) r[2]);
                        return true;
                    }
                }
                return false;
            }
            if (!app2Host(request.host) || !request.path.startsWith("/app2/")) {
                return false;
            }
            if (request.path.equals("/app2/upcrash.php")) {
                Map<String, String> part = new LinkedHashMap<>();
                part.put("body", new String(request.body, StandardCharsets.UTF_8));
                store(request.path, part);
                request.reply("application/json", new JSONObject().put("rsp", 0).toString());
                return true;
            }
            Map<String, String> form = request.form();
            JSONObject answer = app2(request.host, request.path, form);
            if (answer == null) {
                return false;
            }
            store(request.path, form);
            request.reply("application/json", answer.toString());
            return true;
        }
    }

    private JSONObject app2(String host, String path, Map<String, String> form) throws JSONException {
        JSONObject ok = new JSONObject().put("rsp", 0);
        switch (path) {
            case "/app2/apshare.php": {
                JSONObject key = new JSONObject().put("ssid", form.get("ssid")).put("bssid", form.get("bssid"))
                        .put("pwd", form.getOrDefault("pwd", "")).put("html", form.getOrDefault("html", ""));
                keys.put(form.get("bssid"), key);
                return ok;
            }
            case "/app2/apquery.php": {
                JSONArray aps = new JSONArray();
                for (String bssid : form.getOrDefault("bssid", "").split(",")) {
                    if (keys.containsKey(bssid)) {
                        JSONObject key = keys.get(bssid);
                        aps.put(new JSONObject().put("ssid", key.get("ssid")).put("bssid", bssid).put("pwd", key.get("pwd")));
                    }
                }
                return ok.put("aps", aps);
            }
            case "/app2/apcheck.php": {
                String check = decrypt(form.get("check"));
                if (check == null || !check.startsWith("v1")) {
                    return new JSONObject().put("rsp", 2);
                }
                JSONObject ap = new JSONObject(check.substring(2));
                JSONObject key = keys.get(ap.optString("bssid"));
                boolean known = key != null && ap.optString("pwd").equals(decrypt(key.getString("pwd")));
                return new JSONObject().put("rsp", known ? 0 : 1);
            }
            case "/app2/keyfail.php":
                for (String bssid : form.getOrDefault("list", "").split(",")) {
                    keys.remove(bssid);
                }
                return ok;
            case "/app2/apcount.php":
                return ok.put("count", received("/app2/apcount.php").stream()
                        .filter(f -> f.get("sessionid").equals(form.get("sessionid"))).count() + 1);
            case "/app2/uptopn.php": {
                String[] aps = form.getOrDefault("aps", "").split(",");
                String[] ns = form.getOrDefault("ns", "").split(",");
                JSONObject topn = new JSONObject();
                for (int i = 0; i < aps.length && i < ns.length; i++) {
                    if (!aps[i].isEmpty()) {
                        topn.put(aps[i], ns[i]);
                    }
                }
                return ok.put("topn", topn);
            }
            case "/app2/appactive.php":
                if (decrypt(form.get("extra")) == null) {
                    return new JSONObject().put("rsp", 2);
                }
                return ok;
            case "/app2/upaps.php":
            case "/app2/aplocup.php":
                new JSONArray(form.get("list"));
                return ok;
            case "/app2/feedback.php":
            case "/app2/aptrack.php":
                return ok;
            case "/app2/ad.php": {
                // No ad was ever published to this server.
                return new JSONObject().put("rsp", 1);
            }
            case "/app2/upgrade.php": {
                Object[] newest = null;
                for (Object[] r : releases) {
                    if (newest == null || (Integer) r[0] > (Integer) newest[0]) {
                        newest = r;
                    }
                }
                if (newest == null) {
                    return ok.put("vercode", 0);
                }
                return ok.put("vercode", newest[0]).put("desc", newest[1])
                        .put("url", "http://" + host + "/app2/apk/" + newest[0] + ".apk");
            }
            default:
                return null;
        }
    }

    private JSONObject device(Map<String, String> form) throws JSONException {
        String pid = form.getOrDefault("pid", "");
        if (pid.equals("initdev")) {
            String device = form.getOrDefault("imei", "") + "/" + form.getOrDefault("mac", "");
            String dhid = devices.computeIfAbsent(device, d -> "dh" + (100000 + devices.size()));
            return new JSONObject().put("retCd", 0).put("dhid", dhid);
        }
        if (pid.equals("qryapmiscinfo")) {
            // The title of a nearby AP is what its sharer wrote for it.
            JSONObject map = new JSONObject();
            for (String bssid : form.getOrDefault("bssids", "").split(",")) {
                JSONObject key = keys.get(bssid);
                if (key != null && !key.getString("html").isEmpty()) {
                    map.put(bssid, new JSONObject().put("ssid", key.get("ssid")).put("bssid", bssid)
                            .put("apTitle", key.get("html")).put("apSlogan", "").put("apCtxtMenuUrl", ""));
                }
            }
            return new JSONObject().put("retCd", 0).put("apMiscInfoMap", map);
        }
        if (pid.startsWith("tracedev")) {
            boolean known = devices.containsKey(form.getOrDefault("imei", "") + "/" + form.getOrDefault("mac", ""));
            return new JSONObject().put("retCd", known ? 0 : 1);
        }
        return new JSONObject().put("retCd", 1);
    }
}
