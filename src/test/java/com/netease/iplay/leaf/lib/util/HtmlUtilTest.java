package com.netease.iplay.leaf.lib.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlUtilTest {

    @Test
    public void decodesFiveDigitEntitiesOfServerErrors() {
        // Requests shows a forum error after this decoding: "&#30331;&#24405;" is the word "login"
        assertEquals("\u767b\u5f55 failed", HtmlUtil.decodeEntities("&#30331;&#24405; failed"));
        assertEquals("A65B", HtmlUtil.decodeEntities("A&#65;B"));
    }
}
