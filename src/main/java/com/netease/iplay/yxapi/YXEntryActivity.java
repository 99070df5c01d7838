/*
 * Receives messages through the ShareSDK handler activity it extends, and ignores each one.
 */
package com.netease.iplay.yxapi;

import cn.sharesdk.yixin.utils.YXMessage;
import cn.sharesdk.yixin.utils.YixinHandlerActivity;

public class YXEntryActivity extends YixinHandlerActivity {

    @Override
    public void onReceiveMessageFromYX(YXMessage message) {
    }

}
