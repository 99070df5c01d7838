/*
 * Adds one upload helper to the async HTTP client: it first makes the response handler the
 * entity's progress listener, then posts the entity, so one handler receives both write progress
 * and the final response.
 */
package com.netease.filepicker;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class ProgressHttpClient extends AsyncHttpClient {

  /**
   * 上传文件，entity是对应的上传文件数据，handler是上传进度监听
   */
  public RequestHandle uploadWithProgress(Context context, String url, Header[] headers,
      ProgressInputStreamEntity entity, String contentType, final ResponseHandlerInterface handler) {
    entity.setProgressHandler(handler);
    return post(context, url, headers, (HttpEntity) entity, contentType, handler);
  }
}
