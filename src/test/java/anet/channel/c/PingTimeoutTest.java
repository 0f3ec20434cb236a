/*
 * Checks, with the main looper paused under Robolectric, that a ping left unanswered for its 1000
 * ms ends with the session closed, the reason "ping time out" and one DATA_TIMEOUT event, while a
 * ping answered before the clock moves leaves the session open with no reason and no events.
 */
package anet.channel.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import anet.channel.entity.EventType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PingTimeoutTest {

    @Test
    public void aPingWithoutReplyClosesTheSessionAndAnsweredOneKeepsIt() {
        a unanswered = new a("seq-1");
        unanswered.ping(1000);
        // idleFor moves the main looper's clock forward by 1000 ms and runs whatever became due,
        // so the timeout fires with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(unanswered.isClosed());
        assertEquals("ping time out", unanswered.n.d);
        assertEquals(List.of(EventType.DATA_TIMEOUT), unanswered.getEvents());

        a answered = new a("seq-2");
        answered.ping(1000);
        // The reply comes before the clock is advanced, so nothing is left due when the same 1000
        // ms pass below.
        answered.onPingReply();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(answered.isClosed());
        assertNull(answered.n.d);
        assertEquals(Collections.emptyList(), answered.getEvents());
    }
}
