package com.netease.filepicker;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.k;
import com.loopj.android.http.l;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class ProgressHttpClient extends AsyncHttpClient {

  /**
   * 上传文件，entity是对应的上传文件数据，handler是上传进度监听
   */
  public k uploadWithProgress(Context context, String url, Header[] headers,
      ProgressInputStreamEntity entity, String contentType, final l handler) {
    entity.setProgressHandler(handler);
    return a(context, url, headers, (HttpEntity) entity, contentType, handler);
  }
}
