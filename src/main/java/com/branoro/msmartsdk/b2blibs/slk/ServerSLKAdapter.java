/*
 * Adapter on BaseSLKAdapter that forwards app-to-base transmissions to the ModelServerManager
 * singleton. It also defines an event type that carries either a data string or a status code and
 * message.
 */
package com.branoro.msmartsdk.b2blibs.slk;

import com.branoro.msmartsdk.access.ModelServerManager;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import unnamed.TransmitToBaseCallback;

public class ServerSLKAdapter extends BaseSLKAdapter {

    private static  final String className=ServerSLKAdapter.class.getSimpleName();

    public static String getClassName() {
        return className;
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    public void app2baseTransmit(String deviceId, int cmdType, String data, String clientId, String key) {
        // Arguments pass through unchanged, and a new TransmitToBaseCallback is built for each
        // call and handed this adapter.
        ModelServerManager.getInstanse().app2baseTransmit(deviceId, cmdType, data, clientId,
                key, new TransmitToBaseCallback(this));
    }

    /**
     * SDK events reach this adapter but are ignored.
     */
    @Override
    public void onSDKEventNotify(MSmartEvent event) {

    }

    public static class AppToBaseTransmitEvent extends BaseAsyncCallBackEvent {
        private String data;

        /**
         * The status-and-message form leaves data null, so getData returns null for events built
         * this way.
         */
        public AppToBaseTransmitEvent(int statusCode, String msg) {
            super(statusCode, msg, 0L);
        }

        public AppToBaseTransmitEvent(String data) {
            super(0L);
            this.data = data;
        }

        public String getData() {
            return data;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("App2BaseTransmitEvent{");
            sb.append(" data='").append(data).append("' | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }
}
