/*
 * Plays one station's HLS stream full-screen with ExoPlayer, under a custom overlay (play/pause,
 * volume, zoom, rotate, picture-in-picture, close) that fades out after a timeout, and can hand
 * playback to a Cast device. onCreate reads the Station from the intent and calls
 * setupLabelsAndLinks, which either builds the local player at once or asks Downloader for a link;
 * the TeleListener callbacks then set videoURL and rebuild, or retry. setupExoPlayer rebuilds the
 * player and refills mediaQueue, which setCurrentPlayer loads onto whichever player becomes
 * active. isCastingNow decides whether lifecycle callbacks rebuild the local player or only
 * restore the casting views.
 */
package com.calnevia.jtv;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Rational;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.mediarouter.app.MediaRouteButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.calnevia.jtv.helpers.Downloader;
import com.calnevia.jtv.helpers.MenuHelper;
import com.calnevia.jtv.helpers.SettingsServices;
import com.calnevia.jtv.listeners.NetworkListener;
import com.calnevia.jtv.listeners.TeleListener;
import com.calnevia.jtv.model.Station;
import com.calnevia.jtv.model.StreamType;
import com.calnevia.jtv.model.TabCategory;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

/**
 * Implements TeleListener so Downloader can report resolved or failed stream links back here, and
 * SessionAvailabilityListener so the CastPlayer can switch playback when a Cast session starts or
 * ends.
 */
public class NewPlayerActivity extends AppCompatActivity implements TeleListener, SessionAvailabilityListener {
    /**
     * Holds one item, the current station's, rebuilt on each setupExoPlayer call; setCurrentPlayer
     * loads it onto the player taking over, so it is what the Cast device receives.
     */
    private final ArrayList<MediaItem> mediaQueue = new ArrayList<>();
    private String TAG = "NewPlayerActivity";
    /**
     * The player that last received mediaQueue, either exoplayer or castPlayer; setCurrentPlayer
     * compares against it by identity to skip switching to the player already in use.
     */
    private Player currentPlayer;
    /**
     * Updated by the video size listener; both stay zero until the first size report, and
     * enterPIPMode uses them only when both are nonzero.
     */
    private int currentVideoHeight = 0;
    private int currentVideoWidth = 0;
    private AVLoadingIndicatorView aviProgressBar;
    private PlayerView newPlayerView;
    private AppCompatImageView playButton;
    private AppCompatImageView pipButton;
    private LinearLayout closeButton;
    private SimpleExoPlayer exoplayer;
    private String videoURL;
    private boolean isNewIntent = false;
    private Station currentStation;
    private String channelName;
    private String channelDescription;
    private TextView channelNameTextView;
    private TextView descriptionTextView;
    private SeekBar volumeSeekBar;
    private LinearLayout topBar;
    private LinearLayout bottomBar;
    /**
     * Starts true because the spinner is up until the first READY state; hideProgress and the play
     * button's fade-in listener check it so the play button is not shown over the spinner.
     */
    private boolean isShowingProgress = true;
    private AppCompatImageView rotateButton;
    private AppCompatImageView zoomButton;
    private AppCompatImageView speakerImageView;

    /**
     * Caches the band whose icon was last loaded, so setSpeakerImageViewImage reloads only when
     * the band changes; starting at UP means a first call with 60 or more loads nothing.
     */
    private SpeakerEnum currentSpeakerState = SpeakerEnum.UP;
    /**
     * The HLS source wrapped for looping; playback starts from it, and onPlayerError sets it again
     * to restart after a failure.
     */
    LoopingMediaSource loopingMediaSource;
    /**
     * True while the overlay is considered shown; a tap on the background hides it when true and
     * shows it when false.
     */
    private boolean isControlingMode = false;



    private Button stopCastButton;
    private TextView castTextView;
    /**
     * Set only by setCurrentPlayer; when true, the show/hide methods do nothing and
     * onStart/onResume restore the casting views instead of building a local player.
     */
    private boolean isCastingNow = false;
    /**
     * Milliseconds from the last interaction until firehideControlsHandler's runnable fades the
     * overlay out.
     */
    private final int HIDE_CONTROLS_TIMEOUT = 6000;

    // Cast
    private MediaRouteButton mediaRouteButton;
    private CastPlayer castPlayer;
    private CastContext mCastContext;

    /**
     * Only firehideControlsHandler posts to this main-thread handler, so
     * removeCallbacksAndMessages(null) on it cancels exactly the pending auto-hide.
     */
    private Handler hideControlsHandler = new Handler(Looper.getMainLooper());

    /**
     * Counts player errors since the last READY state; onPlayerError uses it to decide between
     * restarting, releasing and ignoring.
     */
    private int exoErrorCount = 0;

    /**
     * Counts consecutive failed link lookups; a successful onTeleParsed or onGLParsed resets it,
     * and onChannelLinkFailure uses it to pick between retrying, a toast, or showing the controls.
     */
    private int linkFetchAttempts = 0;


    private enum SpeakerEnum{
        UP, DOWN, OFF
    }


    @Override
    public void onCastSessionAvailable() {
        // Switches only if a CastPlayer was built, which needs a CastContext from onCreate.
        if(castPlayer != null)setCurrentPlayer(castPlayer);
    }

