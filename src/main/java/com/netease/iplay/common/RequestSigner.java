/*
 * Produces request signatures through the security library's SecuritySignature. Initialisation
 * runs once when the class loads, and sign retries it if it failed. sign picks one of two app keys
 * by channel name, and every failure is logged and yields an empty string.
 */
package com.netease.iplay.common;

import com.alibaba.wireless.security.jaq.JAQException;
import com.alibaba.wireless.security.jaq.SecurityInit;
import com.alibaba.wireless.security.jaq.SecuritySignature;
import com.netease.iplay.base.BaseActivity;

public class RequestSigner {

    /**
     * Stays null while initialisation keeps failing; sign retries the initialisation on every call
     * in that state.
     */
    private static SecuritySignature signature;
    static {
        initSecurity();
    }

    private static void initSecurity() {
    	try {
			SecurityInit.Initialize(MyApplication.getInstance()
					.getApplicationContext());
	        signature = new SecuritySignature(MyApplication.getInstance().getApplicationContext());
    	} catch (JAQException e) {
	  	      e.printStackTrace();
	  	      AppLog.info("Security Init failed " + e.getErrorCode());
    	}
    }

    public static String sign(String plain) {
        if (signature == null) {
            initSecurity();
        }

        if (signature != null) {
            try {
                // One specific channel name selects its own key; every other channel uses the
                // general key.
                if ("google".equals(BaseActivity.channelName)) {
                    return signature.sign(plain, "YOUR_GOOGLE_CHANNEL_APP_KEY");
                } else{
                    return signature.sign(plain, "YOUR_APP_KEY");
                }
            } catch (JAQException e) {
                e.printStackTrace();
                AppLog.info("Sign Error " + e.getErrorCode());
            }
        }

        return "";
    }
}
