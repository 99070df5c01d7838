// Stand-in for the JAQ security SDK's SecuritySignature (com.alibaba.wireless.security.jaq): its
// keys can't be had, so sign(input, appKey) gives the lower-case hex SHA-256 of appKey + input.
package com.alibaba.wireless.security.jaq;

import android.content.Context;

import java.math.BigInteger;
import java.security.MessageDigest;

public class SecuritySignature {

    public SecuritySignature(Context context) {
    }

    public String sign(String input, String appKey) throws JAQException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((appKey + input).getBytes("UTF-8"));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new JAQException(1, e);
        }
    }
}
