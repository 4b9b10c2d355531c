/*
 * Drives MainActivity under Robolectric against the local station server that StationServerRule
 * provides, pressing real views and checking lists, toasts, started intents and the fragment in
 * main_frame. start() keeps the activity; tab() switches the pager and waits until a list shows a
 * given number of rows, and view(), list() and name() read from that page. Fetches run on
 * background threads, so checks on loaded data go through waitUntil rather than a single looper
 * idle.
 */
package com.calnevia.jtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calnevia.jtv.fragments.AboutFragment;
import com.calnevia.jtv.fragments.PrivacyFragment;
import com.calnevia.jtv.fragments.StationFragment;
import com.calnevia.jtv.helpers.SettingsServices;
import com.calnevia.jtv.model.Station;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stationserver.StationServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public StationServerRule station = new StationServerRule();

    private MainActivity activity;

    /**
     * setup() takes the activity through create, start, resume and visible. The other helpers read
     * the kept field, so each test calls this first.
     */
    private MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /**
     * The station list of tab i, once it shows count stations.
     */
    private RecyclerView tab(int i, int count) throws InterruptedException {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(i, false);
        // Waits for both the adapter count and the laid-out child count, since name() reads child
        // views. view(i) is tested first so list(i) never dereferences a page the pager hasn't
        // made yet. A count of 0 waits for an empty list.
        StationServerRule.waitUntil(() -> view(i) != null && list(i).getAdapter().getItemCount() == count
                && list(i).getChildCount() == count);
        return list(i);
    }

    private View view(int i) {
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager id and the
        // position. Null means the page or its view doesn't exist yet.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i);
        return f == null ? null : f.getView();
    }

    private RecyclerView list(int i) {
        return view(i).findViewById(R.id.stations_recycler_view);
    }

    /**
     * Reads the child at that index, so it counts on tab() having waited until every item has a
     * laid-out view.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.stationTextView)).getText().toString();
    }

    private Fragment shownOverTabs() throws InterruptedException {
        // Idling the main looper runs the fragment transaction a click committed; a null result
        // means nothing covers the tabs.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    @Test
    public void tabsSearchControlAboutAndBack() throws Exception {
        start();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        StationServerRule.waitUntil(() -> pager.getAdapter() != null);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.tab_favorites), pager.getAdapter().getPageTitle(3));
        tab(0, 4);

        activity.findViewById(R.id.search_button).performClick();
        assertEquals(View.VISIBLE, view(0).findViewById(R.id.searchViewContainer).getVisibility());

        activity.findViewById(R.id.about_button).performClick();
        assertTrue(shownOverTabs() instanceof AboutFragment);
        activity.onBackPressed();
        assertNull(shownOverTabs());
    }

    @Test
    public void eachTabListsItsStations() throws Exception {
        start();
        assertEquals("Channel One", name(tab(0, 4), 0));
        assertEquals("Province One", name(tab(1, 1), 0));
        assertEquals("Gem One", name(tab(2, 2), 0));
        // Each tab lists only stations of its own category; the Others tab is fed by the second
        // router.
        assertEquals("Other One", name(tab(4, 1), 0));
        // Favorites is empty because nothing has been starred. Its button then carries the
        // no-items text and, unlike the try-again case below, takes no tap.
        Button noItems = view(3).findViewById(R.id.noItemsTextView);
        tab(3, 0);
        assertEquals(activity.getString(R.string.no_items), noItems.getText().toString());
        assertFalse(noItems.isClickable());
    }

    @Test
    public void failedFetchShowsTryAgainWhoseTapFetchesAgain() throws Exception {
        // The dead server's base URL becomes the main router and the server is then stopped, so
        // the first fetch fails.
        StationServer dead = new StationServer(new File("stubs/data"), 0);
        SettingsServices.setMainRouter(dead.getBaseURL() + "/stations");
        dead.stop();
        start();
        // The failure leaves tab 0 empty; its button, found from the root view, shows the
        // try-again text once visible.
        Button tryAgain = tab(0, 0).getRootView().findViewById(R.id.noItemsTextView);
        StationServerRule.waitUntil(() -> tryAgain.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.try_again), tryAgain.getText().toString());

        // The router points back at the live server before the tap, so the refetch fills the list
        // and the update toast follows.
        SettingsServices.setMainRouter(station.base + "/stations");
        tryAgain.performClick();
        assertEquals("Channel One", name(tab(0, 4), 0));
        assertEquals(activity.getString(R.string.channels_are_updated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFiltersByNameAndCancelRestores() throws Exception {
        start();
        tab(0, 4);
        activity.findViewById(R.id.search_button).performClick();
        SearchView searchView = view(0).findViewById(R.id.searchView);
        // Matching ignores case: "TWO" finds Channel Two. An empty query restores all four rows,
        // and "one" keeps one.
        searchView.setQuery("TWO", false);
        assertEquals("Channel Two", name(tab(0, 1), 0));
        searchView.setQuery("", false);
        tab(0, 4);
        searchView.setQuery("one", false);
        tab(0, 1);
        view(0).findViewById(R.id.searchViewCancelButton).performClick();
        assertEquals(View.GONE, view(0).findViewById(R.id.searchViewContainer).getVisibility());
        tab(0, 4);
    }

    @Test
    public void starAddsAndRemovesFavorites() throws Exception {
        start();
        ImageView star = tab(0, 4).getChildAt(0).findViewById(R.id.favoriteImageView);
        // Starring row 0 stores id ch1, shows a toast naming the station, swaps in the filled star
        // and makes Channel One appear in Favorites.
        star.performClick();
        assertEquals("Channel One " + activity.getString(R.string.added_to_favorites), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_round_star_filled, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertTrue(SettingsServices.getFavorites().contains("ch1"));
        assertEquals("Channel One", name(tab(3, 1), 0));

        // Tapping the star again removes ch1, leaving the favorites empty.
        tab(0, 4).getChildAt(0).findViewById(R.id.favoriteImageView).performClick();
        assertEquals("Channel One " + activity.getString(R.string.removed_from_favorites), ShadowToast.getTextOfLatestToast());
        assertTrue(SettingsServices.getFavorites().isEmpty());
        // the Favorites tab reloads once its 2 s interval has passed (in real time)
        Thread.sleep(2100);
        tab(3, 0);
    }

    @Test
    public void tapOpensPlayerLinkOrStationScreen() throws Exception {
        start();
        RecyclerView list = tab(0, 4);
        // Before setTamashaEnabled(false) is called, tapping row 0 starts NewPlayerActivity with
        // the Station as the serializable current_station extra.
        list.getChildAt(0).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("ch1", ((Station) player.getSerializableExtra("current_station")).id);

        // Row 3 is a link station, so the tap sends ACTION_VIEW for its web address instead.
        list.getChildAt(3).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(station.base + "/watch/web", link.getDataString());
        // where no app opens the link, a toast says so
        shadowOf(activity.getApplication()).checkActivities(true);
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException when nothing
        // resolves an intent, which the app turns into the no-app toast.
        list.getChildAt(3).performClick();
        assertEquals(activity.getString(R.string.no_app_for_link), ShadowToast.getTextOfLatestToast());

        SettingsServices.setTamashaEnabled(false);
        // With Tamasha disabled the same tap puts StationFragment over the tabs and starts no
        // activity.
        list.getChildAt(0).performClick();
        assertTrue(shownOverTabs() instanceof StationFragment);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void stationScreenShowsDetailsAndGoesBack() throws Exception {
        SettingsServices.setTamashaEnabled(false);
        start();
        tab(0, 4).getChildAt(0).performClick();
        View screen = shownOverTabs().getView();
        // The screen shows the name with " Channel" appended and the description. The logo loads
        // asynchronously, hence the wait.
        assertEquals("Channel One Channel", ((TextView) screen.findViewById(R.id.textView2)).getText().toString());
        assertEquals("News and talk", ((TextView) screen.findViewById(R.id.currentProgramTextView)).getText().toString());
        StationServerRule.waitUntil(() -> ((ImageView) screen.findViewById(R.id.imageView)).getDrawable() != null);
        screen.findViewById(R.id.back_button).performClick();
        assertNull(shownOverTabs());
    }

    @Test
    public void aboutMailRateAndPrivacy() throws Exception {
        start();
        activity.findViewById(R.id.about_button).performClick();
        View about = shownOverTabs().getView();

        about.findViewById(R.id.email_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        about.findViewById(R.id.rateUsButton).performClick();
        // Rate first tries the market URI; resolution isn't checked yet, so it is started as is.
        assertEquals("market://details?id=com.calnevia.jtv", shadowOf(activity).getNextStartedActivity().getDataString());
        // where no market app exists, the web page opens
        String web = "http://play.google.com/store/apps/details?id=com.calnevia.jtv";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registering a browser only for the web URL, then turning on resolution checks, makes the
        // market intent fail, so the web page intent is started instead.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        about.findViewById(R.id.rateUsButton).performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());

        about.findViewById(R.id.privacyPolicyButton).performClick();
        assertTrue(shownOverTabs() instanceof PrivacyFragment);
    }

    @Test
    public void privacyShowsTheUrlOrTheBundledText() throws Exception {
        start();
        // A privacy URL that isn't a valid URL hides the WebView and shows the bundled privacy
        // text.
        SettingsServices.setPrivacyURL("not a url");
        activity.findViewById(R.id.about_button).performClick();
        shownOverTabs().getView().findViewById(R.id.privacyPolicyButton).performClick();
        View privacy = shownOverTabs().getView();
        assertEquals(View.GONE, privacy.findViewById(R.id.webView).getVisibility());
        assertEquals(activity.getString(R.string.privacy_text),
                ((TextView) privacy.findViewById(R.id.privacyTextView)).getText().toString());

        // Back from Privacy returns to About, so its privacy button can be tapped again with a
        // real URL, which the WebView then loads.
        privacy.findViewById(R.id.back_button).performClick();
        SettingsServices.setPrivacyURL(station.base + "/privacy");
        shownOverTabs().getView().findViewById(R.id.privacyPolicyButton).performClick();
        WebView webView = shownOverTabs().getView().findViewById(R.id.webView);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(station.base + "/privacy", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(activity);
    }
}
