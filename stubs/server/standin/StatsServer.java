/*
 * Stand-in for the statistics server stat.sdo.com and the sign-in SDK's data-collection server
 * (main.service.example), not the real ones. /stat/{mobile,package,error,event}.php take the
 * form fields API and Param (a JSON object), keep each accepted report and answer {"rsp":1}, or
 * {"rsp":0} when the API does not fit the page or Param is no JSON object.
 * /woa/datacollect/sendBase64.shtm takes msg (Base64 of gzipped JSON), keeps the JSON and answers
 * {"resultCode":0}, or a non-zero resultCode when msg does not decode.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class StatsServer implements StandInServer.Part {
    private static final Map<String, String> PAGES = Map.of(
            "/stat/mobile.php", "Service.OnStart",
            "/stat/package.php", "Service.SendPackage",
            "/stat/error.php", "Service.ErrorReport",
            "/stat/event.php", "Service.CustomEvent");

    /** The accepted reports by API name, each its Param object, in the order received. */
    private static final Map<String, List<JSONObject>> reports = new LinkedHashMap<>();
    /** The data-collection messages received, decoded. */
    private static final List<JSONObject> collected = new ArrayList<>();
    /** While true the statistics pages answer 503, as an unreachable server would fail. */
    public static volatile boolean down = false;

    @Override
    public boolean handle(StandInServer.Request request) throws IOException {
        if (request.host.equals("stat.sdo.com") && PAGES.containsKey(request.path)) {
            if (down) {
                request.reply(503, "text/plain", new byte[0]);
                return true;
            }
            Map<String, String> form = request.form();
            String api = PAGES.get(request.path);
            boolean ok = false;
            if (api.equals(form.get("API"))) {
                try {
                    JSONObject param = new JSONObject(form.getOrDefault("Param", ""));
                    synchronized (reports) {
                        reports.computeIfAbsent(api, k -> new ArrayList<>()).add(param);
                    }
                    ok = true;
                } catch (JSONException e) {
                    ok = false;
                }
            }
            request.reply("text/plain", ok ? "{\"rsp\":1}" : "{\"rsp\":0}");
            return true;
        }
        if (request.host.equals("main.service.example") && request.path.equals("/woa/datacollect/sendBase64.shtm")) {
            int code = 0;
            try {
                byte[] zipped = Base64.getDecoder().decode(request.form().getOrDefault("msg", ""));
                String text = new String(new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes(),
                        StandardCharsets.UTF_8);
                JSONObject msg = new JSONObject(text);
                synchronized (collected) {
                    collected.add(msg);
                }
            } catch (IllegalArgumentException | IOException | JSONException e) {
                code = -1;
            }
            request.reply("text/plain", "{\"resultCode\":" + code + "}");
            return true;
        }
        return false;
    }

    /** The reports kept for one API name (a copy). */
    public static List<JSONObject> received(String api) {
        synchronized (reports) {
            return new ArrayList<>(reports.getOrDefault(api, List.of()));
        }
    }

    /** The data-collection messages kept (a copy). */
    public static List<JSONObject> collected() {
        synchronized (collected) {
            return new ArrayList<>(collected);
        }
    }

    /** Forgets what was kept. */
    public static void clear() {
        synchronized (reports) {
            reports.clear();
        }
        synchronized (collected) {
            collected.clear();
        }
    }
}
