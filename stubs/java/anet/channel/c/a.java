// Stand-in for awcn's spdy session (Alibaba's networking library under its push SDK, not
// served): a session that sends a ping and, when the ping is due, runs the ping-timeout task of
// the tree (anet.channel.c.i) on the main thread; a reply in time clears the ping. The task
// closes a session whose ping got no reply. Events (e.g. DATA_TIMEOUT) and the close reason are
// kept.
package anet.channel.c;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class a {
    /** The session's statistics; d is why it closed. */
    public static class Statistic {
        public String d;
    }

    /** A ping was sent and its reply has not come. */
    public volatile boolean u;
    /** The session's seq, for the log. */
    public final String m;
    public final Statistic n = new Statistic();
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean closed;

    public a(String seq) {
        m = seq;
    }

    /** Sends a ping that must be answered within timeoutMs. */
    public void ping(long timeoutMs) {
        if (closed) {
            return;
        }
        u = true;
        handler.postDelayed(new i(this), timeoutMs);
    }

    /** The reply to the last ping came. */
    public void onPingReply() {
        u = false;
    }

    /** Closes the session. */
    public void b() {
        closed = true;
        u = false;
    }

    static void access$4700(a session, int eventType) {
        session.events.add(eventType);
    }

    public boolean isClosed() {
        return closed;
    }

    public List<Integer> getEvents() {
        return events;
    }
}
