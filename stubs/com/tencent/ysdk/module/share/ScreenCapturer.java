package com.tencent.ysdk.module.share;

import android.graphics.Bitmap;

/**
 * Stand-in for YSDK, Tencent's sign-in, pay, anti-addiction, share and crash SDK, which can't be had here.
 * Gives the picture of the screen that a share sends.
 */
public interface ScreenCapturer {
    Bitmap capture();
}
