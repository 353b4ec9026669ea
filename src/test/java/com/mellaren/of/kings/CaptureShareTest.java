/*
 * Tests the screen capturer and share callback that the game registers with YSDK, read back by
 * reflection from YSDKApi's static field and ShareApi's instance field.
 */
package com.mellaren.of.kings;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.share.ScreenCapturer;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 14 and 15: what initSdk registers for screen capture and share results. */
@RunWith(RobolectricTestRunner.class)
public class CaptureShareTest {
    @Test
    public void theCapturerReturnsTheWindowBelowTheStatusBar() throws Exception {
        COK cok = Game.launchAgreed();
        ScreenCapturer capturer = ReflectionHelpers.getStaticField(YSDKApi.class, "screenCapturer");
        Bitmap shot = capturer.capture();
        Rect frame = new Rect();
        cok.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        DisplayMetrics metrics = cok.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, shot.getWidth());
        // The shot spans the full screen width and the height below the visible frame's top; for a
        // 1920 pixel screen whose frame starts at 48, that is 1872.
        assertEquals(metrics.heightPixels - frame.top, shot.getHeight());
    }

    @Test
    public void theShareCallbackLogsEachResult() throws Exception {
        Game.launchAgreed();
        ShareCallBack callBack = ReflectionHelpers.getField(ShareApi.getInstance(), "callBack");
        ShareRet ret = new ShareRet();
        ret.shareType = ShareRet.ShareType.WXTimeline;
        ret.retCode = -2;
        ret.retMsg = "denied";
        ret.extInfo = "invite";
        // The same result is passed to each callback method, so the logged messages differ only in
        // wording and in the fields each includes; only the error message adds retCode and retMsg.
        callBack.onSuccess(ret);
        callBack.onError(ret);
        callBack.onCancel(ret);
        assertEquals("[分享成功！  分享路径：WXTimeline 透传信息：invite, 分享失败  分享路径：WXTimeline 错误码：-2 错误信息：denied 透传信息：invite, "
                + "分享用户取消！  分享路径：WXTimeline 透传信息：invite]", Game.logs("Share").toString());
    }
}
