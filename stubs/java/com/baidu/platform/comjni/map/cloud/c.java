// Stand-in for the Baidu Map SDK's reply task (not served): the reply that b hands to the main
// thread, where its client (a) parses it for the listener.
package com.baidu.platform.comjni.map.cloud;

class c implements Runnable {
    private final b owner;
    private final String data;

    c(b owner, String data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        owner.a_4.f(data);
    }
}
