/*
 * Tests MenuHelper's static utilities under Robolectric. It covers deleting the cache folder with
 * nested content, deleteDir's result on an entry it cannot delete and on null, replacing a
 * fragment after the activity has stopped, and converting dp to pixels by screen density.
 */
package com.calnevia.jtv.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calnevia.jtv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MenuHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deleteCacheRemovesTheCacheFolder() throws Exception {
        File cache = context.getCacheDir();
        File sub = new File(cache, "images");
        assertTrue(sub.mkdirs());
        assertTrue(new File(sub, "logo.png").createNewFile());
        MenuHelper.deleteCache(context);
        // The cache folder itself is gone, not just emptied, including the nested folder and its
        // file.
        assertFalse(cache.exists());
    }

    @Test
    public void deleteDirStopsAtTheFirstEntryItCannotDelete() throws Exception {
        File dir = new File(context.getFilesDir(), "dir");
        assertTrue(dir.mkdirs());
        File kept = new File(dir, "kept.txt");
        assertTrue(kept.createNewFile());
        // This File lists a name that does not exist ahead of the real file, so deleting the first
        // entry fails.
        File listed = new File(dir.getPath()) {
            @Override
            public String[] list() {
                return new String[] {"vanished", "kept.txt"};
            }
        };
        assertFalse(MenuHelper.deleteDir(listed));
        // kept.txt survives, which shows deleteDir returns false at the first failed entry instead
        // of going on to the rest.
        assertTrue(kept.exists());
        assertFalse(MenuHelper.deleteDir(null));
    }

    @Test
    public void replaceFragmentAfterTheStateIsSavedStillShowsIt() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FrameLayout frame = new FrameLayout(controller.get());
        frame.setId(R.id.main_frame);
        controller.get().setContentView(frame);
        // After pause and stop the fragment manager counts its state as saved, where an ordinary
        // commit throws; replaceFragment must still add the fragment.
        controller.pause().stop();
        MenuHelper.replaceFragment(controller.get(), new Fragment(), "late", true);
        // The transaction only runs when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("late"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void convertDpToPixelsScalesByDensity() {
        // xhdpi has a density of 2, so 16 dp becomes 32 px.
        assertEquals(32f, MenuHelper.convertDpToPixels(16, context.getResources()), 0f);
    }
}
