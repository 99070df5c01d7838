/*
 * Holds one thumbnail's upload state: status code, progress, displayed bitmap and the attach tag
 * set after a successful upload.
 */
package com.netease.iplay.forum.publish;

import android.graphics.Bitmap;

public class UploadImageItem {
        int status = 0;
        float progress;
        Bitmap bitmap;
        String attachTag;

        @Override
        public boolean equals(Object o) {
            boolean equals = false;
            if (o != null && o instanceof UploadImageItem) {
                UploadImageItem other = (UploadImageItem) o;
                // Two items are equal when their attach tags match, null included, and they hold
                // the very same Bitmap instance.
                equals = equalsSafe(attachTag, other.attachTag) && bitmap == other.bitmap;
            }
            return equals;
        }

        private boolean equalsSafe(String s1, String s2) {
            // Two nulls compare equal, while one null against a non-null string does not.
            return s1 != null && s2 != null ? s1.equals(s2) : s1 == s2;
        }

        @Override
        public int hashCode() {
            return (String.valueOf(attachTag.hashCode()) + String.valueOf(bitmap.hashCode())).hashCode();
        }
    }
