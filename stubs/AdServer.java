/*
 * A plain stand-in for the ad server that the SDK talks to (GreedyAPI), for local runs only; the
 * real ad service is not rebuilt. Run: java stubs/AdServer.java PORT DATA_FOLDER
 *
 * Every answer is computed from the files under DATA_FOLDER/<game id>/<theme id>/:
 *   GET  /v1.5/<game>/init                    {"theme_id": the game's theme folder}, or {} with none
 *   GET  /v1.5/<game>/delivery/<theme>/<unit> the unit's file (a path with folders only with path=1)
 *   GET  /v1.5/<game>/float/<theme>/<unit>    float/<unit>.json, with the creative's address and MD5
 *   GET  /files/<game>/<theme>/<path>         a theme's file (creatives, landing pages)
 *   POST /v1.5/<game>/events, /v1.5/<game>/sync  200, printed as one line
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;

public class AdServer {

    private final File data;
    private final int port;

    AdServer(int port, File data) {
        this.port = port;
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        AdServer server = new AdServer(port, new File(args[1]));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", server::handle);
        http.start();
        System.out.println("AdServer on http://127.0.0.1:" + port + "/v1.5 serving " + args[1]);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String[] parts = path.substring(1).split("/", 4);
            if (parts[0].equals("files") && parts.length == 4) {
                sendFile(ex, new File(data, parts[1] + "/" + parts[2] + "/" + parts[3]));
            } else if (parts[0].equals("v1.5") && parts.length >= 3) {
                api(ex, parts[1], parts[2], parts.length == 4 ? parts[3] : "", query);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange ex, String game, String endpoint, String rest, String query) throws Exception {
        if (ex.getRequestMethod().equals("POST")) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(endpoint.toUpperCase() + " game=" + game + " "
                    + URLDecoder.decode(body, StandardCharsets.UTF_8) + " (" + query + ")");
            send(ex, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        System.out.println("GET " + ex.getRequestURI());
        if (endpoint.equals("init")) {
            String theme = themeOf(game);
            String json = theme == null ? "{}" : "{\"theme_id\": \"" + theme + "\"}";
            send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] themeAndUnit = rest.split("/", 2);
        if (themeAndUnit.length < 2) {
            send(ex, 404, "text/plain", "no unit".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File themeFolder = new File(new File(data, game), themeAndUnit[0]);
        String unit = themeAndUnit[1];
        if (endpoint.equals("delivery")) {
            boolean byPath = query != null && query.contains("path=1");
            if (!byPath && unit.contains("/")) {
                send(ex, 404, "text/plain", "a unit id has no folders".getBytes(StandardCharsets.UTF_8));
            } else {
                sendFile(ex, new File(themeFolder, unit));
            }
        } else if (endpoint.equals("float")) {
            sendFloat(ex, game, themeFolder, unit);
        } else {
            send(ex, 404, "text/plain", "unknown endpoint".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The game's theme: the one folder under its data folder. */
    private String themeOf(String game) {
        File[] themes = new File(data, game).listFiles(File::isDirectory);
        return themes == null || themes.length == 0 ? null : themes[0].getName();
    }

    private void sendFloat(HttpExchange ex, String game, File themeFolder, String unit) throws Exception {
        File floatFolder = new File(themeFolder, "float");
        File description = new File(floatFolder, unit + ".json");
        File[] creatives = floatFolder.listFiles((dir, name) -> name.startsWith(unit + ".") && !name.endsWith(".json"));
        if (!description.isFile() || creatives == null || creatives.length == 0) {
            send(ex, 404, "text/plain", "no float unit".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String base = "http://127.0.0.1:" + port + "/files/" + game + "/" + themeFolder.getName() + "/";
        String json = Files.readString(description.toPath()).trim();
        String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(creatives[0].toPath())));
        // the landing page's url in the file is relative to the theme folder
        json = json.replace("\"url\": \"", "\"url\": \"" + base);
        json = json.substring(0, json.length() - 1) + ", \"creative\": \"" + base + "float/" + creatives[0].getName()
                + "\", \"checksum\": \"" + md5 + "\"}";
        send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile() || !file.getCanonicalPath().startsWith(data.getCanonicalPath())) {
            send(ex, 404, "text/plain", "missing".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(file.toPath());
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    private void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
