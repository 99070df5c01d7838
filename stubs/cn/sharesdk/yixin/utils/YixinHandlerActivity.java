// Stand-in for ShareSDK's YixinHandlerActivity (cn.sharesdk.yixin.utils): the activity Yixin starts
// with a message; it passes the message to onReceiveMessageFromYX and closes.
package cn.sharesdk.yixin.utils;

import android.app.Activity;
import android.os.Bundle;

public class YixinHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onReceiveMessageFromYX(new YXMessage());
        finish();
    }

    public void onReceiveMessageFromYX(YXMessage message) {
    }
}
