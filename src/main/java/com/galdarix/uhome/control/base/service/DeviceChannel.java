/*
 * Carries newline-delimited JSON over one TCP socket and matches answers to the requests that
 * caused them. request gives each message a fresh "sn", parks a one-slot queue under that number
 * and blocks on it. A daemon reader thread started by open parses each incoming line, then either
 * fills the matching queue or hands the line to the listener. When the socket ends, the reader
 * clears the shared socket field if it still holds that socket, wakes every waiting request with a
 * marker and reports the close. request and send throw until open has succeeded.
 */
package com.galdarix.uhome.control.base.service;

import com.galdarix.library.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A TCP connection to a device or to the device cloud gateway. Each message is one line of JSON.
 * A request carries a sequence number "sn" and a "cmd"; the answer carries the same "sn" and a
 * result "ret" (the id of an ErrorConst). Lines without "sn" are events the peer sends on its own.
 */
public class DeviceChannel {

    /**
     * Both methods run on the reader thread, so a slow onEvent delays the answers queued behind it
     * on the same connection.
     */
    public interface EventListener {
        void onEvent(JSONObject event);

        void onClosed();
    }

    /**
     * Compared by identity in request and never sent or parsed, so no real answer can equal it.
     */
    private static final JSONObject CLOSED = new JSONObject();

    private final String host;

    private final int port;

    private final EventListener listener;

    private final AtomicInteger sequence = new AtomicInteger();

    /**
     * An entry lives only while its request waits, so an answer arriving after a timeout finds no
     * queue and is dropped.
     */
    private final ConcurrentHashMap<Integer, BlockingQueue<JSONObject>> waiting = new ConcurrentHashMap<Integer, BlockingQueue<JSONObject>>();

    private Socket socket;

    public DeviceChannel(String host, int port, EventListener listener) {
        this.host = host;
        this.port = port;
        this.listener = listener;
    }

    /**
     * Does nothing when already open. The field is set only after connect succeeds, so a failed or
     * timed-out connect leaves the channel closed.
     */
    public synchronized void open(int timeoutMs) throws IOException {
        if (isOpen()) {
            return;
        }
        final Socket s = new Socket();
        s.connect(new InetSocketAddress(host, port), timeoutMs);
        socket = s;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the socket captured here, not the field, so the thread keeps tracking its
                // own connection after close and a later open replace the field.
                read(s);
            }
        }, "uSDK-channel-" + host + ":" + port);
        reader.setDaemon(true);
        reader.start();
    }

    public synchronized boolean isOpen() {
        return socket != null && !socket.isClosed();
    }

    /**
     * Sends the request and waits for its answer.
     *
     * @throws SocketTimeoutException when no answer came in time
     * @throws IOException when the connection is not open or broke
     */
    public JSONObject request(JSONObject request, int timeoutSeconds) throws IOException {
        int sn = sequence.incrementAndGet();
        // With a single slot, a close marker offered after the real answer fails to enter, and the
        // answer is still returned.
        BlockingQueue<JSONObject> answer = new ArrayBlockingQueue<JSONObject>(1);
        // Registered before sending so an answer that comes back at once already finds its queue.
        waiting.put(sn, answer);
        try {
            request.put("sn", sn);
            send(request);
            // Null means the wait ran out; with timeoutSeconds 10, no line carrying this sn within
            // 10 s throws SocketTimeoutException.
            JSONObject reply = answer.poll(timeoutSeconds, TimeUnit.SECONDS);
            if (reply == null) {
                throw new SocketTimeoutException("no answer to " + request.optString("cmd") + " in " + timeoutSeconds + " s");
            }
            if (reply == CLOSED) {
                throw new IOException("connection closed");
            }
            return reply;
        } catch (JSONException e) {
            throw new IOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } finally {
            waiting.remove(sn);
        }
    }

    /** Sends a line without waiting for an answer. */
    public void send(JSONObject message) throws IOException {
        Socket s;
        synchronized (this) {
            s = socket;
        }
        if (s == null || s.isClosed()) {
            throw new IOException("not connected to " + host + ":" + port);
        }
        OutputStream out = s.getOutputStream();
        // Writing and flushing under the stream's lock keeps lines from concurrent callers from
        // interleaving.
        synchronized (out) {
            out.write((message.toString() + "\n").getBytes("UTF-8"));
            out.flush();
        }
    }

    public void close() {
        Socket s;
        synchronized (this) {
            s = socket;
            // Clearing the field first lets the reader see null, count the close as its own and
            // still call onClosed.
            socket = null;
        }
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject message;
                try {
                    message = new JSONObject(line);
                } catch (JSONException e) {
                    Logger.warn("channel %s:%d drops <%s>", host, port, line);
                    continue;
                }
                // A line with an "sn" but no waiting request is dropped rather than treated as an
                // event.
                BlockingQueue<JSONObject> answer = message.has("sn") ? waiting.get(message.optInt("sn")) : null;
                if (answer != null) {
                    answer.offer(message);
                } else if (!message.has("sn") && listener != null) {
                    listener.onEvent(message);
                }
            }
        } catch (IOException e) {
            Logger.debug("channel %s:%d closed: %s", host, port, e.getMessage());
        }
        boolean mine;
        synchronized (this) {
            // False only when open has already installed a newer socket, so a stale reader neither
            // clears it nor reports a close.
            mine = socket == s || socket == null;
            if (socket == s) {
                socket = null;
            }
        }
        try {
            s.close();
        } catch (IOException ignored) {
        }
        // Fails every request still waiting with "connection closed" instead of letting it run out
        // its timeout.
        for (BlockingQueue<JSONObject> answer : waiting.values()) {
            answer.offer(CLOSED);
        }
        if (mine && listener != null) {
            listener.onClosed();
        }
    }
}
