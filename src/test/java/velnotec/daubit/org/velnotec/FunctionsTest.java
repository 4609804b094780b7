/*
 * Unit tests of Functions.post, once against the server App sets up and once against a closed
 * port, checked through parse() and error().
 */
package velnotec.daubit.org.velnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;

import org.junit.Test;

/** The rules under every request: the nonce grows, and no answer is a text, not null. */
public class FunctionsTest {
    @Test
    public void twoRequestsInARowAreBothAnswered() {
        // Two posts in a row may fall in the same millisecond. nonce() still makes the second
        // nonce larger, so the server must answer both without error.
        for (int i = 0; i < 2; i++) {
            String answer = Functions.post(App.SERVER + "/api/ghash.io/workers", "bob", "secret-bob", "key-bob");
            assertEquals("none", Functions.error(Functions.parse(answer)));
        }
    }

    @Test
    public void noServerGivesATextThatIsNoAnswer() throws Exception {
        // The port was free a moment ago and is closed now, so post() fails and returns the
        // exception text, which parse() cannot read.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        String answer = Functions.post("http://127.0.0.1:" + closed.getLocalPort() + "/", "bob", "secret-bob", "key-bob");
        assertNull(Functions.parse(answer));
    }
}
