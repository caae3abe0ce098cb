package com.batch.compression.media;

import static com.batch.compression.media.TestSupport.media;
import static com.batch.compression.media.TestSupport.start;
import static com.batch.compression.media.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import java.nio.file.Files;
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

    private File picture(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        int[] pixels = new Random(7).ints(256 * 256).toArray();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 256, 256, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static List<MediaModel> cells(Activity activity) {
        return ((VideoAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_compress_videos)).getAdapter()).getData();
    }

    /** Starts a run with the quality radio given; back is refused until every item is done. Gives the new outputs, oldest first. */
    private static File[] compress(Activity activity, int radio) throws Exception {
        List<String> before = Arrays.asList(new File(App.getContext().getOutputDir()).list());
        ((RadioButton) activity.findViewById(radio)).setChecked(true);
        activity.findViewById(R.id.ib_compress_videos_start).performClick();
        assertFalse(activity.findViewById(R.id.ib_compress_videos_start).isShown());
        assertFalse(activity.findViewById(R.id.cv_compress_videos).isShown());
        activity.onBackPressed();
        assertEquals("正在压缩，请稍后！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        waitFor(() -> {
            activity.onBackPressed();
            return activity.isFinishing();
        });
        return new File(App.getContext().getOutputDir()).listFiles((dir, name) -> !before.contains(name));
    }

    private static Activity open(Class<? extends Activity> type, String... paths) {
        return start(type, new Intent().putParcelableArrayListExtra("selectData", media(paths)));
    }

    @Test
    public void videosCompressSmallerAtQualityOneThanTwo() throws Exception {
        String[] inputs = {video("a.mp4").getPath(), video("b.mp4").getPath()};
        long[][] sizes = new long[2][];
        for (int quality = 0; quality < 2; quality++) {
            Activity activity = open(CompressVideosActivity.class, inputs);
            File[] outputs = compress(activity, quality == 0 ? R.id.rb_compress_videos1 : R.id.rb_compress_videos2);
            assertEquals(2, outputs.length);
            sizes[quality] = new long[2];
            for (int i = 0; i < 2; i++) {
                assertEquals("压缩成功！", cells(activity).get(i).getTip());
                assertTrue(outputs[i].getName().matches("compress_\\d+\\.mp4"));
                assertNotNull(FrameGrab.getFrameFromFile(outputs[i], 0));
                assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(outputs[i].getPath()));
                sizes[quality][i] = outputs[i].length();
                assertTrue(sizes[quality][i] < new File(inputs[i]).length());
            }
        }
        assertTrue(sizes[0][0] < sizes[1][0] && sizes[0][1] < sizes[1][1]);
    }

    @Test
    public void picturesCompressNoLargerAtQualityOneThanTwo() throws Exception {
        String[] inputs = {picture("a.png").getPath(), picture("b.png").getPath()};
        long[] total = new long[2];
        for (int quality = 0; quality < 2; quality++) {
            Activity activity = open(CompressPicturesActivity.class, inputs);
            File[] outputs = compress(activity, quality == 0 ? R.id.rb_compress_videos1 : R.id.rb_compress_videos2);
            assertEquals(2, outputs.length);
            for (int i = 0; i < 2; i++) {
                assertEquals("压缩成功！", cells(activity).get(i).getTip());
                assertTrue(outputs[i].getName().matches("compress_\\d+\\.jpg"));
                assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(outputs[i].getPath()));
                total[quality] += outputs[i].length();
            }
        }
        assertTrue(total[0] <= total[1]);
    }

    @Test
    public void compressedPathsAreSkippedAndOtherFilesFail() throws Exception {
        File text = folder.newFile("note.txt");
        Files.writeString(text.toPath(), "not media");
        String compressed = new File(folder.getRoot(), "compress_1.mp4").getPath();
        for (Class<? extends Activity> type : List.of(CompressVideosActivity.class, CompressPicturesActivity.class)) {
            Activity activity = open(type, compressed, text.getPath());
            assertEquals(0, compress(activity, R.id.rb_compress_videos1).length);
            assertEquals("不能二次压缩哦~", cells(activity).get(0).getTip());
            assertEquals("压缩失败！", cells(activity).get(1).getTip());
        }
    }

    @Test
    public void addVideosPicksForResultAndReplacesTheList() {
        assertTrue(start(CompressVideosActivity.class, new Intent()).isFinishing());
        Activity activity = open(CompressVideosActivity.class, "/sdcard/DCIM/a.mp4");
        activity.findViewById(R.id.top_bar_right_text).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("video", pick.getStringExtra("type"));
        assertTrue(pick.getBooleanExtra("isResultCallback", false));
        assertEquals(media("/sdcard/DCIM/a.mp4"), pick.getParcelableArrayListExtra("selectData"));
        ArrayList<MediaModel> picked = media("/sdcard/DCIM/b.mp4", "/sdcard/DCIM/c.mp4");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectData", picked));
        assertEquals(picked, cells(activity));
    }
}
