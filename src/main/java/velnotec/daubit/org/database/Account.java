package velnotec.daubit.org.database;

/**
 * A pool account as stored by DataBaseHandler: a display name, the pool's user name, and the API
 * key and secret that sign its requests.
 */
public class Account {
    private int _id;
    private String name;
    private String user;
    private String api_key;
    private String secret;

    public Account(int _id, String name, String user, String api_key, String secret) {
        this._id = _id;
        this.name = name;
        this.user = user;
        this.api_key = api_key;
        this.secret = secret;
    }

    public int get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getUser() {
        return user;
    }

    public String getApi_key() {
        return api_key;
    }

    public String getSecret() {
        return secret;
    }
}
