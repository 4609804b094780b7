/*
 * Test helpers that drive the activities through Robolectric, plus one test that adds accounts
 * from a system property and prints each row. The static block sets "velnotec.server" when it is
 * unset. It must run before Functions is first loaded, because Functions copies that property into
 * a constant once. The helpers launch MainActivity, seed the database, run the account form, wait
 * for answers and read rows back as text. HTTP answers arrive from background threads, so await()
 * alternates sleeping with idling the main looper, where onPostExecute runs.
 */
package velnotec.daubit.org.velnotec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pool.PoolStub;
import velnotec.daubit.org.database.Account;
import velnotec.daubit.org.database.DataBaseHandler;

/**
 * Drives the app as a user would, against the stand-in that -Dvelnotec.server names, or else one
 * started here. Its test is the README's start: it adds -Daccounts=user:key:secret,… and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class App {
    static final String SERVER;

    static {
        try {
            if (System.getProperty("velnotec.server") == null) {
                // A local server starts only when none was given, and the value start() returns
                // becomes the port of its address.
                System.setProperty("velnotec.server", "http://127.0.0.1:" + PoolStub.start(0, "stubs/pool.txt"));
            }
            SERVER = System.getProperty("velnotec.server");
        } catch (IOException e) {
            // Failing here fails the initialization of App, so every test that touches App fails
            // too.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void showAccountsScreen() throws Exception {
        ActivityController<MainActivity> main = launch();
        String[] accounts = System.getProperty("accounts", "").split(",");
        for (String account : accounts) {
            // Each entry splits into user, key and secret, and the user also serves as the display
            // name.
            String[] fields = account.split(":");
            add(main, fields[0], fields[0], fields[1], fields[2]);
        }
        // One row is expected per account given.
        ListView list = rows(main.get().getListView(), accounts.length);
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println(shown(row(list, i)));
        }
    }

    static ActivityController<MainActivity> launch() {
        // setup() runs create, start and resume, so onResume has already started a request for
        // each stored account.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static void store(String name, String user, String key, String secret) {
        // A fresh handler opens the same database file. The id 0 is ignored on insert.
        new DataBaseHandler(RuntimeEnvironment.getApplication()).addAccount(new Account(0, name, user, key, secret));
    }

    /** Runs the main looper until the AsyncTasks' answers have made done true. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds, before the assertion below reports a
        // timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Running the main looper delivers the results the background tasks posted there,
            // which is when rows get added.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static ListView rows(ListView list, int count) throws InterruptedException {
        await(() -> list.getCount() == count);
        return list;
    }

    static void add(ActivityController<MainActivity> main, String name, String user, String key, String secret) {
        main.get().findViewById(R.id.add).performClick();
        // getNextStartedActivity returns the intent the add button fired, and EditUser is built
        // from it.
        save(main, shadowOf(main.get()).getNextStartedActivity(), name, user, key, secret);
    }

    /** Fills in EditUser, opened with this intent while the accounts screen waits, and saves. */
    static EditUser save(ActivityController<MainActivity> main, Intent intent, String... fields) {
        // Pausing first lets the later resume() run onResume again, as when the form closes on a
        // device.
        main.pause();
        EditUser edit = Robolectric.buildActivity(EditUser.class, intent).setup().get();
        int[] ids = {R.id.name, R.id.user, R.id.api_key, R.id.secret};
        for (int i = 0; i < ids.length; i++) {
            // A null field keeps what EditUser loaded, so an edit can change a single field.
            if (fields[i] != null) {
                ((EditText) edit.findViewById(ids[i])).setText(fields[i]);
            }
        }
        edit.findViewById(R.id.save).performClick();
        // The Save handler finishes EditUser, so this confirms the click reached it.
        assertTrue(edit.isFinishing());
        // Resuming starts a fresh reading, which makes the new or edited account show.
        main.resume();
        return edit;
    }

    static View row(ListView list, int position) {
        // Builds a fresh view from the adapter instead of taking a child of the ListView, so a row
        // can be read even if none has been laid out.
        return list.getAdapter().getView(position, null, list);
    }

    static TextView view(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    static String shown(View view) {
        // A hidden view and all of its children are left out of the text.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // Each text ends with a space, so a label "5m" and its value "200" read as "5m 200 ".
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        // Children are visited in order, depth first, which gives the layout order the expected
        // strings use.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
