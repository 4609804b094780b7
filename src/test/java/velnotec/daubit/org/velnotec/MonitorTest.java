/*
 * Robolectric tests of NotificationService, started with the intent MainActivity sends and run
 * against the server App sets up. startMonitor launches the accounts screen and takes the service
 * intent it sent. It then creates the service, delivers one start command and waits for the first
 * notification. The tests check that notification's text and the DetailActivity intent it opens,
 * or advance the looper clock to reach the next poll.
 */
package velnotec.daubit.org.velnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import velnotec.daubit.org.service.NotificationService;

/** NotificationService, as the accounts screen starts it, notifies of workers at "0". */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
    private final NotificationManager manager =
            (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    private void startMonitor() throws InterruptedException {
        Intent started = shadowOf(App.launch().get()).getNextStartedService();
        // Robolectric only records the service start, so the test builds the service from the
        // captured intent and delivers start id 1.
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        App.await(() -> notifications.size() == 1);
    }

    @Test
    public void notifiesOnceForTheAccountWithAWorkerAtZero() throws Exception {
        // Bob comes first: the answers arrive in order, so Bob's is in when Alice's notification is.
        App.store("Bob", "bob", "key-bob", "secret-bob");
        App.store("Alice", "alice", "key-alice", "secret-alice");
        startMonitor();

        // Alice was stored second and has account id 2, and her notification is fetched under that
        // id.
        Notification notification = notifications.getNotification(2);
        // Only Alice's rig3 is named, together with the window in which it read "0". Bob's account
        // added no notification, since the count stayed at one.
        assertEquals("Alice: rig3 is down for min last1h!! \n", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DetailActivity.class.getName(), opens.getComponent().getClassName());
        // The notification's tap target carries the same account id, so it opens Alice's workers.
        assertEquals(2, opens.getIntExtra("id", 0));
    }

    @Test
    public void pollsAgainAnHourLater() throws Exception {
        App.store("Alice", "alice", "key-alice", "secret-alice");
        startMonitor();
        // Clearing the first notification leaves the next poll as the only source of a new one.
        manager.cancelAll();

        // After 59 minutes of looper time no poll is due. The sleep gives any request that did
        // start time to answer before idle() delivers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications.getAllNotifications().isEmpty());
        // The last minute completes the hour, and the new poll's notification appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        App.await(() -> notifications.size() == 1);
    }
}
