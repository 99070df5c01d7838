/*
 * Uploads a file or stream to a file-store service and reports progress, the stored file's URL or
 * a failure through an UploadCallback. The constructor picks a dev or production server, builds
 * the per-app "file/new/" endpoint from the app id, and creates one ProgressHttpClient whose route
 * planner follows the default ProxySelector. Both upload overloads end in the stream version. It
 * wraps the stream in a ProgressInputStreamEntity and posts it with the token as the Authorization
 * header, and an anonymous JSON handler turns each library callback into a call on the caller's
 * callback.
 */
package com.netease.filepicker;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.ProxySelector;

import org.apache.http.Header;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilePickerClient {


  /**
   * 用于新建一个文件记录，并上传文件内容
   */
  private String newFileUrl;
  private String fileUrl;
  private String appId;
  private ProgressHttpClient httpClient;

  public FilePickerClient(String appId, boolean useDevServer) {
    this.appId = appId;
    String serverAddress;
    if(useDevServer)
      serverAddress = "https://filestore-dev.example:8204/";
    else
      serverAddress = "https://filestore.example/";
    // With app id "abc", the new-file endpoint is the server address followed by "abc/file/new/",
    // and fileUrl is the same without "new/".
    newFileUrl = serverAddress + this.appId + "/file/new/";
    fileUrl = serverAddress + this.appId + "/file/";

    // Swapping the route planner lets requests follow the system proxy settings; the cast requires
    // getHttpClient to return a DefaultHttpClient, otherwise it throws ClassCastException.
    httpClient = new ProgressHttpClient();
    ((DefaultHttpClient) httpClient.getHttpClient()).setRoutePlanner(new ProxySelectorRoutePlanner(
        httpClient.getHttpClient().getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
  }

  /**
   * 上传File object的内容
   */
  public void upload(Context context, String token, File file, UploadCallback callback) throws FileNotFoundException {
    // The FileInputStream is opened here, so a missing file throws FileNotFoundException before
    // any request starts; file.length supplies the total used for progress.
    upload(context, token, new FileInputStream(file), file.length(), callback);
  }


  /**
   * 上传inputStream的内容
   */
  public void upload(Context context, String token, InputStream inputStream, long fileSize, final UploadCallback callback) {

    /* 初始化header token */
    Header[] headers = new Header[1];
    // The token is sent as the Authorization value exactly as given, with no scheme prefix added.
    headers[0] = new BasicHeader("Authorization", token);


    /* 初始化要上传的entity */
    ProgressInputStreamEntity entity = new ProgressInputStreamEntity(inputStream, (int)fileSize);

    /* 发起上传*/
    httpClient.uploadWithProgress(context,newFileUrl, headers, entity, null, new JsonHttpResponseHandler() {

      @Override
      public void onProgress(int bytesWritten, int totalSize) {
        callback.onProgress(bytesWritten,totalSize);
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
          // A response without "url" throws JSONException and is routed to the string onFailure
          // with status 500, so the caller sees a single failure path; a non-string url throws
          // ClassCastException instead.
          String url = (String) response.get("url");
          callback.onSuccess(statusCode, url);
        } catch (JSONException e) {
          Log.d("FilePickerClient",response.toString());
          onFailure(500, headers, "\u93c3\u72b3\u7876\u7459\uff46\u703d\u93c8\u5d85\u59df\u9363\u3128\u7e51\u9365\u70b5\u6b91json" ,e);
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        callback.onFailure(statusCode, responseString);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) {
        // A missing error body reaches the callback as null rather than the text "null".
        callback.onFailure(statusCode, errorResponse == null ? null : errorResponse.toString());
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        callback.onFailure(statusCode, errorResponse == null ? null : errorResponse.toString());
      }
    });
  }

}
