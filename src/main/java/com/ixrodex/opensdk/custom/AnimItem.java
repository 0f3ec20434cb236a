package com.ixrodex.opensdk.custom;

/**
 * One frame of a SurfaceAnimView animation: an asset path and how long it shows, in ms.
 */
public class AnimItem {
    private String iconUrl;
    private long duration;

    public AnimItem(String iconUrl, long duration) {
        this.iconUrl = iconUrl;
        this.duration = duration;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public long getDuration() {
        return duration;
    }
}
