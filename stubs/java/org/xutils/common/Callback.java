// Stand-in for xUtils3's request callbacks (org.xutils:xutils, not on Maven Central).
package org.xutils.common;

/**
 * Only CommonCallback and CancelledException are declared here; xUtils3's Callback also declares
 * other nested types, such as Cancelable and ProgressCallback.
 */
public interface Callback {

    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
