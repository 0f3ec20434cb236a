package anet.channel.c;

import anet.channel.entity.EventType;

// Closes the session when a ping was sent but no reply has arrived yet.
final class i implements Runnable {
    final a a_4;

    i(a session) {
        this.a_4 = session;
    }

    @Override
    public final void run() {
        // Nothing happens unless u is still set when this task runs.
        if (this.a_4.u) {
            anet.channel.util.a.d("awcn.TnetSpdySession", "send msg time out!", this.a_4.m, "pingUnRcv:", this.a_4.u);
            try {
                a.access$4700(this.a_4, EventType.DATA_TIMEOUT);
                // n may be null, so the reason text is set only when it exists.
                if (this.a_4.n != null) {
                    this.a_4.n.d = "ping time out";
                }
                this.a_4.b();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
