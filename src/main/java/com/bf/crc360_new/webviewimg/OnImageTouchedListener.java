/*
 * A callback with no arguments, run when an image is touched.
 */
package com.bf.crc360_new.webviewimg;

public interface OnImageTouchedListener {
        void onImageTouched();
    }
