/*
 * Runs as a started service that, once an hour, sends each stored account's user, secret and API
 * key through Functions.post to the workers endpoint. It raises a notification listing workers
 * whose last1h, last15m or last5m value is "0". onStartCommand starts a self-rescheduling runnable
 * on the handler, guarded by a flag so repeated starts don't create a second cycle. Each account
 * gets its own HttpAsyncTask, whose onPostExecute parses the JSON reply into Error entries in a
 * shared list and hands that list to showNotification. onDestroy cancels the pending cycle.
 */
package velnotec.daubit.org.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import velnotec.daubit.org.database.Account;
import velnotec.daubit.org.database.DataBaseHandler;
import velnotec.daubit.org.velnotec.DetailActivity;
import velnotec.daubit.org.velnotec.Functions;
import velnotec.daubit.org.velnotec.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {

    private NotificationManager mNM;
    /**
     * Created with the service on the main thread, so the runnable and its hourly reposts run
     * there.
     */
    private Handler handler = new Handler();
    /**
     * Every account is polled at this one address; only the credentials sent with each request
     * differ.
     */
    private static final String urlPost = Functions.SERVER + "/api/ghash.io/workers";
    private DataBaseHandler db;
    /**
     * Set after the first run so that later onStartCommand calls, which arrive on every start
     * request, don't begin a second hourly chain. It is cleared in onDestroy.
     */
    private boolean started = false;
    private Context context;
    /**
     * Shared by all HttpAsyncTask instances. Each onPostExecute clears and refills it before
     * notifying. Those callbacks run one at a time on the main thread, so the list holds only one
     * account's results when it is shown.
     */
    private List<Error> errorList;

    @Override
    public void onCreate() {
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        context = this;
        db = new DataBaseHandler(this);
        errorList = new ArrayList<Error>();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);

        // The first run happens immediately and synchronously here; the runnable schedules every
        // later run itself.
        if (!started) {
            runnable.run();
            started = true;
        }
        return START_STICKY; // run until explicitly stopped.
    }

    @Override
    public void onDestroy() {
        started = false;
        // Removes the queued next run. Tasks already executing still deliver their onPostExecute.
        handler.removeCallbacks(runnable);

        Log.e("Service", "destroyed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Gives clients that bind through onBind direct access to this service instance.
     */
    public class LocalBinder extends Binder {
        NotificationService getService() {
            return NotificationService.this;
        }
    }

    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new LocalBinder();

    /**
     * Reads all accounts and starts one request for each non-null account while the device reports
     * a connection. It then reposts itself 3600000 ms later (60 × 60 × 1000, one hour). Accounts
     * skipped while offline wait for the next hourly run.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            List<Account> accounts = db.getAllAccounts();

            for (Account account : accounts) {
                if (Functions.isConnected(context) && account != null) {


                    new HttpAsyncTask(account).execute(urlPost);
                }
            }

            db.close();
            handler.postDelayed(this, 3600000); // 1h
        }
    };

    /**
     * Builds one notification for the first entry's account: the account name followed by one line
     * per worker, e.g. "Name: w1 is down for min last1h!! \n". The account id serves as both the
     * PendingIntent request code and the notification id, so each account has its own notification
     * that a later poll replaces. An empty list shows nothing.
     */
    private void showNotification(List<Error> errors) {
        if (!errors.isEmpty()) {
            // Set the icon, scrolling text and timestamp
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Intent notificationIntent = new Intent(this, DetailActivity.class);
            notificationIntent.putExtra("id", errors.get(0).getAccount().get_id());
            PendingIntent contentIntent = PendingIntent.getActivity(this, errors.get(0).getAccount().get_id(), notificationIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationManager nm =
                    (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(this);

            String errorMsg = errors.get(0).getAccount().getName() + ": ";

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(errorMsg);

            for(Error error: errors){
                stringBuilder.append(error.getMiner() + " is down for min " + error.getTime() + "!! \n");
            }
            errorMsg = stringBuilder.toString();
            builder.setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker("Miner Down!!")
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle("DAU C.O.")
                    .setContentText(errorMsg)
                    .setSound(alarmSound);
            Notification n = builder.getNotification();
            nm.notify(errors.get(0).getAccount().get_id(), n);
        }
    }

    /**
     * Captures the account so onPostExecute can tag each Error with it.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        private Account account;

        public HttpAsyncTask(Account account) {
            this.account = account;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... urls) {

            // Runs off the main thread and uses only urls[0]. The returned string is handed to
            // onPostExecute unchanged.
            return Functions.post(urls[0], account.getUser(), account.getSecret(), account.getApi_key());

        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {

            String message = "";
            // Stays null when parsing throws, which routes the reply to the "No server connection"
            // branch below.
            JSONObject json = null;
            try {
                json = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();

            }

            if (json == null) {

                message = "No server connection";

                Log.i("VELNOTECService", message);

            } else if (json.has("error")) {
                Log.i("VELNOTECService", message);
            } else {
                // names() is null for a response without workers
                JSONArray jsonArray = json.names();
                errorList.clear();

                // Each top-level key is treated as a worker name whose value must be an object. A
                // non-object value throws inside the try, and only that worker is skipped.
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = json.getJSONObject(jsonArray.getString(i));
                        Error error = new Error();
                        error.setAccount(account);
                        error.setMiner(jsonArray.getString(i));

                        // Windows are checked longest first and only the first zero is recorded,
                        // so a worker gets at most one entry. For example, last1h "3", last15m
                        // "0", last5m "0" yields "last15m". optString returns "" for a missing
                        // key, which never counts as zero.
                        if(jsonObject.optString("last1h").equals("0")){
                            error.setTime("last1h");
                            errorList.add(error);
                        }else if(jsonObject.optString("last15m").equals("0")){
                            error.setTime("last15m");
                            errorList.add(error);
                        }else if(jsonObject.optString("last5m").equals("0")){
                            error.setTime("last5m");
                            errorList.add(error);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Called even when no worker matched; showNotification then does nothing.
                showNotification(errorList);
            }


        }
    }


}
