/*
 * Uploads one image in two steps. doInBackground builds an upload policy and requests a token from
 * the server. onPostExecute then runs on the main thread and hands that token and the file to
 * FilePickerClient. The callback from the constructor gets the upload result, or a failure code
 * when the token request fails; when the file is missing, nothing is reported.
 */
package com.netease.iplay.task;

import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.Gson;
import com.netease.filepicker.FilePickerClient;
import com.netease.filepicker.UploadCallback;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.common.MyApplication;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.entity.PolicyEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;

/**
 * 上传单张图片
 */
public class ImageUploadTask extends AsyncTask<String, Void, ApiResult> {
    private String tag = "UploadImgTask";
    private UploadCallback callback;
    private String path;
    // 上传单张图片
    public ImageUploadTask(String path,UploadCallback callback) {
        this.path= path;
        this.callback = callback;
    }
    @Override
    protected ApiResult doInBackground(String... params) {
        // The execute arguments are ignored; the file path comes from the constructor.
        return fetchPolicy(params);
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        onPolicyResult(result);
    }

    protected ApiResult fetchPolicy(String... params) {
        return requestPolicy(path);
    }

    protected void onPolicyResult(ApiResult result){
        super.onPostExecute(result);
        // 文件不存在时没有请求结果
        if (result == null) {
            return;
        }
        switch (result.code) {
            case 0:
                // On code 0 the info is cast to String and used as the upload token.
                String token = (String) result.info;
                uploadFile(path, token);
                break;
            default:
                // Failures pass only the result code; the second argument is always null here.
                callback.onFailure(result.code, null);
                break;
        }
    }

    protected  ApiResult requestPolicy(String originalPath){
        File image = new File(originalPath);
        if (image == null || !image.exists()) {
            return null;
        }

        // The timestamp set below is in epoch seconds and lies 1000 seconds ahead, e.g. a clock of
        // 5,000,000 ms gives 5,000 + 1,000 = 6,000.
        PolicyEntity entity = new PolicyEntity();
        //设置请求过期时间
        entity.setTimestamp(System.currentTimeMillis() / 1000 + 1000);
        //设置请求方法
        entity.setMethod("POST");
        //设置请求地址
        entity.setUrl("http://files.example/iplay/file/new/");
        //设置上传文件大小限制
        entity.addFsizeLimit(0);
        // Together with the 0 above, this adds the two size limits 0 and 104,857,600 bytes (100 ×
        // 1024 × 1024).
        entity.addFsizeLimit(100 * 1024 * 1024);
        //设置上传文件类型限制
        entity.addMimeLimit("image/jpeg");
        entity.addMimeLimit("image/png");
        entity.addMimeLimit("image/gif");
        entity.addMimeLimit("image/bmp");

        Gson g = new Gson();

        // The policy JSON is Base64-encoded on one line (NO_WRAP) and then URL-encoded, so
        // characters such as +, / and = survive as a query parameter.
        String encodedPolicy = URLEncoder.encode(android.util.Base64.encodeToString(g.toJson(entity).getBytes(), android.util.Base64.NO_WRAP));

        //调用业务接口获取上传token信息
        return Requests.policy_token.executeGet(
                new String[]{"encodedPolicy", encodedPolicy});
    }

    protected void uploadFile(String filePath, String token) {
        File file = new File(filePath);
        if (file == null || !file.exists()) {
            return;
        }

        // The upload runs with the application context. A FileNotFoundException is only printed,
        // so the callback gets no result in that case.
        FilePickerClient client = new FilePickerClient("iplay",false);
        try {

            //调用sdk上传文件。token为获取的上传token信息，callback为上传结果的回调函数
            client.upload(MyApplication.getInstance().getApplicationContext(),token, file, callback);
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        }
    }
}
