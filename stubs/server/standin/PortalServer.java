/*
 * Stand-in for the web-page configuration (wifi02.service.example/wifiapi/fa.cmd, pid "wvq") and a
 * Wi-Fi portal (portal.example), not the real ones. The configuration names the portal's login
 * page for the asking device and the parse javascript that asks the user, through the app's
 * "WebLogin" interface, for the account; the page's bootOperation fills the form in and sends it.
 * The portal stores each device's account and sends it on to its check page.
 */
package standin;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PortalServer implements StandInServer.Part {
    private static final String LOGIN_PAGE = "<html><body><form method='post' action='/app2/login'>"
            + "<input type='hidden' name='mac' value='%s'><input name='account' id='account'></form><script>"
            + "function bootOperation(wifiId, operation) { if (operation == 'login') {"
            + " document.getElementById('account').value = JSON.parse(WebLogin.getData()).account;"
            + " document.forms[0].submit(); } }</script></body></html>";
    private static final String PARSE_JS = "javascript:if (document.forms.length)"
            + " WebLogin.showDialogEdit('Portal login', 'account', 'login', 'Account')";

    /** The account each device logged in with, by MAC. */
    private static final Map<String, String> accounts = new LinkedHashMap<>();

    @Override
    public boolean handle(StandInServer.Request request) throws IOException {
        synchronized (PortalServer.class) {
            if (request.host.equals("wifi02.service.example") && request.path.equals("/wifiapi/fa.cmd")) {
                String mac = request.form().getOrDefault("mac", "");
                try {
                    JSONObject answer = new JSONObject().put("retCd", 0);
                    if (!accounts.containsKey(mac)) {
                        answer.put("url", "http://portal.example/app2/login.html?mac="
                                + URLEncoder.encode(mac, "UTF-8")).put("js", PARSE_JS);
                    }
                    request.reply("application/json", answer.toString());
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                return true;
            }
            if (!request.host.equals("portal.example")) {
                return false;
            }
            if (request.path.equals("/app2/login.html")) {
                request.reply("text/html", String.format(LOGIN_PAGE, request.query.getOrDefault("mac", "")));
            } else if (request.path.equals("/app2/login")) {
                Map<String, String> form = request.form();
                accounts.put(form.getOrDefault("mac", ""), form.getOrDefault("account", ""));
                request.exchange.getResponseHeaders().set("Location", "http://portal.example/app2/check.html");
                request.reply(302, "text/html", new byte[0]);
            } else if (request.path.equals("/app2/check.html")) {
                request.reply("text/html", "0");
            } else {
                return false;
            }
            return true;
        }
    }
}
