/*
 * Helpers shared by the Robolectric tests: they start an activity from a bare Intent, build
 * MediaModel lists, read the top bar title, poll the main looper until a condition holds, and
 * collect a view tree's text.
 */
package com.batch.compression.media;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.batch.compression.media.entity.MediaModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

public class TestSupport {

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass fills in the component, so callers can pass a bare Intent carrying only extras.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    public static ArrayList<MediaModel> media(String... paths) {
        ArrayList<MediaModel> list = new ArrayList<>();
        for (String path : paths) {
            list.add(new MediaModel(path));
        }
        return list;
    }

    public static String title(Activity activity) {
        return String.valueOf(((QMUITopBarLayout) activity.findViewById(R.id.topBar)).getTopBar().getTitle());
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This polls every 20 ms for up to 30 s, idling the main looper on each pass so that work
        // posted from other threads gets run.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * This walks the tree depth first and joins the texts with no separator; a TextView returns
     * its own text, and any other view that is not a ViewGroup yields an empty string.
     */
    public static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
