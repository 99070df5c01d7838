// Stand-in for ShareSDK's WechatHandlerActivity (cn.sharesdk.wechat.utils): the activity WeChat
// starts with a request. An intent whose int extra "_wxapi_command_type" is 3 (get message) or 4
// (show message, its string extra "_wxappextendobject_extInfo" as app data) is passed to the
// callbacks; then the activity closes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXMediaMessage msg = new WXMediaMessage();
        WXAppExtendObject obj = new WXAppExtendObject();
        obj.extInfo = getIntent().getStringExtra("_wxappextendobject_extInfo");
        msg.mediaObject = obj;
        int type = getIntent().getIntExtra("_wxapi_command_type", 0);
        if (type == 3) {
            onGetMessageFromWXReq(msg);
        } else if (type == 4) {
            onShowMessageFromWXReq(msg);
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
