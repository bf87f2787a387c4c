/*
 * Stand-in for the password-recovery mail server, POST http://mailer.example/api/kts/send_mail,
 * which LockScreenActivity calls through app.gallery.files.MailApi (form fields email, title and
 * content; a JSON answer with status and success). Instead of sending mail, it appends each
 * message to an outbox file that a person can read, and answers {"status":"ok","success":true};
 * a request without an e-mail gets {"status":"error","success":false}.
 *
 * Run:   java stubs/mailer/MailServer.java 8025 target/outbox.txt
 * The app reaches it through the JVM's proxy setting (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=8025), so the request line carries the absolute URL of mailer.example.
 */
package mailer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MailServer {

    /** Starts the server on 127.0.0.1:port (0 picks a free port: see getAddress()). */
    public static HttpServer start(int port, final File outbox) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/kts/send_mail", exchange -> handle(exchange, outbox));
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File outbox) throws IOException {
        Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
        String email = form.get("email");
        String answer;
        if (email == null || email.trim().isEmpty()) {
            answer = "{\"status\":\"error\",\"success\":false}";
        } else {
            synchronized (MailServer.class) {
                File parent = outbox.getAbsoluteFile().getParentFile();
                if (parent != null) parent.mkdirs();
                try (Writer out = new OutputStreamWriter(new FileOutputStream(outbox, true), StandardCharsets.UTF_8)) {
                    out.write("To: " + email + "\n");
                    out.write("Subject: " + form.get("title") + "\n\n");
                    out.write(form.get("content") + "\n");
                    out.write("----------------------------------------\n");
                }
            }
            answer = "{\"status\":\"ok\",\"success\":true}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8025;
        File outbox = new File(args.length > 1 ? args[1] : "target/outbox.txt");
        start(port, outbox);
        System.out.println("Mail stand-in on 127.0.0.1:" + port + ", outbox " + outbox.getAbsolutePath());
    }
}
