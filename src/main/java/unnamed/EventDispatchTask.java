/*
 * A Runnable that delivers one SDK event to each listener in the set
 * MSmartEventCenter.getListeners returns for the given center, calling onSDKEventNotify in
 * iteration order on whatever thread runs the task.
 */
package unnamed;

import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;
import com.branoro.msmartsdk.openapi.event.MSmartEventListener;

import java.util.Set;

/**
 * SDK多线程广播事件
 *
 */
public final class EventDispatchTask implements Runnable {
    private final MSmartEvent event;
    private final MSmartEventCenter center;

    public EventDispatchTask(MSmartEventCenter center, MSmartEvent event) {
        this.center = center;
        this.event = event;
    }

    //将事件通知给所有监听者
    @Override
    public void run() {
        for (MSmartEventListener listener : (Set<MSmartEventListener>) MSmartEventCenter.getListeners(center)) {
            listener.onSDKEventNotify(this.event);
        }
    }
}
