/*
 * Tests the shared Downloader against the local station server: list parsing into tab categories
 * and favourites, failed fetches, tele routes, and tele and GL link lookups. Every listener
 * callback goes through answered, which records the result and whether it arrived on the main
 * looper. await drives the looper until an answer exists, requires the main thread, and clears the
 * answer so that the next call waits for a new callback.
 */
package com.calnevia.jtv.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.calnevia.jtv.StationServerRule;
import com.calnevia.jtv.listeners.DownloaderListener;
import com.calnevia.jtv.listeners.NetworkListener;
import com.calnevia.jtv.listeners.TeleListener;
import com.calnevia.jtv.model.Station;
import com.calnevia.jtv.model.StreamType;
import com.calnevia.jtv.model.TabCategory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    @Rule
    public StationServerRule station = new StationServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The singleton instance, so station lists parsed by one call stay visible to the later
     * getStationsByTabCategory and getFavoriteStations calls.
     */
    private final Downloader downloader = Downloader.getInstance();
    /**
     * What the last call answered, and whether it came on the main thread.
     */
    private String answer;
    private boolean onMainThread;

    private void answered(String result) {
        answer = result;
        // Compares loopers rather than threads, so a callback posted to the main looper counts as
        // being on the main thread.
        onMainThread = Looper.myLooper() == Looper.getMainLooper();
    }

    private final DownloaderListener listListener = new DownloaderListener() {
        @Override
        public void onParsed(ArrayList<Station> stations) {
            answered("parsed " + stations.size());
        }

        @Override
        public void onError(String error) {
            answered("error");
        }
    };

    private final TeleListener linkListener = new TeleListener() {
        @Override
        public void onGLParsed(String link) {
            answered("gl " + link);
        }

        @Override
        public void onTeleParsed(String link) {
            answered("tele " + link);
        }

        @Override
        public void onChannelLinkFailure() {
            answered("failure");
        }
    };

    private String await() throws InterruptedException {
        StationServerRule.waitUntil(() -> answer != null);
        assertTrue(onMainThread);
        String result = answer;
        // Without clearing, the next await would return at once with the previous call's answer.
        answer = null;
        return result;
    }

    @Test
    public void listsParseIntoCategoriesAndFavorites() throws Exception {
        assertTrue(downloader.getStationsByTabCategory(TabCategory.OSTANI).isEmpty());
        downloader.getStations(context, listListener, false);
        // /stations yields seven stations and /others one, as the listener reports the size of
        // each parsed list.
        assertEquals("parsed 7", await());
        downloader.getOtherStations(context, listListener);
        assertEquals("parsed 1", await());

        assertEquals(4, downloader.getStationsByTabCategory(TabCategory.SARASARI).size());
        assertEquals(2, downloader.getStationsByTabCategory(TabCategory.MAHVARE).size());
        Station other = downloader.getStationsByTabCategory(TabCategory.OTHERS).get(0);
        assertEquals("Other One", other.name);
        // The expected URL is built from the server's base, which changes every run because the
        // server takes a free port.
        assertEquals(station.base + "/hls/oth1.m3u8", other.streamURL);
        // The fourth SARASARI entry is a link station: it must have both isLink set and streamType
        // LINK.
        Station link = downloader.getStationsByTabCategory(TabCategory.SARASARI).get(3);
        assertTrue(link.isLink);
        assertEquals(StreamType.LINK, link.streamType);

        // Favourite ids come from both lists, "gl1" from the main list and "oth1" from the others
        // list, and both are resolved.
        SettingsServices.setFavorites(new ArrayList<>(Arrays.asList("gl1", "oth1")));
        ArrayList<Station> favorites = downloader.getFavoriteStations();
        assertEquals(2, favorites.size());
        assertEquals("Gem One", favorites.get(0).name);
    }

    @Test
    public void failedOrMalformedFetchKeepsTheEarlierList() throws Exception {
        downloader.getStations(context, listListener, false);
        assertEquals("parsed 7", await());

        // Pointing the main router at the tele route gives a response that does not parse as a
        // station list, so the listener gets onError.
        SettingsServices.setMainRouter(station.base + "/tele/route");
        downloader.getStations(context, listListener, false);
        assertEquals("error", await());
        // With the server stopped the same fetch fails at the network, which also ends in onError.
        station.server.stop();
        SettingsServices.setMainRouter(station.base + "/stations");
        downloader.getStations(context, listListener, false);
        assertEquals("error", await());
        // OSTANI still holds its one station after both failures, so neither a malformed nor a
        // failed fetch cleared the list parsed first.
        assertEquals(1, downloader.getStationsByTabCategory(TabCategory.OSTANI).size());
    }

    @Test
    public void teleRoutesStoreTheUserServer() throws Exception {
        // An old unreachable value is stored first, so the check below proves the route response
        // replaced it.
        SettingsServices.setTeleUserServer("http://old.invalid/tele");
        downloader.getTeleRoutes(context, new NetworkListener() {
            @Override
            public void onSuccess() {
                answered("success");
            }

            @Override
            public void onError(String error) {
                answered("error");
            }
        });
        assertEquals("success", await());
        assertEquals(station.base + "/tele", SettingsServices.getTeleUserServer());
    }

    @Test
    public void teleAndGlIdsResolveToTheirLinks() throws Exception {
        String stream = station.base + "/hls/tv3.m3u8";
        downloader.getTeleChannelLinks(context, station.base + "/tele", "tv3", stream, linkListener);
        assertEquals("tele " + station.base + "/hls/tv3-live.m3u8", await());
        // An id the tele server does not know ends in onChannelLinkFailure instead of a link.
        downloader.getTeleChannelLinks(context, station.base + "/tele", "nope", stream, linkListener);
        assertEquals("failure", await());

        new Downloader().getGLChannelLinks(context, station.base + "/gl", "gl1", linkListener, station.base + "/hls/gl1.m3u8");
        assertEquals("gl " + station.base + "/hls/gl1-live.m3u8", await());
        // The same GL request with a wrong API password ends in failure, so the stored password is
        // part of the request.
        SettingsServices.setGlAPIPassword("wrong");
        new Downloader().getGLChannelLinks(context, station.base + "/gl", "gl1", linkListener, station.base + "/hls/gl1.m3u8");
        assertEquals("failure", await());
    }
}
