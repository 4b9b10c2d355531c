/*
 * Looks up the launcher activity through the package manager instead of naming it, runs it until
 * it finishes, then builds MainActivity from the intent the splash started. It then waits until
 * the pager's current tab has a fragment whose list shows rows, and prints the server base, every
 * tab title and each visible row. shownList is called again on every poll because the fragment and
 * its view only appear as the looper runs.
 */
package com.calnevia.jtv;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calnevia.jtv.fragments.StationsListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine (the README's start command): the station server stand-in, then the
 * manifest's launcher activity, followed to the main screen, whose tabs and shown stations it prints.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Rule
    public StationServerRule station = new StationServerRule();

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        StationServerRule.waitUntil(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Building MainActivity from the splash's own intent carries over whatever extras the
        // splash put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        ViewPager pager = main.findViewById(R.id.view_pager);
        // All three checks are needed because the adapter, the tab fragment's view and the list's
        // rows each appear at a different point while the looper is driven.
        StationServerRule.waitUntil(() -> pager.getAdapter() != null && shownList(main, pager) != null
                && shownList(main, pager).getChildCount() > 0);
        System.out.println("Station server: " + station.base);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // The current tab is wrapped in brackets and the others are padded with spaces, so the
            // titles line up.
            System.out.println((i == pager.getCurrentItem() ? "[" : " ") + pager.getAdapter().getPageTitle(i)
                    + (i == pager.getCurrentItem() ? "]" : " "));
        }
        RecyclerView list = shownList(main, pager);
        // getChildCount counts only the rows the RecyclerView has laid out, not all of the
        // adapter's items, so only on-screen stations are printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.stationTextView)).getText()
                    + " - " + ((TextView) list.getChildAt(i).findViewById(R.id.descriptionTextView)).getText());
        }
    }

    private static RecyclerView shownList(MainActivity main, ViewPager pager) {
        // The tag "android:switcher:<pager id>:<position>" is the one FragmentPagerAdapter gives
        // the fragment it creates for each page.
        StationsListFragment tab = (StationsListFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + pager.getCurrentItem());
        // Null while the fragment is not added or its view not yet created, which lets the caller
        // keep polling.
        return tab == null || tab.getView() == null ? null : tab.getView().findViewById(R.id.stations_recycler_view);
    }
}
