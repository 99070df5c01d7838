/*
 * Checks that JsonUtil.toBean sends a field marked @ConvertWith through its converter. The JSON
 * value is read as the converter's target type, and the converted result is stored in the field: 1
 * becomes true and 0 becomes false.
 */
package com.netease.iplay.leaf.lib.util;

import static org.junit.Assert.assertEquals;

import com.netease.iplay.leaf.lib.util.convert.ConvertWith;
import com.netease.iplay.leaf.lib.util.convert.Converter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    public static class Bean {
        /**
         * The field is a boolean while the JSON holds a number, so storing it depends on the
         * converter.
         */
        @ConvertWith(Flag.class)
        public boolean open;
    }

    /** Reads the JSON value as an int and keeps whether it is 1. */
    public static class Flag implements Converter<Integer, Boolean> {
        public Class<Integer> getTargetType() {
            return Integer.class;
        }

        public Boolean convert(Integer value) {
            return value == 1;
        }
    }

    @Test
    public void readsAFieldAsTheConvertersTypeAndStoresTheConvertedValue() throws Exception {
        assertEquals(true, JsonUtil.toBean(new JSONObject("{\"open\":1}"), Bean.class).open);
        assertEquals(false, JsonUtil.toBean(new JSONObject("{\"open\":0}"), Bean.class).open);
    }
}
