// Stands in for xUtils' BitmapUtils (com.lidroid.xutils) under the obfuscated name SettingActivity
// uses for it: clearing its memory cache and its disk cache. The work is in BitmapUtils.
package com.lidroid.xutils;

public abstract class a_2 {

    /** Clears the memory cache. */
    public abstract void a();

    /** Clears the disk cache. */
    public abstract void b();
}
