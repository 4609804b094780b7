package velnotec.daubit.org.list;

import org.json.JSONObject;

/**
 * One row of Adapter (an account's hash rates) or AdapterDetail (a worker's rates and rejected
 * shares), read from a pool answer. The error is "none" when the answer had none.
 */
public class Items {
    private final int id;
    private final String name;
    private final String timestamp;
    private final String error;
    private final JSONObject rates;
    private final JSONObject rejected;

    /** rates holds the windows ("last5m" … "prev1d") and, for a worker, its "rejected" object. */
    public Items(int id, String name, String timestamp, String error, JSONObject rates) {
        this.id = id;
        this.name = name;
        this.timestamp = timestamp;
        this.error = error;
        this.rates = rates;
        JSONObject rejected = rates.optJSONObject("rejected");
        this.rejected = rejected == null ? new JSONObject() : rejected;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getError() {
        return error;
    }

    public String getLast5m() {
        return rates.optString("last5m");
    }

    public String getLast15m() {
        return rates.optString("last15m");
    }

    public String getLast1h() {
        return rates.optString("last1h");
    }

    public String getLast1d() {
        return rates.optString("last1d");
    }

    public String getPrev5m() {
        return rates.optString("prev5m");
    }

    public String getPrev15m() {
        return rates.optString("prev15m");
    }

    public String getPrev1h() {
        return rates.optString("prev1h");
    }

    public String getPrev1d() {
        return rates.optString("prev1d");
    }

    public String getStale() {
        return rejected.optString("stale");
    }

    public String getDuplicate() {
        return rejected.optString("duplicate");
    }

    public String getLowdiff() {
        return rejected.optString("lowdiff");
    }
}
