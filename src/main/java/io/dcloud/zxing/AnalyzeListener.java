/*
 * Callback a scan screen uses to hand decoded text, or a failure, to whoever started the scan.
 */
package io.dcloud.zxing;

/**
 * 扫码结果回调接口
 */
public interface AnalyzeListener {
    void onAnalyzeSuccess(String data);

    void onAnalyzeFailed();
}
