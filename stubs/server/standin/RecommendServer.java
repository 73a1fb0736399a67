/*
 * Stand-in for the app-recommendation server (recommend.example, api.recommend.example); not the
 * real one. It keeps a list of apps (seeded below, more through addApp), serves their apk files
 * (with Range resume), the plain list/detail pages that call the app's AppSDK bridge, and stores
 * what the app reports and uploads: status reports, the action log, the installed-app lists.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class RecommendServer implements StandInServer.Part {
    /** One app the server recommends. */
    public static final class App {
        final String appId, recoId, pkg, name;
        final int versionCode;
        final long createTime;
        final byte[] apk;

        App(String appId, String pkg, String name, int versionCode, long createTime, int apkSize) {
            this.appId = appId;
            this.recoId = "r" + appId;
            this.pkg = pkg;
            this.name = name;
            this.versionCode = versionCode;
            this.createTime = createTime;
            byte[] seed = ("PK-apk " + pkg + " " + versionCode + "\n").getBytes(StandardCharsets.UTF_8);
            apk = new byte[apkSize];
            for (int i = 0; i < apkSize; i++)
                apk[i] = seed[i % seed.length];
        }

        String apkName() {
            return pkg + "_" + versionCode + ".apk";
        }
    }

    static final List<App> APPS = Collections.synchronizedList(new ArrayList<>());
    /** Each status report's query, in arrival order. */
    public static final List<Map<String, String>> REPORTS = Collections.synchronizedList(new ArrayList<>());
    /** Lines of the uploaded action logs. */
    public static final List<String> ACTION_LOG = Collections.synchronizedList(new ArrayList<>());
    /** Lines ("package versionCode") of the uploaded installed-app lists. */
    public static final List<String> INSTALLED = Collections.synchronizedList(new ArrayList<>());

    static {
        long day = 86400000L;
        long now = System.currentTimeMillis();
        APPS.add(new App("1001", "com.example.notes", "Notes", 12, now - 40 * day, 48 * 1024));
        APPS.add(new App("1002", "com.example.weather", "Weather", 7, now - 20 * day, 64 * 1024));
        APPS.add(new App("1003", "com.example.reader", "Reader", 3, now - 2 * day, 32 * 1024));
    }

    public static void addApp(String appId, String pkg, String name, int versionCode, int apkSize) {
        APPS.add(new App(appId, pkg, name, versionCode, System.currentTimeMillis(), apkSize));
    }

    static App find(String id) {
        synchronized (APPS) {
            for (App app : APPS)
                if (app.appId.equals(id) || app.recoId.equals(id))
                    return app;
        }
        return null;
    }

    static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String appJson(App app) {
        int downloads = 0;
        synchronized (REPORTS) {
            for (Map<String, String> r : REPORTS)
                if (app.recoId.equals(r.get("appreco")) && "1".equals(r.get("result")))
                    downloads++;
        }
        return "{\"appid\":" + json(app.appId) + ",\"appreco\":" + json(app.recoId) + ",\"pkg\":" + json(app.pkg)
                + ",\"name\":" + json(app.name) + ",\"versioncode\":" + app.versionCode
                + ",\"url\":\"http://recommend.example/html5/appdetail.html\""
                + ",\"apkurl\":\"http://recommend.example/apk/" + app.apkName() + "\""
                + ",\"ctime\":" + app.createTime + ",\"size\":" + app.apk.length + ",\"reports\":" + downloads
                + ",\"hasupdate\":0}";
    }

    @Override
    public boolean handle(StandInServer.Request request) throws IOException {
        if (!request.host.equals("recommend.example") && !request.host.equals("api.recommend.example"))
            return false;
        String path = request.path;
        String json = "application/json; charset=utf-8";
        if (path.equals("/api/applist")) {
            StringBuilder sb = new StringBuilder("{\"apps\":[");
            synchronized (APPS) {
                for (int i = 0; i < APPS.size(); i++)
                    sb.append(i > 0 ? "," : "").append(appJson(APPS.get(i)));
            }
            request.reply(json, sb.append("]}").toString());
        } else if (path.equals("/api/appdetail")) {
            App app = find(String.valueOf(request.query.get("dappid")));
            if (app == null)
                request.reply(404, "text/plain", new byte[0]);
            else
                request.reply(json, "{\"AppDataDetail\":" + appJson(app) + "}");
        } else if (path.equals("/api/pkgnames")) {
            StringBuilder sb = new StringBuilder("{\"pkgnames\":[");
            synchronized (APPS) {
                for (int i = 0; i < APPS.size(); i++)
                    sb.append(i > 0 ? "," : "").append(json(APPS.get(i).pkg));
            }
            request.reply(json, sb.append("]}").toString());
        } else if (path.equals("/api/report")) {
            REPORTS.add(request.query);
            request.reply(json, "{\"result\":1}");
        } else if (path.equals("/api/notify")) {
            request.reply(json, notice());
        } else if (path.equals("/api/actionlog") || path.equals("/api/appinfo")) {
            byte[] data = filePart(request.body);
            String text = new String(new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes(),
                    StandardCharsets.UTF_8);
            (path.equals("/api/actionlog") ? ACTION_LOG : INSTALLED).addAll(Arrays.asList(text.split("\n")));
            request.reply(json, "{\"result\":1}");
        } else if (path.startsWith("/apk/")) {
            serveApk(request, path.substring(5));
        } else if (path.equals("/html5/applist.html")) {
            request.reply("text/html; charset=utf-8", LIST_PAGE);
        } else if (path.equals("/html5/appdetail.html")) {
            request.reply("text/html; charset=utf-8", DETAIL_PAGE);
        } else {
            return false;
        }
        return true;
    }

    /** The newest app that no report says is installed; {} when there is none. */
    private static String notice() {
        App newest = null;
        synchronized (APPS) {
            for (App app : APPS) {
                boolean installed = false;
                synchronized (REPORTS) {
                    for (Map<String, String> r : REPORTS)
                        installed |= app.recoId.equals(r.get("appreco"))
                                && String.valueOf(r.get("status")).endsWith("install")
                                && !"uninstall".equals(r.get("status"));
                }
                if (!installed && (newest == null || app.createTime > newest.createTime))
                    newest = app;
            }
        }
        if (newest == null)
            return "{}";
        return "{\"title\":\"新应用推荐\",\"content\":" + json(newest.name) + ",\"appid\":" + json(newest.appId)
                + ",\"name\":" + json(newest.name) + "}";
    }

    /** The bytes of the file part (filename="name"), read leniently. */
    private static byte[] filePart(byte[] body) {
        String latin = new String(body, StandardCharsets.ISO_8859_1);
        int at = latin.indexOf("filename=\"name\"");
        int start = latin.indexOf("\r\n\r\n", at) + 4;
        int end = latin.lastIndexOf("\r\n--");
        return Arrays.copyOfRange(body, start, end > start ? end : body.length);
    }

    private static void serveApk(StandInServer.Request request, String name) throws IOException {
        App app = null;
        synchronized (APPS) {
            for (App a : APPS)
                if (a.apkName().equals(name))
                    app = a;
        }
        if (app == null) {
            request.reply(404, "text/plain", new byte[0]);
            return;
        }
        HttpExchange exchange = request.exchange;
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            String first = range.substring(6, range.indexOf('-'));
            from = first.isEmpty() ? 0 : Integer.parseInt(first);
        }
        if (from >= app.apk.length && from > 0) {
            request.reply(416, "text/plain", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (from > 0)
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (app.apk.length - 1) + "/" + app.apk.length);
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, app.apk.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(app.apk, from, app.apk.length - from);
        }
    }

    private static final String LIST_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>推荐应用</title></head><body>\n"
            + "<div id=\"list\"></div>\n<script>\n"
            + "var LABELS = ['已安装', '下载', '更新', '安装'];\n"
            + "var WebJS = { setAppStatus: function (pkg, code) {\n"
            + "  var b = document.getElementById('b_' + pkg); if (b) b.textContent = LABELS[code]; } };\n"
            + "var apps = JSON.parse(AppSDK.getListData() || '{\"apps\":[]}').apps;\n"
            + "var list = document.getElementById('list');\n"
            + "apps.forEach(function (a) {\n"
            + "  var row = document.createElement('p');\n"
            + "  var name = document.createElement('a'); name.textContent = a.name + (AppSDK.isNew(a.appid) ? ' (新)' : '');\n"
            + "  name.onclick = function () { AppSDK.openDetail(a.appid, a.name, 'list'); };\n"
            + "  var b = document.createElement('button'); b.id = 'b_' + a.pkg;\n"
            + "  b.textContent = LABELS[AppSDK.notifyStatus(a.pkg, a.versioncode)];\n"
            + "  b.onclick = function () { AppSDK.downloadApk(a.appid, 1); };\n"
            + "  row.appendChild(name); row.appendChild(b); list.appendChild(row);\n"
            + "});\n"
            + "AppSDK.onListReady();\n"
            + "</script></body></html>\n";

    private static final String DETAIL_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>应用详情</title></head><body>\n"
            + "<h3 id=\"name\"></h3><p id=\"info\"></p><button id=\"btn\"></button>\n<script>\n"
            + "var LABELS = ['已安装', '下载', '更新', '安装'];\n"
            + "var q = {}; location.search.substring(1).split('&').forEach(function (p) {\n"
            + "  var kv = p.split('='); q[kv[0]] = decodeURIComponent(kv[1] || ''); });\n"
            + "var d = JSON.parse(AppSDK.getDetailData(q.appreco) || '{}').AppDataDetail;\n"
            + "var btn = document.getElementById('btn');\n"
            + "var WebJS = { setAppStatus: function (pkg, code) { if (d && d.pkg == pkg) btn.textContent = LABELS[code]; } };\n"
            + "if (d) {\n"
            + "  document.getElementById('name').textContent = d.name;\n"
            + "  document.getElementById('info').textContent = d.pkg + ' ' + d.versioncode + ', ' + Math.round(d.size / 1024) + ' KB';\n"
            + "  btn.textContent = LABELS[AppSDK.notifyStatus(d.pkg, d.versioncode)];\n"
            + "  btn.onclick = function () { AppSDK.downloadApk(d.appid, 2); };\n"
            + "}\n"
            + "AppSDK.onDetailReady();\n"
            + "</script></body></html>\n";
}