    @Override
    public void onCastSessionUnavailable() {
        if(exoplayer != null) setCurrentPlayer(exoplayer);
    }


    /**
     * Null-tolerant visibility setter, so casting-mode layout changes skip views that were not
     * found.
     */
    private void setViewVisibility(View view, int visibility){
        if(view != null)view.setVisibility(visibility);
    }

    /**
     * True hides the video and playback controls, keeps the top bar with the stop-cast button and
     * label, and gives the route and close buttons half the bar each; false restores everything,
     * splits the bar 0.4 for close and 0.2 for each icon, and arms the auto-hide. Does nothing
     * before the bars are looked up in onCreate.
     */
    private void setupCastingModeViews(boolean mode){
        if(topBar == null || bottomBar == null )return;

        if(mode){
            // Cancels any pending auto-hide so the timer is not left running while the casting top
            // bar is meant to stay up.
            hideControlsHandler.removeCallbacksAndMessages(null);
            setViewVisibility(newPlayerView, View.GONE);
            setViewVisibility(stopCastButton, View.VISIBLE);
            setViewVisibility(castTextView, View.VISIBLE);
            setViewVisibility(topBar, View.VISIBLE);
            setViewVisibility(bottomBar, View.GONE);
            setViewVisibility(playButton, View.GONE);
            setViewVisibility(zoomButton, View.GONE);
            setViewVisibility(rotateButton, View.GONE);
            setViewVisibility(pipButton, View.GONE);

            hideProgress();

            // A 2 dp margin converted to pixels for the current screen density, used on every side
            // of the bar buttons.
            int padding = (int)MenuHelper.convertDpToPixels(2, getResources());

            // Zero width with weight 0.5 makes the LinearLayout share its width by weight, so the
            // two buttons given these params each take half.
            LinearLayout.LayoutParams casterLayoutParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0.5F);

            casterLayoutParams.setMargins(padding, padding, padding, padding);

            mediaRouteButton.setLayoutParams(casterLayoutParams);
            closeButton.setLayoutParams(casterLayoutParams);

        }else{
            setViewVisibility(newPlayerView, View.VISIBLE);
            setViewVisibility(stopCastButton, View.GONE);
            setViewVisibility(castTextView, View.GONE);
            setViewVisibility(topBar, View.VISIBLE);
            setViewVisibility(bottomBar, View.VISIBLE);
            setViewVisibility(playButton, View.VISIBLE);
            setViewVisibility(zoomButton, View.VISIBLE);
            setViewVisibility(rotateButton, View.VISIBLE);

            // The PIP button is restored only when picture-in-picture is usable; otherwise it
            // keeps whatever visibility it had.
            if(isPIPEnabled()){
                setViewVisibility(pipButton, View.VISIBLE);
            }


            int padding = (int) MenuHelper.convertDpToPixels(2, getResources());

            LinearLayout.LayoutParams closeLayoutParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0.4F);

