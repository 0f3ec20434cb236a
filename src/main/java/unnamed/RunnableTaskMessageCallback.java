/*
 * Handler.Callback that forwards each message to the task's handleMessage and returns its answer,
 * so the task decides whether a message counts as handled.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.branoro.msmartsdk.business.internal.config.task.RunnableTask;

public final class RunnableTaskMessageCallback implements Handler.Callback {
    final RunnableTask task;

    public RunnableTaskMessageCallback(RunnableTask task) {
        this.task = task;
    }

    @Override
    public final boolean handleMessage(Message message) {
        return this.task.handleMessage(message);
    }
}
