package com.netease.iplay.util;

import static org.junit.Assert.assertEquals;

import com.netease.loginapi.util.AesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncodeUtilsTest {

    @Test
    public void encryptsAsTheLoginServiceDoesAndDecryptsBack() throws Exception {
        String key = "00112233445566778899AABBCCDDEEFF";
        String encoded = EncodeUtils.encode(EncodeUtils.encrypt("token=abc".getBytes("utf-8"), EncodeUtils.decode(key)));
        assertEquals(AesUtil.encrypt("token=abc", key), encoded);
        assertEquals("token=abc", new String(EncodeUtils.decrypt(EncodeUtils.decode(encoded), EncodeUtils.decode(key)), "utf-8"));
    }
}
