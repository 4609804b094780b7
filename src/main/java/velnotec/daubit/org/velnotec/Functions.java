package velnotec.daubit.org.velnotec;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Scanner;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Talks to the pool's API; the system property velnotec.server points it at another server. */
public class Functions {
    public static final String SERVER = System.getProperty("velnotec.server", "https://cex.io");
    private static long lastNonce;

    public static boolean isConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** POSTs the signed form (key, signature, nonce) and returns the body, or on failure a text that is not JSON. */
    public static String post(String url, String user, String secret, String apiKey) {
        try {
            String nonce = String.valueOf(nonce());
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder signature = new StringBuilder();
            for (byte b : mac.doFinal((nonce + user + apiKey).getBytes("UTF-8"))) {
                signature.append(String.format("%02X", b));
            }
            String form = "key=" + URLEncoder.encode(apiKey, "UTF-8") + "&signature=" + signature + "&nonce=" + nonce;

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes("UTF-8"));
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            String body = scanner.hasNext() ? scanner.next() : "";
            connection.disconnect();
            return body;
        } catch (Exception e) {
            return e.toString();
        }
    }

    /** The answer as JSON, or null when there is none. */
    public static JSONObject parse(String result) {
        try {
            return new JSONObject(result);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The error text of an answer parsed by parse(), or "none". */
    public static String error(JSONObject json) {
        return json == null ? "No server connection" : json.optString("error", "none");
    }

    /** The API refuses a nonce that does not grow, so two requests in one millisecond get n and n + 1. */
    private static synchronized long nonce() {
        lastNonce = Math.max(lastNonce + 1, new Date().getTime());
        return lastNonce;
    }
}
