// Stands in for xUtils' BitmapLoadFrom (com.lidroid.xutils.bitmap.callback): where a loaded image
// came from.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    DISK_CACHE, URI
}
