/*
 * Stand-in for the mining pool's HTTP API, written for this project's runs and tests; it is not the
 * pool's code. It answers POST /api/ghash.io/hashrate and /api/ghash.io/workers for the accounts
 * in a data file, after checking the API key, the signature and that the nonce grew.
 *
 * Start: java stubs/pool/PoolStub.java PORT stubs/pool.txt
 * Data file: one line per worker, "#" lines skipped:
 * user key secret worker last5m last15m last1h last1d prev5m prev15m prev1h prev1d stale duplicate lowdiff
 */
package pool;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PoolStub {
    static final String[] WINDOWS = {"last5m", "last15m", "last1h", "last1d", "prev5m", "prev15m", "prev1h", "prev1d"};
    static final List<String[]> lines = new ArrayList<>();
    static final Map<String, Long> nonces = new HashMap<>();

    public static void main(String[] args) throws IOException {
        System.out.println("pool stand-in on http://127.0.0.1:" + start(Integer.parseInt(args[0]), args[1]));
    }

    /** Serves the data file on the loopback port (0: any free one) and returns the port. */
    public static int start(int port, String dataFile) throws IOException {
        for (String line : Files.readAllLines(Path.of(dataFile))) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 15 && !fields[0].startsWith("#")) {
                lines.add(fields);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/ghash.io/", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            byte[] answer;
            try {
                answer = answer(exchange.getRequestURI().getPath(), form).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return server.getAddress().getPort();
    }

    static synchronized String answer(String path, Map<String, String> form) throws Exception {
        String key = form.getOrDefault("key", "");
        List<String[]> workers = lines.stream().filter(w -> w[1].equals(key)).toList();
        if (workers.isEmpty()) {
            return error("Unknown API key");
        }
        // signature: HMAC-SHA256 of nonce + user + key, keyed with the secret, upper-case hex
        String nonce = form.getOrDefault("nonce", "");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(workers.get(0)[2].getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] signature = mac.doFinal((nonce + workers.get(0)[0] + key).getBytes(StandardCharsets.UTF_8));
        if (!nonce.matches("\\d{1,18}") || !HexFormat.of().withUpperCase().formatHex(signature).equals(form.get("signature"))) {
            return error("Invalid signature");
        }
        if (Long.parseLong(nonce) <= nonces.getOrDefault(key, 0L)) {
            return error("Nonce must be greater than the last one");
        }
        nonces.put(key, Long.parseLong(nonce));

        StringBuilder json = new StringBuilder("{");
        if (path.endsWith("/workers")) {
            for (String[] w : workers) {
                json.append(json.length() > 1 ? "," : "").append(quote(w[3])).append(":{");
                for (int i = 0; i < WINDOWS.length; i++) {
                    json.append(quote(WINDOWS[i])).append(':').append(quote(w[4 + i])).append(',');
                }
                json.append("\"rejected\":{\"stale\":").append(quote(w[12])).append(",\"duplicate\":")
                        .append(quote(w[13])).append(",\"lowdiff\":").append(quote(w[14])).append("}}");
            }
        } else if (path.endsWith("/hashrate")) {
            // The account's rate in each window is the sum of its workers'.
            for (int i = 0; i < WINDOWS.length; i++) {
                BigDecimal sum = BigDecimal.ZERO;
                for (String[] w : workers) {
                    sum = sum.add(new BigDecimal(w[4 + i]));
                }
                json.append(i > 0 ? "," : "").append(quote(WINDOWS[i])).append(':')
                        .append(quote(sum.stripTrailingZeros().toPlainString()));
            }
        } else {
            return error("Unknown method");
        }
        return json.append('}').toString();
    }

    static String error(String text) {
        return "{\"error\":" + quote(text) + "}";
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
