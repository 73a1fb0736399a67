/*
 * Stand-in for the app wall's server (wifi01.service.example), not the real one. app2/applist.php
 * answers the tools tab's page, built from the apps that the recommendation stand-in keeps: its
 * script hands the app the package list and the page's "ss" tag through the app's WiFikey
 * interface, shows an app's download offer (showApp) or starts it when installed (launch), opens
 * its apk in the browser (openBrowser) and its details page in the app (openPage), and marks the
 * installed apps that the app reports through appWall.appStyle. app2/appinfo.php is that details
 * page. The apk links lead to the recommendation stand-in's apk files.
 */
package standin;

import java.io.IOException;

public final class AppWallServer implements StandInServer.Part {
    private static final String HOST = "http://wifi01.service.example";

    /** Pages served so far; each page's links carry its own number as the "ss" tag. */
    private static int pages;

    @Override
    public boolean handle(StandInServer.Request request) throws IOException {
        if (!request.host.equals("wifi01.service.example")) {
            return false;
        }
        String html = "text/html; charset=utf-8";
        if (request.path.equals("/app2/applist.php")) {
            request.reply(html, listPage());
        } else if (request.path.equals("/app2/appinfo.php")) {
            RecommendServer.App app = RecommendServer.find(request.query.get("id"));
            if (app == null) {
                request.reply(404, "text/plain", new byte[0]);
            } else {
                request.reply(html, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + app.name
                        + "</title></head><body><h3>" + app.name + "</h3><p>" + describe(app) + "</p></body></html>\n");
            }
        } else {
            return false;
        }
        return true;
    }

    private static String describe(RecommendServer.App app) {
        return app.pkg + " " + app.versionCode + ", " + Math.round(app.apk.length / 1024.0) + " KB";
    }

    private static String listPage() {
        String ss;
        synchronized (AppWallServer.class) {
            ss = "w" + (++pages);
        }
        StringBuilder apps = new StringBuilder("[");
        synchronized (RecommendServer.APPS) {
            for (int i = 0; i < RecommendServer.APPS.size(); i++) {
                RecommendServer.App app = RecommendServer.APPS.get(i);
                apps.append(i > 0 ? "," : "").append("{\"id\":").append(i)
                        .append(",\"name\":").append(RecommendServer.json(app.name))
                        .append(",\"des\":").append(RecommendServer.json(describe(app)))
                        .append(",\"pkg\":").append(RecommendServer.json(app.pkg))
                        .append(",\"url\":\"http://recommend.example/apk/").append(app.apkName()).append("?from=appwall\"")
                        .append(",\"page\":\"").append(HOST).append("/app2/appinfo.php?id=").append(app.appId).append("\"}");
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>App wall</title></head><body>\n"
                + "<div id=\"list\"></div>\n<script>\n"
                + "var ss = \"" + ss + "\";\n"
                + "var apps = " + apps.append("]") + ";\n"
                + "var installed = [];\n"
                + "var appWall = { appStyle: function (s) {\n"
                + "  if (s.type != 'uistate') return;\n"
                + "  installed = s.installed || [];\n"
                + "  apps.forEach(function (a) {\n"
                + "    document.getElementById('b' + a.id).textContent = installed.indexOf(a.id) >= 0 ? 'Open' : 'Download'; });\n"
                + "} };\n"
                + "var list = document.getElementById('list');\n"
                + "apps.forEach(function (a) {\n"
                + "  var row = document.createElement('p');\n"
                + "  var name = document.createElement('a'); name.textContent = a.name + ' ';\n"
                + "  name.onclick = function () { WiFikey.openPage(a.page); };\n"
                + "  var b = document.createElement('button'); b.id = 'b' + a.id; b.textContent = 'Download';\n"
                + "  b.onclick = function () {\n"
                + "    if (installed.indexOf(a.id) >= 0) WiFikey.launch(a.pkg); else WiFikey.showApp(JSON.stringify(a)); };\n"
                + "  var apk = document.createElement('a'); apk.textContent = ' apk';\n"
                + "  apk.onclick = function () { WiFikey.openBrowser(a.url); };\n"
                + "  row.appendChild(name); row.appendChild(b); row.appendChild(apk); list.appendChild(row);\n"
                + "});\n"
                + "WiFikey.setApps(JSON.stringify(apps.map(function (a) { return a.pkg; })), ss);\n"
                + "</script></body></html>\n";
    }
}
