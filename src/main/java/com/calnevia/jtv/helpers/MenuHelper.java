/*
 * Static UI and storage utilities: fragment swaps in R.id.main_frame that are pushed on the back
 * stack under their tag, recursive deletion of the app cache directory, and dp-to-pixel conversion
 * from the display metrics.
 */
package com.calnevia.jtv.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.calnevia.jtv.R;

import java.io.File;

public class MenuHelper {
    /**
     * Only static methods, so instances are blocked.
     */
    private MenuHelper(){}

    /**
     * Plain commit, so calling this after the activity has saved its state throws.
     */
    public static void replaceFragment(FragmentActivity fragmentActivity, Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_frame, fragment, tag);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();
    }

    public static void replaceFragment(FragmentActivity fragmentActivity, Fragment fragment, String tag, boolean substitute) {
        // Uses the default left_to_right / center_to_right animations for the forward transition.
        replaceFragment(fragmentActivity, fragment, tag, substitute,
                R.anim.left_to_right, R.anim.center_to_right);
    }

    public static void replaceFragment(FragmentActivity fragmentActivity, Fragment fragment, String tag, boolean substitute, int anim_in, int anim_out) {

        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        if (substitute) {
            // Enter/exit use the given animations, and popping the back stack uses the fixed
            // slide-in/slide-out pair. With substitute false, no custom animation is set.
            fragmentTransaction.setCustomAnimations(anim_in, anim_out, R.anim.slide_in_left, R.anim.slide_out_right);
        }

        fragmentTransaction.replace(R.id.main_frame, fragment, tag);
        fragmentTransaction.addToBackStack(tag);

        try {
            // commit throws IllegalStateException once the activity state is saved, and a
            // transaction can be committed only once, so that case allows state loss from the
            // start; the change may then be lost on restore. Any further error is swallowed.
            if (fragmentActivity.getSupportFragmentManager().isStateSaved()) {
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                fragmentTransaction.commit();
            }
        } catch (IllegalStateException e) {
            try {
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Removes the cache directory itself along with its contents. Any exception is printed, not
     * thrown.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete fails on a
     * non-empty directory. The first failure returns false and leaves the remaining entries in
     * place. Null or non-existent paths return false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    public static float convertDpToPixels(float dp, Resources resources) {
        // Multiplies by the display density, so 16 dp on a density of 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
