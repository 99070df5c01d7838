package com.netease.filepicker;

/**
 * Progress and outcome of an upload; override what is needed.
 */
public abstract class UploadCallback {

  public void onProgress(int bytesWritten, int totalSize) {
  }

  /**
   * url is where the uploaded file can be fetched.
   */
  public void onSuccess(int statusCode, String url) {
  }

  public void onFailure(int statusCode, String responseString) {
  }
}
