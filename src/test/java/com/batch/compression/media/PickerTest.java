/*
 * Robolectric tests of the media picker screen. Each test first grants storage access and inserts
 * rows into the MediaStore through grantWith, then has a host activity call one of
 * PickerMediaActivity.Launcher's entry points. The test builds the picker from the intent the host
 * queued and waits until the list fills or the empty view shows. Taps go through the
 * RecyclerView's view holders, and the assertions read toasts, the counter and button texts, and
 * the next started screen or the result returned to the host.
 */
package com.batch.compression.media;

import static com.batch.compression.media.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.batch.compression.media.activity.CompressPicturesActivity;
import com.batch.compression.media.activity.CompressVideosActivity;
import com.batch.compression.media.activity.FeedbackActivity;
import com.batch.compression.media.activity.PickerMediaActivity;
import com.batch.compression.media.activity.video.CropActivity;
import com.batch.compression.media.activity.video.CutterActivity;
import com.batch.compression.media.activity.video.SplicingActivity;
import com.batch.compression.media.entity.MediaModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    /** Grants storage and puts n files into the MediaStore. */
    private static String[] grantWith(Uri uri, int n) {
        // Permissions are granted on the application before any insert, so a picker built
        // afterwards finds them held; with n of 0 this only grants, which is how the empty-list
        // case is set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String[] paths = new String[n];
        for (int i = 0; i < n; i++) {
            ContentValues values = new ContentValues();
            // The Uri is compared by reference, so only the IMAGES constant itself gives a .jpg
            // name and any other Uri gives .mp4.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "m" + i + (uri == IMAGES ? ".jpg" : ".mp4"));
            // The DATA column of the newly inserted row is read back, so callers get the file path
            // the MediaStore assigned and can compare it with what the picker returns.
            try (Cursor row = resolver.query(resolver.insert(uri, values), new String[]{MediaStore.MediaColumns.DATA}, null, null)) {
                row.moveToFirst();
                paths[i] = row.getString(0);
            }
        }
        return paths;
    }

    private static PickerMediaActivity open(ComponentActivity host, Consumer<ComponentActivity> launch) throws Exception {
        launch.accept(host);
        // The host's shadow hands out started intents in order, so each call takes the one its own
        // launch just queued, even when one host is reused.
        Intent intent = shadowOf(host).getNextStartedActivity();
        PickerMediaActivity picker = Robolectric.buildActivity(PickerMediaActivity.class, intent).setup().get();
        // Loading may finish after setup, so this polls until either the list has items or the
        // empty view iv_picker_media shows, and fails through waitFor after 30 s.
        waitFor(() -> cells(picker).getAdapter().getItemCount() > 0 || picker.findViewById(R.id.iv_picker_media).isShown());
        return picker;
    }

    private static RecyclerView cells(PickerMediaActivity picker) {
        return picker.findViewById(R.id.recycler_picker_media);
    }

    private static void tap(PickerMediaActivity picker, int... positions) {
        for (int position : positions) {
            // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
            // every tapped position must already be on screen.
            cells(picker).findViewHolderForAdapterPosition(position).itemView.performClick();
        }
    }

    private static String shown(PickerMediaActivity picker, int id) {
        return ((TextView) picker.findViewById(id)).getText().toString();
    }

    @Test
    public void listsWhenGrantedAndFailsWhenDenied() throws Exception {
        FeedbackActivity host = start(FeedbackActivity.class, new Intent());
        PickerMediaActivity.Launcher.launchDefault(host, 1, "image");
        PickerMediaActivity denied = Robolectric.buildActivity(PickerMediaActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        // The picker's own permission request is answered directly with -1, which is
        // PackageManager.PERMISSION_DENIED, for both entries; idling then lets the toast be
        // posted.
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("访问相册失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, cells(denied).getAdapter().getItemCount());

        grantWith(VIDEOS, 0);
        assertTrue(open(host, a -> PickerMediaActivity.Launcher.launchDefault(a, 1, "video")).findViewById(R.id.iv_picker_media).isShown());
        grantWith(IMAGES, 2);
        PickerMediaActivity picker = open(host, a -> PickerMediaActivity.Launcher.launchDefault(a, 1, "image"));
        assertEquals("选择图片", title(picker));
        assertEquals(2, cells(picker).getChildCount());
        assertFalse(picker.findViewById(R.id.iv_picker_media).isShown());
    }

    @Test
    public void tapsCountBetweenTheFixedMinAndMax() throws Exception {
        grantWith(VIDEOS, 4);
        PickerMediaActivity picker = open(start(FeedbackActivity.class, new Intent()),
                a -> PickerMediaActivity.Launcher.launchFixedCount(a, 2, 3, "video"));
        // Trace with four videos: with nothing picked the prompt shows and the button is disabled;
        // one tap gives count 1 and enables it; done with two picked gives the minimum toast and
        // keeps the picker open; a fourth pick is refused with the maximum toast, leaving 3;
        // tapping row 0 again unpicks it, giving 2.
        assertEquals("请选择", shown(picker, R.id.tv_picker_picture_sure));
        assertFalse(picker.findViewById(R.id.tv_picker_picture_sure).isEnabled());
        tap(picker, 0);
        assertEquals("1", shown(picker, R.id.tv_picker_picture_count));
        assertEquals("已完成", shown(picker, R.id.tv_picker_picture_sure));
        assertTrue(picker.findViewById(R.id.tv_picker_picture_sure).isEnabled());
        tap(picker, 1);
        picker.findViewById(R.id.tv_picker_picture_sure).performClick();
        assertEquals("最少3个视频！", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        tap(picker, 2, 3);
        assertEquals("最多3个视频！", ShadowToast.getTextOfLatestToast());
        assertEquals("3", shown(picker, R.id.tv_picker_picture_count));
        tap(picker, 0);
        assertEquals("2", shown(picker, R.id.tv_picker_picture_count));
    }

    @Test
    public void resultModeHandsBackThePickedWithThePreselected() throws Exception {
        String[] images = grantWith(IMAGES, 2);
        ArrayList<ArrayList<MediaModel>> results = new ArrayList<>();
        ActivityController<FeedbackActivity> host = Robolectric.buildActivity(FeedbackActivity.class).create();
        PickerMediaActivity.Launcher.launchForResult(host.get(), "image", media(images[0]), results::add);
        host.start().resume();
        Intent intent = shadowOf(host.get()).getNextStartedActivityForResult().intent;
        PickerMediaActivity picker = Robolectric.buildActivity(PickerMediaActivity.class, intent).setup().get();
        waitFor(() -> cells(picker).getChildCount() == 2);
        // The count starts at 1 from the preselected image alone, and that row's background colour
        // differs from the other row's.
        assertEquals("1", shown(picker, R.id.tv_picker_picture_count));
        assertNotEquals(((ColorDrawable) cells(picker).getChildAt(0).getBackground()).getColor(),
                ((ColorDrawable) cells(picker).getChildAt(1).getBackground()).getColor());
        // Row order is not fixed, so the test taps the row whose text does not start with m0, the
        // first image's name, which leaves both images picked.
        tap(picker, ((TextView) cells(picker).getChildAt(0)).getText().toString().startsWith("m0") ? 1 : 0);
        picker.findViewById(R.id.tv_picker_picture_sure).performClick();
        // Robolectric does not deliver activity results by itself, so the picker's result code and
        // intent are passed to the host by hand, and idling lets the results callback run.
        shadowOf(host.get()).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The expected order is the preselected image first, then the one picked here.
        assertEquals(media(images), results.get(0));
    }

    @Test
    public void doneOpensTheScreenForTheFlag() throws Exception {
        String video = grantWith(VIDEOS, 1)[0];
        // Indexed by flag minus one: flag 1 leads to picture compression, 2 to video compression,
        // 3 to crop, 4 to splicing and 5 to cutter.
        Class<?>[] screens = {CompressPicturesActivity.class, CompressVideosActivity.class, CropActivity.class,
                SplicingActivity.class, CutterActivity.class};
        FeedbackActivity host = start(FeedbackActivity.class, new Intent());
        for (int flag = 1; flag <= 5; flag++) {
            int f = flag;
            PickerMediaActivity picker = open(host, a -> PickerMediaActivity.Launcher.launchSingle(a, f, "video"));
            tap(picker, 0);
            picker.findViewById(R.id.tv_picker_picture_sure).performClick();
            Intent next = shadowOf(picker).getNextStartedActivity();
            assertEquals(screens[flag - 1].getName(), next.getComponent().getClassName());
            // Crop and cutter, flags 3 and 5, receive the single path as a "videoPath" string; the
            // others receive it inside a "selectData" list of MediaModel.
            assertEquals(video, flag == 3 || flag == 5 ? next.getStringExtra("videoPath")
                    : next.<MediaModel>getParcelableArrayListExtra("selectData").get(0).getPath());
            assertTrue(picker.isFinishing());
        }
    }
}
