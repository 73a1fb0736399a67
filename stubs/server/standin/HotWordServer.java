/*
 * Stand-in for the hot-word service (hotword.example and hotwords.example, not the real one):
 * /Rest/MobileBrowserFacade/HotWordGet answers "counts" words from the list it keeps in
 * hotwords.txt, the next ones on each request, with the search URL for the asking "src".
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HotWordServer implements StandInServer.Part {
    private final List<String> words = new ArrayList<>();
    private int next = 0;
    private int served = 0;

    HotWordServer() {
        try {
            for (String line : Files.readAllLines(Paths.get("stubs/server/standin/hotwords.txt"), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    words.add(line.trim());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("hot-word list missing", e);
        }
    }

    @Override
    public synchronized boolean handle(StandInServer.Request request) throws IOException {
        if (!(request.host.equals("hotword.example") || request.host.equals("hotwords.example"))
                || !request.path.equals("/Rest/MobileBrowserFacade/HotWordGet")) {
            return false;
        }
        try {
            answer(request);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return true;
    }

    private void answer(StandInServer.Request request) throws IOException, JSONException {
        int counts;
        try {
            counts = Math.min(Integer.parseInt(request.query.getOrDefault("counts", "")), words.size());
        } catch (NumberFormatException e) {
            request.reply("application/json", new JSONObject().put("RetCode", 0).toString());
            return;
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < counts; i++) {
            list.put(words.get((next + i) % words.size()));
        }
        next = (next + counts) % words.size();
        served++;
        String src = request.query.getOrDefault("src", "wk001");
        JSONObject info = new JSONObject()
                .put("lstWord", list)
                .put("Tag", "list-" + served)
                .put("SearchUrl", "http://search.example/search.aspx?src=" + src + "&k");
        request.reply("application/json", new JSONObject().put("RetCode", 1).put("Info", info).toString());
    }
}
