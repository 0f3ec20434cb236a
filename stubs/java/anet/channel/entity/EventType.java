// Stand-in for awcn's session event types (Alibaba's networking library under its push SDK,
// not served): the event of a session whose data timed out.
package anet.channel.entity;

public class EventType {
    public static final int DATA_TIMEOUT = 512;
}