            LinearLayout.LayoutParams casterLayoutParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0.2F);

            closeLayoutParams.setMargins(padding, padding, padding, padding);
            casterLayoutParams.setMargins(padding, padding, padding, padding);

            closeButton.setLayoutParams(closeLayoutParams);
            rotateButton.setLayoutParams(casterLayoutParams);
            zoomButton.setLayoutParams(casterLayoutParams);
            pipButton.setLayoutParams(casterLayoutParams);
            mediaRouteButton.setLayoutParams(casterLayoutParams);


            // Back from casting, the restored overlay is scheduled to fade out like any other
            // interaction.
            firehideControlsHandler();
        }
    }



    /**
     * Moves playback to player: switching to the local player rebuilds it if needed and restores
     * the normal overlay; switching to Cast shows the casting views and releases the local player.
     * In both cases the old player is then stopped and cleared, and mediaQueue is loaded and
     * prepared on the new one with playWhenReady set. A null player, or the one already current,
     * returns at once, so repeated session events do not reload the stream.
     */
    private void setCurrentPlayer(Player player) {
        if(player == null)return;

        if(currentPlayer == player)return;

        if(player instanceof CastPlayer){
            // Empties the CastPlayer before it takes over, so only mediaQueue's item is queued on
            // it below.
            player.clearMediaItems();
        }


        if(player == exoplayer){
            isCastingNow = false;

            // If the local player was released while casting, it is rebuilt, because the view is
            // GONE in casting mode, and the new instance takes the queue.
            if(exoplayer.getCurrentMediaItem() == null || newPlayerView.getVisibility() == View.GONE){
                setupExoPlayer();
                // setupExoPlayer stored a new instance in the field; the local variable still
                // pointed at the released one, so it is updated before it becomes currentPlayer.
                player = exoplayer;
            }

            stopCastButton.setVisibility(View.GONE);

            Toast.makeText(this, R.string.casting_disconnected, Toast.LENGTH_SHORT).show();

            setupCastingModeViews(false);

        }else{
            isCastingNow = true;
            setupCastingModeViews(true);
            // The reference is kept non-null after release, because onCastSessionUnavailable and
            // the stop-cast click both need a non-null exoplayer to call setCurrentPlayer with
            // when casting ends.
            releaseExoplayerWithoutSettingNull();
            Toast.makeText(this, R.string.casting_connected, Toast.LENGTH_SHORT).show();
        }




        // The previous player is stopped and emptied before the new one starts, so two players do
        // not play the same stream at once.
        Player oldPlayer = currentPlayer;
        if (oldPlayer != null) {
            oldPlayer.stop();
            oldPlayer.clearMediaItems();
        }



        // Media queue management.
        currentPlayer = player;
        if (currentPlayer == null) {
            return;
        }
        // C.INDEX_UNSET lets the player pick its start index from the list it receives.
        currentPlayer.setMediaItems(mediaQueue, C.INDEX_UNSET, -1L);
        currentPlayer.setPlayWhenReady(true);
        currentPlayer.prepare();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Fades the top bar, bottom bar and play button to transparent over 400 ms, then hides each.
     * Returns early while casting so the casting top bar stays. isControlingMode is cleared at
     * once, not when the fade ends, so a tap during the fade already counts as shown-off and
     * brings the overlay back.
     */
    private void hideControlsWithAnimation(){

        if(isCastingNow)return;

        topBar.animate().setDuration(400).alpha(0.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                topBar.setVisibility(View.GONE);
                // Alpha is reset after hiding so a later plain setVisibility(VISIBLE), as in
                // showControls or hideProgress, shows the view fully opaque.
                topBar.setAlpha(1.0f);
            }
        });

        bottomBar.animate().setDuration(400).alpha(0.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bottomBar.setVisibility(View.GONE);
                bottomBar.setAlpha(1.0f);
            }
        });


        playButton.animate().setDuration(400).alpha(0.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                playButton.setVisibility(View.GONE);
                playButton.setAlpha(1.0f);
            }
        });

        isControlingMode = false;
    }

    /**
     * Hides the overlay at once, with no fade, and cancels the auto-hide; used when entering
     * picture-in-picture so the small window shows only video.
     */
    private void hideControlls(){
        hideControlsHandler.removeCallbacksAndMessages(null);
        playButton.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        isControlingMode = false;
    }

    private void showProgress(){
        aviProgressBar.setVisibility(View.VISIBLE);
        aviProgressBar.show();
        isShowingProgress = true;
    }
    /**
     * When the spinner goes away while the overlay is up, the play button is brought back, because
     * showControlsWithAnimation hides it whenever the spinner is shown.
     */
    private void hideProgress(){
        aviProgressBar.hide();
        aviProgressBar.setVisibility(View.GONE);
        isShowingProgress = false;

        if(topBar.getVisibility() == View.VISIBLE){
            playButton.setVisibility(View.VISIBLE);
            playButton.setAlpha(1.0f);
        }
    }

    /**
     * Sets the overlay views to transparent and visible, then fades them to opaque over 400 ms.
     * The volume bar is refreshed from the system stream volume, and the auto-hide is armed. Does
     * nothing while casting or before onCreate has found the play button.
     */
    private void showControlsWithAnimation(){
        if(playButton == null)return;
        if(isCastingNow)return;

        topBar.setAlpha(0.0f);
        bottomBar.setAlpha(0.0f);
        playButton.setAlpha(0.0f);

        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);


        topBar.animate().setDuration(400).alpha(1.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                topBar.setVisibility(View.VISIBLE);
                topBar.setAlpha(1.0f);
            }
        });

        bottomBar.animate().setDuration(400).alpha(1.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bottomBar.setVisibility(View.VISIBLE);
                bottomBar.setAlpha(1.0f);
            }
        });

        playButton.animate().setDuration(400).alpha(1.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The play button is left as it is if buffering started during the fade;
                // hideProgress shows it once the stream is ready.
                if(!isShowingProgress){
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setAlpha(1.0f);
                }
            }
        });

        if(!isPIPEnabled()){
            pipButton.setVisibility(View.GONE);
        }

        // isShown is true only if the spinner and all its ancestors are visible, so the play
        // button is hidden only when the spinner really shows.
        if(aviProgressBar.isShown()){playButton.setVisibility(View.GONE);}

        setVolumeSeekBarPosition();

        isControlingMode = true;

        firehideControlsHandler();
    }

    /**
     * Shows the top and bottom bars at once at full opacity; passing false leaves the auto-hide
     * timer as it is. The play button is not touched here.
     */
    private void showControls(boolean shouldResetHandler){
        if(topBar == null || bottomBar == null)return;
        if(isCastingNow)return;

        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);

        topBar.setAlpha(1.0f);
        bottomBar.setAlpha(1.0f);

        isControlingMode = true;

        if(shouldResetHandler)firehideControlsHandler();
    }

    /**
     * Keeps one pending auto-hide: each call cancels the previous one and posts a new one. For
     * example, a zoom tap at 0 s and a volume release at 4 s hide the overlay at 10 s.
     */
    private void firehideControlsHandler(){

        hideControlsHandler.removeCallbacksAndMessages(null);
        hideControlsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideControlsWithAnimation();
            }
        }, HIDE_CONTROLS_TIMEOUT);
    }

    /**
     * Replaces any existing CastPlayer with a new one listening through this activity; with no
     * CastContext it returns and casting stays off.
     */
    private void initCastPlayer(){
        if(mCastContext == null)return;

        if(castPlayer != null){
            castPlayer.clearMediaItems();
            castPlayer.release();
        }

        castPlayer = new CastPlayer(mCastContext);
        castPlayer.setSessionAvailabilityListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_player);
        Log.i(TAG, "onCreate");

        try{
            // If getting the shared CastContext throws, mCastContext stays null, initCastPlayer
            // does nothing, and the activity plays only locally.
            mCastContext = CastContext.getSharedInstance(this);
        } catch (RuntimeException ignore){
        }


        Window window = this.getWindow();
        // Keeps the display on while the activity's window is showing, so a long stream does not
        // let the screen time out.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ConstraintLayout constraintLayout = findViewById(R.id.constrraint_layout);


        aviProgressBar = findViewById(R.id.aviProgressBar);

        newPlayerView = findViewById(R.id.new_player_view);

        playButton = findViewById(R.id.pause_play_button);

        closeButton = findViewById(R.id.close_button_container);

        topBar = findViewById(R.id.top_view);

        bottomBar = findViewById(R.id.bottom_view);

        volumeSeekBar = findViewById(R.id.volume_seek_bar);




        pipButton = findViewById(R.id.pipButton);

        zoomButton = findViewById(R.id.zoomButton);

        rotateButton = findViewById(R.id.rotateButton);



        speakerImageView = findViewById(R.id.speakerImageView);


        stopCastButton = findViewById(R.id.stopCastButton);

        castTextView = findViewById(R.id.castTextView);

        // Switches back to the local player, then fetches the CastContext again and builds a fresh
        // CastPlayer, so a later Cast session starts from a new instance.
        stopCastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(exoplayer != null)setCurrentPlayer(exoplayer);
                if(castPlayer != null){
                    try{
                        mCastContext = CastContext.getSharedInstance(NewPlayerActivity.this);
                    } catch (Exception ignore){
                    }

                    initCastPlayer();
                }
            }
        });

        mediaRouteButton = findViewById(R.id.media_route_button);

        CastButtonFactory.setUpMediaRouteButton(this, mediaRouteButton);

        initCastPlayer();

        // The route button is shown and activated whether or not a CastContext was obtained.
        mediaRouteButton.setVisibility(View.VISIBLE);
        mediaRouteButton.setActivated(true);

        // Mutes or unmutes only the local player's own volume, not the system stream: 1.0 goes to
        // 0.0 with the off icon, 0.0 goes back to 1.0 with the icon for the bar's position. Moving
        // the volume bar resets the player volume to 1.0, so no other value reaches this toggle.
        speakerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                firehideControlsHandler();
                if(exoplayer == null)return;

                if(exoplayer.getVolume() == 1.0f){
                    exoplayer.setVolume(0.0f);
                    setSpeakerImageViewImage(0);
                    currentSpeakerState = SpeakerEnum.OFF;
                }else if(exoplayer.getVolume() == 0.0f) {
                    exoplayer.setVolume(1.0f);
                    setSpeakerImageViewImage(volumeSeekBar.getProgress());
                }

            }
        });


        if(!isPIPEnabled()){
            pipButton.setVisibility(View.GONE);
        }

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideControlsHandler.removeCallbacksAndMessages(null);
                firehideControlsHandler();

                // A requested orientation other than portrait, including unspecified, takes the
                // else branch, so from an unlocked start the first tap locks portrait rather than
                // going landscape.
                final int orientation = getRequestedOrientation();

                try {

                    if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        if (channelNameTextView != null) {
                            channelNameTextView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(View.VISIBLE);
                        }


                        // In landscape, the navigation bar is hidden and comes back only briefly
                        // on a swipe, giving the video the full screen.
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        // Back in portrait, zoom is reset to fit and the zoom icon to match, so
                        // the icon does not show the landscape zoom state.
                        newPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                        setImageDrawable(zoomButton, R.drawable.ic_open_in_full_24);
                        if (channelNameTextView != null) {
                            channelNameTextView.setVisibility(View.GONE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(View.GONE);
                        }

                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

                    }
                } catch (Exception ignore){}
            }
        });

        // Toggles the video between fitting inside the view and zooming to fill it; any mode other
        // than fit is treated as zoomed and goes back to fit.
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideControlsHandler.removeCallbacksAndMessages(null);
                firehideControlsHandler();

                if(newPlayerView == null || zoomButton == null)return;
                int state = newPlayerView.getResizeMode();

                if(state == AspectRatioFrameLayout.RESIZE_MODE_FIT){
                    newPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    setImageDrawable(zoomButton, R.drawable.ic_close_fullscreen_24);
                }else{
                    newPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    setImageDrawable(zoomButton, R.drawable.ic_open_in_full_24);
                }
            }
        });

        pipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                // The overlay is hidden first so the picture-in-picture window shows only video.
                hideControlls();
                aviProgressBar.hide();
                enterPIPMode();
                }
            }
        });



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            playButton.setImageResource(R.drawable.anim_play_to_pause);
        } else {
            Glide.with(getApplicationContext())
                    .load(R.drawable.ic_round_pause_circle)
                    .skipMemoryCache(true)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(playButton);
        }



        Intent intent = getIntent();
        // setupLabelsAndLinks reads fields from currentStation, so the launching intent must carry
        // a Station under "current_station".
        currentStation = (Station) intent.getSerializableExtra("current_station");

        channelNameTextView = findViewById(R.id.channel_name_textView);
        descriptionTextView = findViewById(R.id.description_textView);

        // Runs after the two label views are found, because setupLabelsAndLinks writes to them.
        setupLabelsAndLinks();

        // The overlay starts visible and fades after the timeout.
        showControls(true);



        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isControlingMode){
                    hideControlsWithAnimation();
                }
                else{
                    showControlsWithAnimation();
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While casting, the local controls do not drive the Cast device, so the toast
                // points the user to the casting controls.
                if(castPlayer != null && isCastingNow){
                    Toast.makeText(NewPlayerActivity.this, R.string.control_casting_above_button, Toast.LENGTH_LONG).show();
                }

                if(exoplayer != null){
                    firehideControlsHandler();
                    try{
                        // Flipping playWhenReady is enough: the listener set in setupExoPlayer
                        // swaps the play/pause animation when it changes.
                        if(exoplayer.getPlayWhenReady()){
                            exoplayer.setPlayWhenReady(false);
                        }else{
                            exoplayer.setPlayWhenReady(true);
                        }
                    }catch (Exception ignore){}
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(exoplayer != null){
                    exoplayer.stop();
                    exoplayer.release();
                }
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    // finishAndRemoveTask also removes the task from the recent apps list, which
                    // plain finish does not.
                    finishAndRemoveTask();
                }else{
                    finish();
                }
            }
        });

    }

    /**
     * On API 21 and above the drawable is loaded with the app theme, so theme attributes in vector
     * drawables resolve.
     */
    private void setImageDrawable(AppCompatImageView appCompatImageView, int imageID) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            appCompatImageView.setImageDrawable(getResources().getDrawable(imageID, getApplicationContext().getTheme()));
            }
        else{
            appCompatImageView.setImageResource(imageID);
        }
    }

    private void cast(){}


    /**
     * True only if the user setting allows it, the device runs API 24 or newer, and the device
     * reports the picture-in-picture feature.
     */
    private boolean isPIPEnabled(){

        boolean isValidSDK = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

        boolean isValidDevice = getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);

        return SettingsServices.isPIPEnabled() && isValidSDK &&isValidDevice;

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Pressing Home enters picture-in-picture unless casting; enterPIPMode also checks the
        // setting and device support.
        if(!isCastingNow){
            try{
                enterPIPMode();
            }catch (Exception ignore){}
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        if(isInPictureInPictureMode){
            // Entering picture-in-picture clears the overlay, which would otherwise cover most of
            // the small window.
            hideControlls();
        }

    }

    @Override
    public void enterPictureInPictureMode() {
        super.enterPictureInPictureMode();
    }

    @Override
    public boolean enterPictureInPictureMode(PictureInPictureParams params) {
        return super.enterPictureInPictureMode(params);
    }

    /**
     * On API 26 and above, enters picture-in-picture with an aspect ratio from the player view's
     * current size, or from the video's size once known; a 1920x1080 stream gives 1920/1080. On
     * API 24 and 25 it uses the call without parameters. The platform throws for aspect ratios
     * outside the range it accepts, and any exception shows the toast.
     */
    private void enterPIPMode(){
        try{

            if(isPIPEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                Rational rational = new Rational(newPlayerView.getWidth(), newPlayerView.getHeight());

                PictureInPictureParams params = new PictureInPictureParams.Builder()
                        .setAspectRatio(rational)
                        .build();

                // Prefer the video's own aspect ratio once it is known
                PictureInPictureParams currentParams = params;

                if(currentVideoWidth != 0 && currentVideoHeight != 0){
                    currentParams = new PictureInPictureParams.Builder()
                            .setAspectRatio(new Rational(currentVideoWidth, currentVideoHeight))
                            .build();

                }

                enterPictureInPictureMode(currentParams);


            }else{

                enterPictureInPictureMode();
            }
            }
        }catch (Exception e){
            Toast.makeText(NewPlayerActivity.this, "Picture in Picture not available!", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // Above API 23 the player is built here and released in onStop, so it lives while the
        // activity is visible. For a link lookup, it starts with the station's own streamURL until
        // the callback rebuilds it.
        if(!isCastingNow){
            if (Util.SDK_INT > Build.VERSION_CODES.M) {
                // setupExoPlayer releases any earlier player first, so a player built during
                // onCreate is replaced here.
                setupExoPlayer();

                if (newPlayerView != null) {
                    newPlayerView.onResume();
                }
            }

        }else{
            setupCastingModeViews(true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if(!isCastingNow){
            // At API 23 and below the player is built here, matching the release in onPause; above
            // API 23 it is rebuilt only if the view or player is missing, as after releasePlayer
            // nulled it.
            if ((Util.SDK_INT <= Build.VERSION_CODES.M || newPlayerView == null || exoplayer == null)) {

                setupExoPlayer();
                if (newPlayerView != null) {
                    newPlayerView.onResume();
                }
            }

        }else{
            setupCastingModeViews(true);
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // API 23 and below releases on pause, since onStop may not come before the process is
        // killed there.
        if(Util.SDK_INT <= Build.VERSION_CODES.M){
            if(newPlayerView != null)newPlayerView.onPause();
            // While casting, the field is kept, so the end of the session switches back to it.
            if(isCastingNow) releaseExoplayerWithoutSettingNull(); else releasePlayer();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Above API 23 the release waits until the activity is no longer visible, so playback
        // continues in a multi-window split.
        if(Util.SDK_INT > Build.VERSION_CODES.M){
            if(newPlayerView != null)newPlayerView.onPause();
            // While casting, the field is kept, so the end of the session switches back to it.
            if(isCastingNow) releaseExoplayerWithoutSettingNull(); else releasePlayer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending auto-hide so it cannot run on the views of a destroyed activity.
        hideControlsHandler.removeCallbacksAndMessages(null);
        if(castPlayer != null)castPlayer.release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a station with a different name causes a reload; the same station arriving again
        // changes nothing.
        Station newStation = (Station) intent.getSerializableExtra("current_station");

        if(newStation != null && !newStation.name.equals(currentStation.name)){
            isNewIntent = true;
        }


        NewPlayerActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Loading the new station reruns the link lookup or player setup, and the window
                // flags are set again for full-screen playback.
                if(newStation != null && !newStation.name.equals(currentStation.name)){
                    currentStation = newStation;
                    setupLabelsAndLinks();
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);


                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back releases the player and finishes instead of entering picture-in-picture.
        releasePlayer();
        finish();
    }

    /**
     * Rebuilds the local player from videoURL: releases the old one, makes a new SimpleExoPlayer
     * bound to the view, builds an HLS source with a user agent chosen by station type, wraps it
     * to loop, records its item in mediaQueue, attaches the listeners, and starts playback. The
     * state listener is added before prepare, so the first buffering state already shows the
     * spinner.
     */
    private void setupExoPlayer() {
        releasePlayer();
        //set Bandwidth Meter
        DefaultBandwidthMeter bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(this);
        // Create the player
        exoplayer = new SimpleExoPlayer.Builder(this).build();
        newPlayerView.setClickable(false);
        // The built-in controller is turned off so only this activity's overlay appears over the
        // video.
        newPlayerView.setUseController(false);
        newPlayerView.setPlayer(exoplayer);

        Uri uri = Uri.parse(videoURL);

        String userAgent = Util.getUserAgent(this, "app");


        // Stations of type OTHERS get one fixed user agent; every other type, and a null station,
        // get another.
        if (currentStation != null) {
            if (currentStation.type == TabCategory.OTHERS) {
                userAgent = "SepehrMobileExoPlayer / ir.IRIB.jk.MediaIRIB 3.8.P2.1.2.R/3.8.P2.1.2.R (Linux;Android 10) ExoPlayerLib/2.10.8";
            }else{
                userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.101 Safari/537.36";
            }
        }else{
            userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.101 Safari/537.36";
        }

        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(uri)
                .setMimeType(MimeTypes.APPLICATION_M3U8)
                .setMediaMetadata(        new MediaMetadata.Builder()
                        .setTitle(currentStation.name)
                        .build())
                .build();


        HlsMediaSource mediaSource =
                new HlsMediaSource.Factory(new DefaultDataSourceFactory(this, userAgent, bandwidthMeter))
                        .setAllowChunklessPreparation(true)
                        .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy())
                        .createMediaSource(mediaItem);

        // Looping restarts the source from its start whenever it ends, instead of the player
        // moving to an ended state.
        loopingMediaSource = new LoopingMediaSource(mediaSource);

        mediaQueue.clear();
        // mediaQueue gets the looping source's item if it has one, else the original item; this is
        // what a Cast session receives.
        if(loopingMediaSource.getMediaItem() == null){
            mediaQueue.add(mediaItem);

        }else{
            mediaQueue.add(loopingMediaSource.getMediaItem());
        }




        exoplayer.addListener(new Player.EventListener(){
            @Override
            public void onPlaybackStateChanged(int state) {
                if(state == Player.STATE_BUFFERING){
                    showProgress();
                }
                if(state == Player.STATE_READY){
                    // Reaching READY means the stream recovered, so the retry budget in
                    // onPlayerError starts over.
                    exoErrorCount = 0;
                    hideProgress();
                }
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                // The icon animates to pause when playback is requested and to play when it is
                // not, whatever caused the change.
                if(playWhenReady){
                    playToPauseAnimation();

                }
                if(!playWhenReady){
                    pauseToPlayAnimation();
                }
            }

            // Errors 1 to 9 rebuild the same source and restart playback, errors 10 and 11 release
            // the player, and from the 12th on errors are ignored. Reaching READY resets this
            // count; setupExoPlayer does not.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                exoErrorCount++;

                if(exoErrorCount >= 12)return;

                if(exoErrorCount >= 10){
                    releasePlayer();
                    return;
                }

                // Stopping and clearing first drops the failed load before the same source is set
                // and prepared again.
                exoplayer.stop();
                exoplayer.clearMediaItems();
                if(loopingMediaSource != null){
                    exoplayer.setMediaSource(loopingMediaSource);
                }else if(mediaQueue != null && !mediaQueue.isEmpty()){
                    exoplayer.setMediaItems(mediaQueue);
                }
                exoplayer.setPlayWhenReady(true);
                exoplayer.prepare();


            }
        });

        // Local playback starts from the looping source directly; mediaQueue is used when
        // switching players and as the fallback in onPlayerError.
        exoplayer.setMediaSource(loopingMediaSource);
        exoplayer.setPlayWhenReady(true);
        exoplayer.prepare();
        // Reports the decoded video size, which enterPIPMode uses for the picture-in-picture
        // aspect ratio.
        exoplayer.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int videoWidth, int videoHeight, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                currentVideoHeight = videoHeight;
                currentVideoWidth = videoWidth;


            }
        });
    }

    /**
     * Clears the icon, then on API 21 and above loads the play-to-pause animated vector, mutates
     * it so its animation state is not shared with other drawables from the same resource, and
     * starts it; below API 21 Glide cross-fades in a static pause icon instead.
     */
    private void playToPauseAnimation(){
        playButton.setImageDrawable(null);
        AnimatedVectorDrawable playBtnPauseAnimatedVectorDrawable = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            playBtnPauseAnimatedVectorDrawable =
                    (AnimatedVectorDrawable) ContextCompat.getDrawable(this, R.drawable.anim_play_to_pause);
            playBtnPauseAnimatedVectorDrawable.mutate();


            playButton.setImageDrawable(playBtnPauseAnimatedVectorDrawable);
        } else {
            Glide.with(getApplicationContext())
                    .load(R.drawable.ic_round_pause_circle)
                    .skipMemoryCache(true)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(playButton);
        }

         if(playBtnPauseAnimatedVectorDrawable != null)playBtnPauseAnimatedVectorDrawable.start();

    }

    private void pauseToPlayAnimation(){
        playButton.setImageDrawable(null);
        AnimatedVectorDrawable playBtnPauseAnimatedVectorDrawable = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            playBtnPauseAnimatedVectorDrawable =
                    (AnimatedVectorDrawable) ContextCompat.getDrawable(this, R.drawable.anim_pause_to_play);
            playBtnPauseAnimatedVectorDrawable.mutate();


            playButton.setImageDrawable(playBtnPauseAnimatedVectorDrawable);
        } else {
            Glide.with(getApplicationContext())
                    .load(R.drawable.ic_round_play_circle)
                    .skipMemoryCache(true)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(playButton);
        }

        if(playBtnPauseAnimatedVectorDrawable != null)playBtnPauseAnimatedVectorDrawable.start();


    }

    private void setVolumeSeekBarPosition(){
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Maps stream steps to a 0–100 percentage, multiplying before dividing so integer division
        // does not round to zero; 7 of 15 steps gives 700 / 15 = 46.
        int currentVolume = 100 * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setProgress(currentVolume);
        setSpeakerImageViewImage(currentVolume);

    }


    /**
     * Sets the bar from the current stream volume and installs the listener that drives it.
     * setupLabelsAndLinks calls this on every station load, replacing the listener each time.
     */
    private void setupVolumeSeekbar(){
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        int currentVolume = 100 * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setProgress(currentVolume);

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the user's moves set the volume; setVolumeSeekBarPosition moves the bar to
                // match the volume.
                if(!fromUser)return;

                // The auto-hide is cancelled while dragging; onStopTrackingTouch arms it again
                // when the finger lifts.
                hideControlsHandler.removeCallbacksAndMessages(null);

                // Dragging the bar undoes a mute from the speaker button, so the new stream volume
                // is audible.
                if(exoplayer != null)exoplayer.setVolume(1.0f);

                // This maps a 0–100 progress value back to stream steps, truncating. For example,
                // 15 * 46 / 100 = 6.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * progress/100, 0);
                setSpeakerImageViewImage(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                firehideControlsHandler();
            }
        });

    }

    /**
     * Picks the speaker icon from a 0–100 position: 60 and above is up, 2 to 59 is down, 1 or less
     * is off; for example 75 is up, 30 is down, 1 is off. Glide loads an icon only when the band
     * differs from currentSpeakerState, and the down and off icons fall back to the up icon if
     * loading fails.
     */
    private void setSpeakerImageViewImage(int position){

        if(position >= 60 && currentSpeakerState != SpeakerEnum.UP){
                Glide.with(getApplicationContext())
                        .load(R.drawable.ic_volume_up)
                        .skipMemoryCache(true)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(speakerImageView);

            currentSpeakerState = SpeakerEnum.UP;

        }else if(position < 60 && position >= 2 && currentSpeakerState != SpeakerEnum.DOWN){
            Glide.with(getApplicationContext())
                    .load(R.drawable.ic_volume_down)
                    .skipMemoryCache(true)
                    .error(R.drawable.ic_volume_up)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(speakerImageView);

            currentSpeakerState = SpeakerEnum.DOWN;
        }else if(position <= 1 && currentSpeakerState != SpeakerEnum.OFF){
            Glide.with(getApplicationContext())
                    .load(R.drawable.ic_volume_off)
                    .skipMemoryCache(true)
                    .error(R.drawable.ic_volume_up)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(speakerImageView);

            currentSpeakerState = SpeakerEnum.OFF;
        }
    }

    /**
     * Releases the local player but leaves the field set, so the casting code can still compare
     * against it and switch back; stop runs only if it was playing.
     */
    private void releaseExoplayerWithoutSettingNull(){
        if(exoplayer != null){
            if (exoplayer.isPlaying()) {
                exoplayer.setPlayWhenReady(false);
                exoplayer.stop();
            }
            exoplayer.release();
        }
    }

    /**
     * Detaches the view, releases the player and nulls the field; a null field makes onResume
     * build a new player. Exceptions during release are swallowed.
     */
    private void releasePlayer() {
        try{
        if (exoplayer != null) {
            if (exoplayer.isPlaying()) {
                exoplayer.setPlayWhenReady(false);
                exoplayer.stop();
            }
            newPlayerView.setPlayer(null);
            exoplayer.release();

            exoplayer = null;
        }
        } catch (Exception e) {

        }
    }

    /**
     * Copies the station's URL, name and description into fields and labels, resets the volume
     * bar, then chooses how to start: TELE stations ask the shared Downloader for a link using the
     * user's server setting, GL stations ask a new Downloader through the router setting, and any
     * other type plays streamURL directly. The lookups answer through onTeleParsed, onGLParsed or
     * onChannelLinkFailure.
     */
    private void setupLabelsAndLinks(){

        videoURL = currentStation.streamURL;
        channelName = currentStation.name;

        channelDescription = currentStation.desc;
        channelNameTextView.setText(channelName);

        // A station with an empty description shows the app name in its place.
        if(channelDescription.isEmpty()){
            descriptionTextView.setText(R.string.app_name);
        }else{
            descriptionTextView.setText(channelDescription);
        }

        setupVolumeSeekbar();

        if(currentStation.streamType == StreamType.TELE){
            String mServer = SettingsServices.getTeleUserServer();

            Downloader.getInstance().getTeleChannelLinks(this,
                    mServer, currentStation.id,
                    currentStation.streamURL,
                    this);

        }else if(currentStation.streamType == StreamType.GL){
            Downloader downloader = new Downloader();

            downloader.getGLChannelLinks(this,
                    SettingsServices.getGlRouter(),
                    currentStation.id,
                    this,
                    videoURL);
        }
        else{
            setupExoPlayer();
        }

    }

    @Override
    public void onTeleParsed(String link) {
        try{
            // An empty link counts as a failed lookup.
            if(link.isEmpty()){
                onChannelLinkFailure();
                return;
            }

        }catch (Exception ignore){}

        // A usable link ends the failure streak before the player is rebuilt with it.
        linkFetchAttempts = 0;
        videoURL = link;
        setupExoPlayer();
    }

    @Override
    public void onGLParsed(String link) {
        // The GL link is used as given, with no empty check as in onTeleParsed.
        linkFetchAttempts = 0;

        videoURL = link;

        setupExoPlayer();

    }

    /**
     * Handles a failed lookup by failure count: the first two failures retry with
     * setupLabelsAndLinks, and for TELE stations also fetch fresh routes and retry again once they
     * arrive; the third shows a try-later toast for TELE or GL and stops retrying; the fourth and
     * later show the controls so the user can close or change the view.
     */
    @Override
    public void onChannelLinkFailure(){

        linkFetchAttempts++;

        if(linkFetchAttempts >= 4){
            showControlsWithAnimation();
            return;
        }

        if(linkFetchAttempts >= 3){
            if(currentStation != null && currentStation.streamType == StreamType.TELE){
                Toast.makeText(this, getString(R.string.try_later_TELE), Toast.LENGTH_LONG).show();
            }

            if(currentStation != null && currentStation.streamType == StreamType.GL){
                Toast.makeText(this, getString(R.string.try_later_GL), Toast.LENGTH_LONG).show();
            }
        }
        if(linkFetchAttempts <= 2){
            if(currentStation != null && currentStation.streamType == StreamType.TELE) {

                Downloader downloader = Downloader.getInstance();
                downloader.getTeleRoutes(this, new NetworkListener() {
                    @Override
                    public void onSuccess() {
                        setupLabelsAndLinks();
                    }

                    @Override
                    public void onError(String errorMessage) {
                    }
                });
            }
        }

        if(linkFetchAttempts < 3) {
            setupLabelsAndLinks();
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode,
                                              Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);

        // If the PIP window is closed, release our player and finish this Activity. Closing it
        // stops the activity first; expanding it back to full screen leaves it started, and
        // playback goes on.
        if (!isInPictureInPictureMode && getLifecycle().getCurrentState() == Lifecycle.State.CREATED) {
            // releasePlayer runs before finishAndRemoveTask, so the stream stops before the task
            // is removed.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                releasePlayer();
                finishAndRemoveTask();
            }
        }
    }

}
