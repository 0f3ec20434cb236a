/*
 * Hands out request sequence numbers from one shared atomic counter through a process-wide
 * singleton.
 */
package com.galdarix.uhome.base.util;

import java.util.concurrent.atomic.AtomicInteger;

/** Sequence numbers of requests, 1 and up, wrapping before Integer.MAX_VALUE. */
public class SeqGenerator {

    private static final SeqGenerator INSTANCE = new SeqGenerator();

    private final AtomicInteger seq = new AtomicInteger();

    public static SeqGenerator getInstance() {
        return INSTANCE;
    }

    public int nextSeq() {
        int next = seq.incrementAndGet();
        // Once next reaches Integer.MAX_VALUE - 1, that value is still returned and the counter
        // resets, so the following call yields 1.
        if (next >= Integer.MAX_VALUE - 1) {
            seq.set(0);
        }
        return next;
    }
}
