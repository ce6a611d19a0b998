// Stand-in for the app's web API (https://www.dictionary.example/api/),
// which can't be reached here. Serves /api/youtube.php, /api/checkcheat.php
// and /api/redeem.php on 127.0.0.1 from the data files youtube.txt and flagged.txt.
// Start from the project root:  java -Dfile.encoding=UTF-8 stubs/api/ApiServer.java PORT

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {
    static Path dir = Files.isDirectory(Path.of("stubs/api")) ? Path.of("stubs/api") : Path.of(".");

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/youtube.php", ex -> send(ex, youtube()));
        server.createContext("/api/checkcheat.php", ex -> send(ex, checkCheat(query(ex).get("email"))));
        server.createContext("/api/redeem.php", ex -> send(ex,
            "{\"success\":\"0\",\"message\":\"" + esc("此处不能兑换积分，本替代服务器不兑换任何东西。") + "\"}"));
        server.start();
        System.out.println("API stand-in on port " + port);
    }

    static String youtube() throws IOException {
        List<String> lines = Files.readAllLines(dir.resolve("youtube.txt"));
        lines.removeIf(String::isBlank);
        String[] a = video(lines, 1), b = video(lines, 2);
        return "{\"title\":\"" + esc(a[0]) + "\",\"link\":\"" + esc(a[1])
            + "\",\"title2\":\"" + esc(b[0]) + "\",\"link2\":\"" + esc(b[1]) + "\"}";
    }

    // n-th newest video (1 = last line) as {title, link}
    static String[] video(List<String> lines, int n) {
        if (lines.size() < n) return new String[] {"", ""};
        String[] parts = lines.get(lines.size() - n).split("\t", 2);
        return new String[] {parts[0].trim(), parts.length > 1 ? parts[1].trim() : ""};
    }

    static String checkCheat(String email) throws IOException {
        if (email == null || email.isBlank()) return "{\"success\":\"0\"}";
        boolean flagged = Files.readAllLines(dir.resolve("flagged.txt")).stream()
            .anyMatch(l -> l.trim().equalsIgnoreCase(email.trim()));
        return "{\"success\":\"1\",\"status\":\"" + (flagged ? "1" : "0") + "\"}";
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return map;
        for (String pair : q.split("&")) {
            String[] kv = pair.split("=", 2);
            map.putIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.toString();
    }

    static void send(HttpExchange ex, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
