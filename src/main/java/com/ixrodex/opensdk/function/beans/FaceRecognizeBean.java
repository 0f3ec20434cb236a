package com.ixrodex.opensdk.function.beans;

/**
 * One face of the recognition result that the main service broadcasts (com.hfis.message.result,
 * extra "data": a JSON array of these).
 */
public class FaceRecognizeBean {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
