/*
 * Stand-in for the maker's online server, which can't be had here: a plain JDK HTTP server on
 * 127.0.0.1 that keeps everything in files under its data folder.
 *
 *   POST /mail          to, subject, text (form)   relays the mail by writing it to outbox/
 *   POST /bugreport     any form fields            stores the report in bugreports/
 *   PUT  /sync/D/ITEM   any body                   stores what panel D syncs (state, settings, logs)
 *   GET  /sync/D/ITEM                              gives it back (404 when none)
 *   POST /smartphones   name, mac, token, type, lat, lng (form): a smartphone registers or
 *                       reports its place for leave-smartphone arming
 *   GET  /smartphones                              lists them, a line each:
 *                       name, mac, token, type, lat, lng, last update (ms), tab-separated
 *   GET  /update?channel=C&code=N                  the newest version file updates/C/(code).txt
 *                       with a code above N, as "(code)\n(its text)"; empty when there is none
 *   GET  /download?channel=C&code=N                the APK updates/C/(code).apk of that version
 *   POST /activate                                 refuses every activation (403)
 *
 * Run: java stubs/server/Server.java [port, default 8086] [data folder, default server-data]
 * The tests start it in-process with start(0, folder).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Server {
    private static final AtomicInteger sequence = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        File dir = new File(args.length > 1 ? args[1] : "server-data");
        HttpServer server = start(port, dir);
        System.out.println("Listening on http://127.0.0.1:" + server.getAddress().getPort() + "/, data in " + dir);
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port) with its data in dir. */
    public static HttpServer start(int port, final File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange, dir);
                } catch (RuntimeException e) {
                    reply(exchange, 500, e.toString());
                }
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File dir) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String[] parts = path.split("/");
        if (method.equals("POST") && path.equals("/mail")) {
            Map<String, String> mail = parse(new String(body, StandardCharsets.UTF_8));
            write(new File(dir, "outbox/" + uniqueName()), "To: " + mail.get("to") + "\nSubject: " + mail.get("subject") + "\n\n" + mail.get("text") + "\n");
            reply(exchange, 200, "sent");
        } else if (method.equals("POST") && path.equals("/bugreport")) {
            StringBuilder report = new StringBuilder();
            for (Map.Entry<String, String> field : parse(new String(body, StandardCharsets.UTF_8)).entrySet()) {
                report.append(field.getKey()).append(": ").append(field.getValue()).append('\n');
            }
            write(new File(dir, "bugreports/" + uniqueName()), report.toString());
            reply(exchange, 200, "stored");
        } else if (parts.length == 4 && parts[1].equals("sync") && safe(parts[2]) && safe(parts[3])) {
            File file = new File(dir, "sync/" + parts[2] + "/" + parts[3]);
            if (method.equals("PUT")) {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), body);
                reply(exchange, 200, "stored");
            } else if (file.isFile()) {
                reply(exchange, 200, Files.readString(file.toPath()));
            } else {
                reply(exchange, 404, "nothing synced");
            }
        } else if (path.equals("/smartphones")) {
            File phones = new File(dir, "smartphones");
            if (method.equals("POST")) {
                Map<String, String> phone = parse(new String(body, StandardCharsets.UTF_8));
                String token = phone.getOrDefault("token", "");
                if (!safe(token)) {
                    reply(exchange, 400, "token missing");
                    return;
                }
                write(new File(phones, token), phone.get("name") + "\t" + phone.get("mac") + "\t" + token + "\t" + phone.get("type")
                        + "\t" + phone.get("lat") + "\t" + phone.get("lng") + "\t" + System.currentTimeMillis() + "\n");
                reply(exchange, 200, "registered");
            } else {
                StringBuilder list = new StringBuilder();
                File[] files = phones.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    list.append(Files.readString(files[i].toPath()));
                }
                reply(exchange, 200, list.toString());
            }
        } else if (path.equals("/update")) {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String channel = query.getOrDefault("channel", "release");
            int code = Integer.parseInt(query.getOrDefault("code", "0"));
            File[] files = safe(channel) ? new File(dir, "updates/" + channel).listFiles() : null;
            File newest = null;
            int newestCode = code;
            for (int i = 0; files != null && i < files.length; i++) {
                String name = files[i].getName();
                if (name.matches("\\d+\\.txt") && Integer.parseInt(name.substring(0, name.length() - 4)) > newestCode) {
                    newestCode = Integer.parseInt(name.substring(0, name.length() - 4));
                    newest = files[i];
                }
            }
            reply(exchange, 200, newest == null ? "" : newestCode + "\n" + Files.readString(newest.toPath()));
        } else if (path.equals("/download")) {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String channel = query.getOrDefault("channel", "release");
            String code = query.getOrDefault("code", "");
            File apk = new File(dir, "updates/" + channel + "/" + code + ".apk");
            if (safe(channel) && safe(code) && apk.isFile()) {
                byte[] bytes = Files.readAllBytes(apk.toPath());
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.getResponseBody().close();
            } else {
                reply(exchange, 404, "no such version");
            }
        } else if (method.equals("POST") && path.equals("/activate")) {
            reply(exchange, 403, "activation refused");
        } else {
            reply(exchange, 404, "unknown request");
        }
    }

    /** Letters, digits, "-" and "_" only, so that a name stays inside its folder. */
    private static boolean safe(String name) {
        return name.matches("[A-Za-z0-9_-]+");
    }

    private static String uniqueName() {
        return System.currentTimeMillis() + "-" + sequence.incrementAndGet() + ".txt";
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return fields;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
