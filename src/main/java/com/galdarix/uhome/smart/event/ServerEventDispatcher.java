package com.galdarix.uhome.smart.event;

/** Hands the uGW server's events to the one listener (the smart device service). */
public class ServerEventDispatcher {

    private static final ServerEventDispatcher INSTANCE = new ServerEventDispatcher();

    private volatile ServerEventListener listener;

    public static ServerEventDispatcher getInstance() {
        return INSTANCE;
    }

    public void setListener(ServerEventListener listener) {
        this.listener = listener;
    }

    public ServerEventListener getListener() {
        return listener;
    }
}
