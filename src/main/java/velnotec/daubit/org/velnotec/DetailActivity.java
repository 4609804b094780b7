/*
 * Shows one row per worker of a stored account, fetched from the pool's workers endpoint. onCreate
 * looks up the account by the "id" extra and closes the database at once, since the Account is
 * kept in memory. It then starts an HttpAsyncTask whose post runs off the main thread.
 * onPostExecute fills the items list the adapter already shows and refreshes it. A failed or
 * refused request becomes a single row carrying only the error text.
 */
package velnotec.daubit.org.velnotec;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;

import org.json.JSONObject;

import velnotec.daubit.org.database.Account;
import velnotec.daubit.org.database.DataBaseHandler;
import velnotec.daubit.org.list.AdapterDetail;
import velnotec.daubit.org.list.Items;

import java.util.ArrayList;
import java.util.Iterator;

/** The workers of the account whose id comes as the int extra "id", or one error row. */
public class DetailActivity extends ListActivity {
    private static final String urlPost = Functions.SERVER + "/api/ghash.io/workers";
    private final ArrayList<Items> items = new ArrayList<Items>();
    private AdapterDetail adapter;
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, an id AUTOINCREMENT never hands out, so the lookup returns
        // null and the activity finishes.
        id = getIntent().getIntExtra("id", 0);
        DataBaseHandler db = new DataBaseHandler(this);
        Account account = db.getAccount(id);
        db.close();
        // A notification may outlive its account.
        if (account == null) {
            finish();
            return;
        }
        setTitle(account.getName());
        // The adapter is attached before the request, so the list stays empty until the answer
        // arrives.
        adapter = new AdapterDetail(this, items);
        setListAdapter(adapter);
        new HttpAsyncTask(account).execute(urlPost);
    }

    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        private final Account account;

        public HttpAsyncTask(Account account) {
            this.account = account;
        }

        @Override
        protected String doInBackground(String... urls) {
            return Functions.post(urls[0], account.getUser(), account.getSecret(), account.getApi_key());
        }

        // Every top-level key of the answer names a worker.
        @Override
        protected void onPostExecute(String result) {
            // parse() gives null for text that is not JSON, and error() turns that into "No server
            // connection". So the keys loop is reached only with a parsed object.
            JSONObject json = Functions.parse(result);
            String error = Functions.error(json);
            if (!"none".equals(error)) {
                // With an empty name and timestamp and empty rates, the row shows only the error.
                items.add(new Items(id, "", "", error, new JSONObject()));
            } else {
                Iterator<String> workers = json.keys();
                while (workers.hasNext()) {
                    String worker = workers.next();
                    // Items reads the rate windows, and the "rejected" object, from this worker's
                    // value.
                    items.add(new Items(id, worker, "", error, json.optJSONObject(worker)));
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
