// Stand-in for ShareSDK's YXMessage (cn.sharesdk.yixin.utils): a message from Yixin.
package cn.sharesdk.yixin.utils;

public class YXMessage {
}
