// Stand-in for the OpenAI API (not the real service): answers POST /v1/chat/completions and
// POST /v1/completions on this machine with a reply computed from the request, and adds each
// request to <folder>/openai-requests.log. The JVM reaches it through the standard settings
// https.proxyHost/https.proxyPort (a loopback CONNECT proxy) and javax.net.ssl.trustStore (a
// keystore for api.openai.com made with the JDK's keytool).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class OpenAiStandIn {
    private static final String PASSWORD = "changeit";
    private final HttpsServer https;
    private final ServerSocket proxy;

    private OpenAiStandIn(HttpsServer https, ServerSocket proxy) {
        this.https = https;
        this.proxy = proxy;
    }

    /** Starts the API and the proxy on loopback ports and points this JVM at them. */
    static OpenAiStandIn start(File folder) throws Exception {
        File keystore = new File(folder, "openai-standin.p12").getAbsoluteFile();
        if (!keystore.exists()) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "api.openai.com", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=api.openai.com", "-ext", "SAN=dns:api.openai.com", "-storetype", "PKCS12",
                    "-keystore", keystore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make " + keystore);
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        File log = new File(folder, "openai-requests.log");
        https.createContext("/v1/chat/completions", exchange -> answer(exchange, true, log));
        https.createContext("/v1/completions", exchange -> answer(exchange, false, log));
        https.start();
        OpenAiStandIn standIn = new OpenAiStandIn(https, new ServerSocket(0, 50, loopback));
        Thread acceptor = new Thread(standIn::acceptTunnels, "OpenAI stand-in proxy");
        acceptor.setDaemon(true);
        acceptor.start();

        System.setProperty("https.proxyHost", loopback.getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(standIn.proxy.getLocalPort()));
        System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        return standIn;
    }

    void stop() {
        https.stop(0);
        try {
            proxy.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** Takes "CONNECT api.openai.com:443" requests and joins each to the API's port. */
    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                Thread tunnel = new Thread(() -> tunnel(client), "OpenAI stand-in tunnel");
                tunnel.setDaemon(true);
                tunnel.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (client; Socket api = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            String request = readHead(in);
            OutputStream out = client.getOutputStream();
            if (!request.startsWith("CONNECT api.openai.com:443 ")) {
                out.write("HTTP/1.1 403 Forbidden\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            Thread upstream = new Thread(() -> pipe(in, api));
            upstream.setDaemon(true);
            upstream.start();
            api.getInputStream().transferTo(out);
        } catch (IOException ignored) {
            // the client or the API closed the tunnel
        }
    }

    private static void pipe(InputStream in, Socket to) {
        try {
            in.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
            // the other side closed
        }
    }

    /** Reads the request line and headers, up to the empty line, and returns the request line. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        while (!head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1) {
            head.append((char) c);
        }
        return head.toString().split("\r\n")[0];
    }

    /** Answers one request, after adding its body as a line to the log. */
    private static void answer(HttpExchange exchange, boolean chat, File log) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject response = new JsonObject();
        int status = 200;
        if (!exchange.getRequestMethod().equals("POST")) {
            status = 405;
            response.add("error", error("Only POST is served here."));
        } else if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).isBlank()) {
            status = 401;
            response.add("error", error("You didn't provide an API key in the Authorization header."));
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Files.writeString(log.toPath(), body + System.lineSeparator(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            String reply = limit(cut(chat ? chatReply(request) : completionReply(request), request.get("stop")),
                    request.has("max_tokens") ? request.get("max_tokens").getAsInt() : 16);
            JsonObject choice = new JsonObject();
            choice.addProperty("index", 0);
            choice.addProperty("finish_reason", "stop");
            if (chat) {
                JsonObject message = new JsonObject();
                message.addProperty("role", "assistant");
                message.addProperty("content", reply);
                choice.add("message", message);
            } else {
                choice.addProperty("text", reply);
            }
            JsonArray choices = new JsonArray();
            choices.add(choice);
            response.addProperty("object", chat ? "chat.completion" : "text_completion");
            response.addProperty("created", System.currentTimeMillis() / 1000);
            response.add("model", request.get("model"));
            response.add("choices", choices);
        }
        byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", "invalid_request_error");
        return error;
    }

    /** "(n messages) I heard: " and the content of the last user message. */
    private static String chatReply(JsonObject request) {
        JsonArray messages = request.getAsJsonArray("messages");
        String heard = "";
        for (JsonElement message : messages) {
            if (message.getAsJsonObject().get("role").getAsString().equals("user")) {
                heard = message.getAsJsonObject().get("content").getAsString();
            }
        }
        return "(" + messages.size() + " messages) I heard: " + heard;
    }

    /** "(n lines) I heard: " and the prompt's last line before its trailing label line. */
    private static String completionReply(JsonObject request) {
        String[] lines = request.get("prompt").getAsString().split("\n");
        return "(" + lines.length + " lines) I heard: " + lines[Math.max(0, lines.length - 2)];
    }

    /** The reply up to the first stop sequence. */
    private static String cut(String reply, JsonElement stops) {
        if (stops != null && stops.isJsonArray()) {
            for (JsonElement stop : stops.getAsJsonArray()) {
                int at = reply.indexOf(stop.getAsString());
                if (at >= 0) {
                    reply = reply.substring(0, at);
                }
            }
        }
        return reply;
    }

    /** At most maxTokens words; here a word counts as one token. */
    private static String limit(String reply, int maxTokens) {
        return Arrays.stream(reply.trim().split("\\s+")).limit(maxTokens).collect(Collectors.joining(" "));
    }
}
