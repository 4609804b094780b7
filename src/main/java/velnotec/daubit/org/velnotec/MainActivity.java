/*
 * Lists every stored account with its hash rates, making one request per account. Each onResume
 * bumps the reading counter, clears the shared items list, and starts an HttpAsyncTask per account
 * tagged with that counter. Each answer adds one row in onPostExecute on the main thread, so rows
 * follow the order answers arrive, not the order of accounts. Tapping a row opens DetailActivity
 * with that row's account id.
 */
package velnotec.daubit.org.velnotec;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;

import velnotec.daubit.org.database.Account;
import velnotec.daubit.org.database.DataBaseHandler;
import velnotec.daubit.org.list.Adapter;
import velnotec.daubit.org.list.Items;
import velnotec.daubit.org.service.NotificationService;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/** The app's start: the accounts with their hash rates. It starts NotificationService. */
public class MainActivity extends ListActivity {
    private static final String urlPost = Functions.SERVER + "/api/ghash.io/hashrate";
    private final ArrayList<Items> items = new ArrayList<Items>();
    private Adapter adapter;
    private DataBaseHandler db;
    // Answers of an earlier reading that come after the list was read again are dropped.
    private int reading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        db = new DataBaseHandler(this);
        adapter = new Adapter(this, items);
        setListAdapter(adapter);

        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, EditUser.class));
            }
        });
        // Calling startService on a running service delivers another start command to it.
        startService(new Intent(this, NotificationService.class));
    }

    // The list is read again whenever the screen shows, e.g. back from EditUser.
    @Override
    protected void onResume() {
        super.onResume();
        // Bumping the counter before starting new tasks marks every task still running from the
        // last onResume as stale, so its answer cannot add a second row for the same account.
        reading++;
        items.clear();
        // Notifying right away clears the old rows from the screen while the new requests run.
        adapter.notifyDataSetChanged();
        for (Account account : db.getAllAccounts()) {
            new HttpAsyncTask(account, reading).execute(urlPost);
        }
    }

    @Override
    protected void onDestroy() {
        db.close();
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, DetailActivity.class);
        // Rows are in arrival order, so the id is taken from the tapped row itself, not from the
        // database list's order.
        intent.putExtra("id", items.get(position).getId());
        startActivity(intent);
    }

    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        private final Account account;
        private final int taskReading;

        public HttpAsyncTask(Account account, int taskReading) {
            this.account = account;
            this.taskReading = taskReading;
        }

        @Override
        protected String doInBackground(String... urls) {
            return Functions.post(urls[0], account.getUser(), account.getSecret(), account.getApi_key());
        }

        @Override
        protected void onPostExecute(String result) {
            // onResume and onPostExecute both run on the main thread, so this check sees the
            // latest reading.
            if (taskReading != reading) {
                return;
            }
            JSONObject json = Functions.parse(result);
            // The timestamp is the time the answer arrived, in the device's short date and time
            // format.
            String date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date());
            // The hashrate answer keeps its windows at the top level, so the whole object serves
            // as rates. On failure the rates are empty and only the name, time and error show.
            items.add(new Items(account.get_id(), account.getName(), date, Functions.error(json),
                    json == null ? new JSONObject() : json));
            adapter.notifyDataSetChanged();
        }
    }
}
