package com.netease.iplay.retrofit.helper;

/**
 * Receives upload start and byte-progress events from ProgressRequestBody.
 */
public interface ProgressListener {
    void onStart(); // 开始回调
    void onProgress(long totalBytes, long bytesWritten, boolean done);
}
