/*
 * Opens NewPlayerActivity on a Station built around the rule's server and checks its controls,
 * picture-in-picture, retries, TELE and GL lookups and casting. open() keeps the
 * ActivityController so a test can move the lifecycle on. Several tests tell outcomes apart by the
 * paths the server has logged in requests. Clock-driven behaviour such as hiding controls or retry
 * delays is advanced with idleFor on the main looper.
 */
package com.calnevia.jtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calnevia.jtv.model.Station;
import com.calnevia.jtv.model.StreamType;
import com.calnevia.jtv.model.TabCategory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NewPlayerActivityTest {
    @Rule
    public StationServerRule station = new StationServerRule();

    private ActivityController<NewPlayerActivity> controller;

    /**
     * Each station plays the server's /hls/<id>.m3u8 playlist and has an empty HD URL plus the
     * given description and stream type.
     */
    private NewPlayerActivity open(String id, String desc, StreamType type) {
        Station s = new Station("Name " + id, station.base + "/hls/" + id + ".m3u8", "", id, "logo", desc, false,
                TabCategory.SARASARI, type);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPlayerActivity.class).putExtra("current_station", s);
        controller = Robolectric.buildActivity(NewPlayerActivity.class, intent).setup();
        return controller.get();
    }

    private static String text(NewPlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Player player(NewPlayerActivity activity) {
        return ((PlayerView) activity.findViewById(R.id.new_player_view)).getPlayer();
    }

    @Test
    public void playsTheStreamWithItsControls() throws Exception {
        // Declaring the picture-in-picture feature lets the pip button enter that mode further
        // down.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        NewPlayerActivity activity = open("ch1", "News", StreamType.MAIN);
        assertEquals("Name ch1", text(activity, R.id.channel_name_textView));
        assertEquals("News", text(activity, R.id.description_textView));
        // The player has started once it asks the server for the playlist.
        StationServerRule.waitUntil(() -> station.server.requests.contains("/hls/ch1.m3u8"));

        activity.findViewById(R.id.pause_play_button).performClick();
        assertFalse(player(activity).getPlayWhenReady());
        activity.findViewById(R.id.pause_play_button).performClick();
        assertTrue(player(activity).getPlayWhenReady());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = activity.findViewById(R.id.volume_seek_bar);
        // Progress 50 sets the music stream to half its maximum by integer division, so a maximum
        // of 15 gives 7.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 50, true);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The speaker mutes and unmutes the player's own volume, leaving the stream volume alone.
        activity.findViewById(R.id.speakerImageView).performClick();
        assertEquals(0f, player(activity).getVolume(), 0f);
        activity.findViewById(R.id.speakerImageView).performClick();
        assertEquals(1f, player(activity).getVolume(), 0f);

        // Rotate toggles the requested orientation between portrait and sensor landscape.
        activity.findViewById(R.id.rotateButton).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        activity.findViewById(R.id.rotateButton).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        PlayerView playerView = activity.findViewById(R.id.new_player_view);
        // Zoom toggles the resize mode between zoom and fit.
        activity.findViewById(R.id.zoomButton).performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, playerView.getResizeMode());
        activity.findViewById(R.id.zoomButton).performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, playerView.getResizeMode());

        // the controls hide by themselves and come back on a tap, keeping the volume set by the
        // hardware keys and the speaker's mute
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        activity.findViewById(R.id.speakerImageView).performClick();
        // Seven seconds of looper time are enough for the controls to hide themselves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.GONE, activity.findViewById(R.id.top_view).getVisibility());
        activity.findViewById(R.id.constrraint_layout).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_view).getVisibility());
        // The stream volume of 4, set outside the seek bar, survives the controls coming back, as
        // does the mute.
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0f, player(activity).getVolume(), 0f);

        // the picture-in-picture window expanded back to full screen goes on playing
        activity.findViewById(R.id.pipButton).performClick();
        assertTrue(activity.isInPictureInPictureMode());
        // Leaving picture-in-picture while the activity hasn't been stopped means the window was
        // expanded, so playback continues.
        activity.onPictureInPictureModeChanged(false, activity.getResources().getConfiguration());
        assertFalse(activity.isFinishing());
        assertTrue(player(activity).getPlayWhenReady());

        activity.findViewById(R.id.close_button_container).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyDescriptionShowsAppNameAndBackCloses() {
        NewPlayerActivity activity = open("ch2", "", StreamType.MAIN);
        // An empty description falls back to the app name.
        assertEquals(activity.getString(R.string.app_name), text(activity, R.id.description_textView));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // closing the picture-in-picture window stops the player first, then finishes it
        NewPlayerActivity pip = open("ch2", "", StreamType.MAIN);
        // Pausing and stopping first makes the same callback mean the window was closed rather
        // than expanded.
        controller.pause().stop();
        pip.onPictureInPictureModeChanged(false, pip.getResources().getConfiguration());
        assertTrue(pip.isFinishing());
    }

    @Test
    public void playbackErrorsRetry() throws Exception {
        NewPlayerActivity activity = open("ch1", "News", StreamType.MAIN);
        // the playlist's segment is missing: each playback error prepares the stream again, until the
        // tenth releases the player; the speaker still answers a tap then
        StationServerRule.waitUntil(() -> station.server.requests.stream().filter("/hls/ch1.m3u8"::equals).count() >= 4);
        StationServerRule.waitUntil(() -> player(activity) == null);
        // The speaker tap must cope with the released, null player.
        activity.findViewById(R.id.speakerImageView).performClick();
    }

    @Test
    public void teleAndGlLinksComeThroughTheDownloader() throws Exception {
        // A TELE station's link comes from the tele channels lookup and is resolved against the
        // stream URL, so the player then requests the live playlist.
        open("tv3", "Sports", StreamType.TELE);
        StationServerRule.waitUntil(() -> station.server.requests.contains("/hls/tv3-live.m3u8"));
        assertTrue(station.server.requests.contains("/tele/channels/tv3"));

        open("gl1", "Films", StreamType.GL);
        StationServerRule.waitUntil(() -> station.server.requests.contains("/hls/gl1-live.m3u8"));
        // The GL lookup carries the GL key and password from the settings as URL-encoded query
        // parameters.
        assertTrue(station.server.requests.contains("/gl?id=gl1&key=YOUR_GL_API_KEY&pass=YOUR_GL_API_PASSWORD"));
    }

    @Test
    public void failedLookupsRetryThenToastThenShowControls() throws Exception {
        NewPlayerActivity gl = open("gl9", "Films", StreamType.GL);
        // A failed GL lookup shows the try-later toast.
        StationServerRule.waitUntil(() -> gl.getString(R.string.try_later_GL).equals(ShadowToast.getTextOfLatestToast()));
        // two retries after the first failure, then no more
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // Three lookups in all, the first and two retries; no fourth comes within seven more
        // seconds of looper time.
        assertEquals(3, station.server.requests.stream().filter(r -> r.startsWith("/gl?id=gl9")).count());
        assertEquals(View.GONE, gl.findViewById(R.id.top_view).getVisibility());
        // With retries spent and the controls hidden, a further failure callback shows them again.
        gl.onChannelLinkFailure();
        assertEquals(View.VISIBLE, gl.findViewById(R.id.top_view).getVisibility());

        NewPlayerActivity tele = open("tv9", "Sports", StreamType.TELE);
        StationServerRule.waitUntil(() -> tele.getString(R.string.try_later_TELE).equals(ShadowToast.getTextOfLatestToast()));
        // A TELE failure shows its own toast, and the tele router has been asked for a server
        // along the way.
        assertTrue(station.server.requests.contains("/tele/route"));

        // an empty link counts as a failed lookup
        ShadowToast.reset();
        // Because the toasts were reset just above, only a new try-later toast for tv8 can end the
        // wait.
        NewPlayerActivity empty = open("tv8", "Sports", StreamType.TELE);
        StationServerRule.waitUntil(() -> empty.getString(R.string.try_later_TELE).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void castSessionTakesTheQueueAndStopCastReturns() throws Exception {
        NewPlayerActivity activity = open("ch1", "News", StreamType.MAIN);
        StationServerRule.waitUntil(() -> station.server.requests.contains("/hls/ch1.m3u8"));
        // Requests logged from here on are the cast player's own.
        int before = station.server.requests.size();

        // A cast session hides the local player view and shows the stop-cast button, the casting
        // label and a connected toast.
        activity.onCastSessionAvailable();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stopCastButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.castTextView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.new_player_view).getVisibility());
        assertEquals(activity.getString(R.string.casting_connected), ShadowToast.getTextOfLatestToast());
        // the cast player loads the station's playlist itself
        StationServerRule.waitUntil(() -> station.server.requests.stream().skip(before).anyMatch("/hls/ch1.m3u8"::equals));

        // Stopping the cast restores the local view, toasts the disconnect and resumes playback
        // locally.
        activity.findViewById(R.id.stopCastButton).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.stopCastButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_player_view).getVisibility());
        assertEquals(activity.getString(R.string.casting_disconnected), ShadowToast.getTextOfLatestToast());
        assertTrue(player(activity).getPlayWhenReady());

        // a session that ends while the player is in the background leaves it playing locally on return
        activity.onCastSessionAvailable();
        // The session ends between stop and start, so the return to the foreground must bring back
        // local playback.
        controller.pause().stop();
        activity.onCastSessionUnavailable();
        controller.start().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.stopCastButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_player_view).getVisibility());
        assertTrue(player(activity).getPlayWhenReady());
    }
}
