/*
 * Smoke tests that build each screen through TestSupport.start and check one sign that it opened:
 * the top bar title, a visible view, or the text gathered from the window. The feedback screen
 * gets two further tests, one clicking its submit button and one its back button.
 */
package com.batch.compression.media;

import static com.batch.compression.media.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.batch.compression.media.activity.CompressPicturesActivity;
import com.batch.compression.media.activity.CompressVideosActivity;
import com.batch.compression.media.activity.FeedbackActivity;
import com.batch.compression.media.activity.PickerMediaActivity;
import com.batch.compression.media.activity.PrivacyActivity;
import com.batch.compression.media.activity.video.CropActivity;
import com.batch.compression.media.activity.video.CutterActivity;
import com.batch.compression.media.activity.video.SplicingActivity;
import com.batch.compression.media.loginAndVip.ui.LoginActivity;
import com.batch.compression.media.loginAndVip.ui.LoginMiddleActivity;
import com.batch.compression.media.loginAndVip.ui.RegisterActivity;
import com.batch.compression.media.loginAndVip.ui.VipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Starts every screen in Robolectric with the extras its caller passes: the app's start here. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void everyScreenOpensWithItsTitle() {
        // This one-item "selectData" list holding an .mp4 path is handed to the video compression,
        // picture compression and splicing screens alike.
        Intent videos = new Intent().putParcelableArrayListExtra("selectData", media("/sdcard/DCIM/a.mp4"));
        assertEquals("给点意见", title(start(FeedbackActivity.class, new Intent())));
        // The picker is started directly, with no permissions granted, and its title still reads
        // as set for the image type.
        assertEquals("选择图片", title(start(PickerMediaActivity.class, new Intent().putExtra("type", "image"))));
        assertEquals("视频压缩", title(start(CompressVideosActivity.class, videos)));
        assertEquals("图片压缩", title(start(CompressPicturesActivity.class, videos)));
        assertEquals("用户协议", title(start(PrivacyActivity.class, new Intent().putExtra("type", 1))));
        Intent buy = new Intent().putExtra("isBuy", true);
        assertTrue(start(LoginMiddleActivity.class, buy).findViewById(R.id.register).isShown());
        assertTrue(start(RegisterActivity.class, buy).findViewById(R.id.etPassword1).isShown());
        assertTrue(start(LoginActivity.class, buy).findViewById(R.id.login).isShown());
        // VipActivity, CropActivity and its subclasses set a single TextView as content, so text()
        // over the decor view yields exactly what they show.
        assertEquals("未开通VIP", text(start(VipActivity.class, new Intent()).getWindow().getDecorView()));
        Intent path = new Intent().putExtra("videoPath", "/sdcard/DCIM/a.mp4");
        // The exact match works because start adds no extras of its own, so the stub prints its
        // simple name followed by one "key: value" line.
        assertEquals("CropActivity\nvideoPath: /sdcard/DCIM/a.mp4", text(start(CropActivity.class, path).getWindow().getDecorView()));
        assertTrue(text(start(CutterActivity.class, path).getWindow().getDecorView()).contains("a.mp4"));
        // The list extra prints through ArrayList.toString, which wraps the item in brackets, so
        // only containment is checked.
        assertTrue(text(start(SplicingActivity.class, videos).getWindow().getDecorView()).contains("MediaModel(path=/sdcard/DCIM/a.mp4)"));
    }

    @Test
    public void feedbackSubmitThanksAndCloses() {
        FeedbackActivity activity = start(FeedbackActivity.class, new Intent());
        // Submit is clicked without typing anything, and the screen still thanks the user and
        // finishes.
        activity.findViewById(R.id.submitFeedback).performClick();
        assertEquals("谢谢您的宝贵意见~", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackBackCloses() {
        FeedbackActivity activity = start(FeedbackActivity.class, new Intent());
        // The back item belongs to the QMUI top bar, so its id comes from QMUI's R class, not the
        // app's.
        activity.findViewById(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
