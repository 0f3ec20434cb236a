/*
 * Empty marker interface that the media callback interfaces extend.
 */
package com.ixrodex.opensdk.function.unit.interfaces.media;

public interface MediaListener {
}
