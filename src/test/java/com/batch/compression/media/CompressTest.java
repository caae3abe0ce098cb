/*
 * Robolectric tests of the batch compress screens with media made in a temporary folder: short
 * noise videos and random-pixel PNGs, seeded so each run gets the same input. compress drives one
 * run through the radio choice, the start button and the refused back press. It then collects the
 * files that appeared in the output folder. The tests cover both quality options, skipped and
 * failing inputs, and the video screen's add-for-result flow.
 */
package com.batch.compression.media;

import static com.batch.compression.media.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.batch.compression.media.activity.CompressPicturesActivity;
import com.batch.compression.media.activity.CompressVideosActivity;
import com.batch.compression.media.adapter.VideoAdapter;
import com.batch.compression.media.entity.MediaModel;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class CompressTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File video(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        // Ten 64x64 frames at 10 fps filled with seeded noise, which compresses poorly, so size
        // differences show.
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 10);
        Random random = new Random(7);
        for (int i = 0; i < 10; i++) {
            Picture frame = Picture.create(64, 64, ColorSpace.RGB);
            random.nextBytes(frame.getPlaneData(0));
            encoder.encodeNativeFrame(frame);
        }
        encoder.finish();
        return file;
    }

    private String picture(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        // 256x256 seeded random ARGB pixels saved as PNG, where the quality argument has no
        // effect.
        int[] pixels = new Random(7).ints(256 * 256).toArray();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 256, 256, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static List<MediaModel> cells(Activity activity) {
        // Returns the adapter's live list, so tips written during the run are visible here.
        return ((VideoAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_compress_videos)).getAdapter()).getData();
    }

    /** Back is refused until every item is done. Gives the new outputs, oldest first. */
    private static File[] compress(Activity activity, int radio) throws Exception {
        // Names present before the run are remembered so only this run's outputs are returned.
        List<String> before = Arrays.asList(new File(App.getContext().getOutputDir()).list());
        ((RadioButton) activity.findViewById(radio)).setChecked(true);
        activity.findViewById(R.id.ib_compress_videos_start).performClick();
        // isShown false confirms that start hid both the button and the options card.
        assertFalse(activity.findViewById(R.id.ib_compress_videos_start).isShown());
        assertFalse(activity.findViewById(R.id.cv_compress_videos).isShown());
        // Pressed at once, back must be refused with the toast because work has just started.
        activity.onBackPressed();
        assertEquals("正在压缩，请稍后！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Back is retried until handleBack lets the screen finish, that is, until every item has
        // reported.
        waitFor(() -> {
            activity.onBackPressed();
            return activity.isFinishing();
        });
        File[] outputs = new File(App.getContext().getOutputDir()).listFiles((dir, name) -> !before.contains(name));
        // For pictures, a name is compress_ plus the time plus the position, so name order follows
        // input order; e.g. stamps 1000+0 and 1001+1 sort as 1000 before 1002.
        Arrays.sort(outputs);
        return outputs;
    }

    private static Activity open(Class<? extends Activity> type, String... paths) {
        return start(type, new Intent().putParcelableArrayListExtra("selectData", media(paths)));
    }

    private static File[][] bothQualities(Class<? extends Activity> type, String ext, String... inputs) throws Exception {
        // Row 0 holds the outputs of option 1 and row 1 those of option 2.
        File[][] outputs = new File[2][];
        for (int quality = 0; quality < 2; quality++) {
            Activity activity = open(type, inputs);
            outputs[quality] = compress(activity, quality == 0 ? R.id.rb_compress_videos1 : R.id.rb_compress_videos2);
            // Each input must produce one output, tipped as success, named compress_ with digits
            // and the extension, and passed to the media scanner.
            assertEquals(inputs.length, outputs[quality].length);
            for (int i = 0; i < inputs.length; i++) {
                assertEquals("压缩成功！", cells(activity).get(i).getTip());
                assertTrue(outputs[quality][i].getName().matches("compress_\\d+\\." + ext));
                assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(outputs[quality][i].getPath()));
            }
        }
        return outputs;
    }

    @Test
    public void videosCompressSmallerAtQualityOneThanTwo() throws Exception {
        File[] inputs = {video("a.mp4"), video("b.mp4")};
        File[][] outputs = bothQualities(CompressVideosActivity.class, "mp4", inputs[0].getPath(), inputs[1].getPath());
        for (int i = 0; i < 2; i++) {
            // Each output must still decode a first frame.
            assertNotNull(FrameGrab.getFrameFromFile(outputs[0][i], 0));
            assertNotNull(FrameGrab.getFrameFromFile(outputs[1][i], 0));
            // Option 1 must be strictly smaller than option 2, which must be smaller than the
            // input.
            assertTrue(outputs[0][i].length() < outputs[1][i].length() && outputs[1][i].length() < inputs[i].length());
        }
    }

    @Test
    public void picturesCompressNoLargerAtQualityOneThanTwo() throws Exception {
        File[][] outputs = bothQualities(CompressPicturesActivity.class, "jpg", picture("a.png"), picture("b.png"));
        for (int i = 0; i < 2; i++) {
            // Picture sizes are compared with <=, a weaker rule than the strict order for videos.
            assertTrue(outputs[0][i].length() <= outputs[1][i].length());
        }
    }

    @Test
    public void compressedPathsAreSkippedAndOtherFilesFail() throws Exception {
        File text = folder.newFile("note.txt");
        // A path containing compress is skipped without being read, so this file need not exist;
        // the text file must end as a failure on both screens.
        String compressed = new File(folder.getRoot(), "compress_1.mp4").getPath();
        for (Class<? extends Activity> type : List.of(CompressVideosActivity.class, CompressPicturesActivity.class)) {
            Activity activity = open(type, compressed, text.getPath());
            // Neither case may leave an output file.
            assertEquals(0, compress(activity, R.id.rb_compress_videos1).length);
            assertEquals("不能二次压缩哦~", cells(activity).get(0).getTip());
            assertEquals("压缩失败！", cells(activity).get(1).getTip());
        }
    }

    @Test
    public void addVideosPicksForResultAndReplacesTheList() {
        // Started with no selection, the screen must finish at once.
        assertTrue(start(CompressVideosActivity.class, new Intent()).isFinishing());
        Activity activity = open(CompressVideosActivity.class, "/sdcard/DCIM/a.mp4");
        activity.findViewById(R.id.top_bar_right_text).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The pick intent carries the type video, the result-callback flag and the current list.
        assertEquals("video", pick.getStringExtra("type"));
        assertTrue(pick.getBooleanExtra("isResultCallback", false));
        assertEquals(media("/sdcard/DCIM/a.mp4"), pick.getParcelableArrayListExtra("selectData"));
        ArrayList<MediaModel> picked = media("/sdcard/DCIM/b.mp4", "/sdcard/DCIM/c.mp4");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectData", picked));
        // An OK result replaces the list with the picked items rather than adding to it.
        assertEquals(picked, cells(activity));
    }
}
