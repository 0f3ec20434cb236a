package com.ixrodex.opensdk.function.unit.interfaces.media;

/**
 * Receives raw video and audio data as byte arrays, in separate calls.
 */
public interface MediaStreamListener extends MediaListener {

    /**
     * 视频数据
     * @param data
     */
    void getVideoStream(byte[] data);

    /**
     * 音频数据
     * @param audioData
     */
    void getAudioStream(byte[] audioData);
}
