/*
 * Robolectric tests of DetailActivity, reached either by tapping an account in MainActivity or
 * through an intent built directly, against the server App sets up. workers() launches the
 * activity with that intent and waits for the expected number of rows. The assertions then read
 * rows as text and check which values are drawn red.
 */
package velnotec.daubit.org.velnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The workers screen of a tapped account. */
@RunWith(RobolectricTestRunner.class)
public class WorkersTest {

    /**
     * setup() creates and resumes the activity, so its request is already running when the wait
     * starts.
     */
    private ListView workers(Intent intent, int count) throws InterruptedException {
        return App.rows(Robolectric.buildActivity(DetailActivity.class, intent).setup().get().getListView(), count);
    }

    @Test
    public void tappingAnAccountListsItsWorkers() throws Exception {
        App.store("Alice", "alice", "key-alice", "secret-alice");
        MainActivity main = App.launch().get();
        ListView accounts = App.rows(main.getListView(), 1);
        // The click goes through onListItemClick, and the intent it starts, carrying Alice's id,
        // is captured below.
        accounts.performItemClick(App.row(accounts, 0), 0, 0);

        ListView list = workers(shadowOf(main).getNextStartedActivity(), 3);
        View rig1 = App.row(list, 0);
        // The first row shows rig1's eight windows, then its three rejected counts, in layout
        // order.
        assertEquals("rig1 5m 120 15m 118 1h 115 1d 110 prev 5m 121 prev 15m 119 prev 1h 116 prev 1d 111 "
                + "rejected: stale 2 duplicate 0 lowdiff 1 ", App.shown(rig1));
        // On this row the stale count 2 is drawn red and the duplicate count 0 is not.
        assertEquals(Color.RED, App.view(rig1, R.id.stale).getCurrentTextColor());
        assertNotEquals(Color.RED, App.view(rig1, R.id.duplicate).getCurrentTextColor());
        // On the third row the 1h label itself is drawn red.
        assertEquals(Color.RED, App.view(App.row(list, 2), R.id.last1h_label).getCurrentTextColor());
    }

    @Test
    public void aRefusedKeyShowsOneErrorRow() throws Exception {
        App.store("Nobody", "nobody", "key-nobody", "secret");
        // In the test's database the first stored account gets id 1, so this intent opens it
        // without going through the accounts screen.
        ListView list = workers(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("id", 1), 1);

        // The error row's name is empty, which leaves the leading space, and the server's refusal
        // text is the only other thing shown.
        assertEquals(" Unknown API key ", App.shown(App.row(list, 0)));
    }
}
