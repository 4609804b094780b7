/*
 * Robolectric tests of MainActivity, EditUser and the account rows, run against the server App
 * sets up. Each test checks both the screen text and the database. Accounts are seeded either
 * directly through DataBaseHandler or through the add button. Since rows appear only after the
 * HTTP tasks answer, each test waits with App.rows before reading them. The expected rates and
 * error texts are whatever the server answers for these keys.
 */
package velnotec.daubit.org.velnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import velnotec.daubit.org.database.DataBaseHandler;
import velnotec.daubit.org.service.NotificationService;

/** The accounts screen lists, adds, edits and deletes accounts. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Opens the same accounts.db the activities use in the test application, so tests can seed and
     * inspect accounts directly.
     */
    private final DataBaseHandler db = new DataBaseHandler(RuntimeEnvironment.getApplication());

    @Test
    public void listsEachAccountWithItsRatesAndStartsTheMonitor() throws Exception {
        App.store("Alice", "alice", "key-alice", "secret-alice");
        App.store("Bob", "bob", "key-bob", "secret-bob");
        MainActivity main = App.launch().get();
        // Rows are added as answers arrive, so the positions checked below follow the order in
        // which the two answers came back.
        ListView list = App.rows(main.getListView(), 2);

        // shown() joins each visible text with a trailing space, so the pattern lists labels and
        // values in layout order. The ".+" absorbs the timestamp, whose format depends on the
        // locale.
        assertTrue(App.shown(App.row(list, 0)).matches("Alice .+ 5m 200 15m 200 1h 200 1d 240 "
                + "prev 5m 200 prev 15m 210 prev 1h 230 prev 1d 241 "));
        View bob = App.row(list, 1);
        // Bob's prev1d window reads "0", and the row draws that value red.
        assertEquals("0", App.view(bob, R.id.prev1d).getText().toString());
        assertEquals(Color.RED, App.view(bob, R.id.prev1d).getCurrentTextColor());
        // onCreate must have asked to start the monitor service.
        assertEquals(NotificationService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void addSavesANewAccountThatTheListShows() throws Exception {
        ActivityController<MainActivity> main = App.launch();
        // add() goes through the add button, the form and back through onResume, so the list is
        // read again.
        App.add(main, "Bob", "bob", "key-bob", "secret-bob");

        // The key typed into the form is the key stored in the database.
        assertEquals("key-bob", db.getAllAccounts().get(0).getApi_key());
        ListView list = App.rows(main.get().getListView(), 1);
        // The rate shown comes from the server's answer for Bob's key, so the new account was
        // requested with its own credentials.
        assertEquals("13.4", App.view(App.row(list, 0), R.id.last1h).getText().toString());
    }

    @Test
    public void editShowsTheAccountAndSavesTheChange() throws Exception {
        App.store("Alice", "alice", "key-alice", "secret-alice");
        ActivityController<MainActivity> main = App.launch();
        ListView list = App.rows(main.get().getListView(), 1);

        // The edit button's intent opens EditUser in edit mode. The null fields passed to save()
        // keep what it loaded.
        App.row(list, 0).findViewById(R.id.edit).performClick();
        EditUser edit = App.save(main, shadowOf(main.get()).getNextStartedActivity(), "Rigs", null, null, null);
        // The untouched secret field still shows the stored secret, so the form was filled from
        // the database.
        assertEquals("secret-alice", App.view(edit.getWindow().getDecorView(), R.id.secret).getText().toString());
        // After the reread the list still holds one row, now titled Rigs.
        App.await(() -> list.getCount() == 1 && App.shown(App.row(list, 0)).matches("Rigs .+ 5m 200 .*"));
        // One account remains, so the change was an update, not an insert.
        assertEquals(1, db.getAllAccounts().size());
    }

    @Test
    public void deleteAsksFirstAndYesRemovesTheAccount() throws Exception {
        App.store("Alice", "alice", "key-alice", "secret-alice");
        ListView list = App.rows(App.launch().get().getListView(), 1);

        App.row(list, 0).findViewById(R.id.delete).performClick();
        assertEquals("Delete Account Alice", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The negative button must leave both the list and the table unchanged.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the work queued by the click run before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
        assertEquals(1, db.getAllAccounts().size());

        App.row(list, 0).findViewById(R.id.delete).performClick();
        // Confirming removes the row from the screen and the account from the table.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getCount());
        assertEquals(0, db.getAllAccounts().size());
    }

    @Test
    public void anErrorAnswerShowsTheErrorRow() throws Exception {
        // A wrong secret signs the request so that the server rejects it, and the row shows the
        // server's error text in place of rates.
        App.store("Alice", "alice", "key-alice", "wrong");
        ListView list = App.rows(App.launch().get().getListView(), 1);

        assertTrue(App.shown(App.row(list, 0)).matches("Alice .+ Invalid signature "));
    }
}
