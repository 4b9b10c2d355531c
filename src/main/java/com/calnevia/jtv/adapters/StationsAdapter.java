/*
 * Feeds a RecyclerView with station rows, each showing a logo loaded by Glide, a name, a
 * description and a favourite star that toggles the station id in the favourites kept by
 * SettingsServices. A row tap goes playRadio, then showAds, which asks InterstitialHelper to show
 * an interstitial, and its onAdClosed callback calls closeInterstitialAd with the saved position.
 * closeInterstitialAd then opens the in-app player, an external viewer for link stations, or a
 * StationFragment with the station's details. The station list and lastSelectedPOS are state
 * shared between binding, tap handling and the ad callbacks. A second ad path through the Facebook
 * InterstitialAd (showFBAds, loadFBAds) has its own retry counter, which playRadio resets.
 */
package com.calnevia.jtv.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.calnevia.jtv.NewPlayerActivity;
import com.calnevia.jtv.R;
import com.calnevia.jtv.fragments.StationFragment;
import com.calnevia.jtv.helpers.AdsService;
import com.calnevia.jtv.helpers.InterstitialHelper;
import com.calnevia.jtv.helpers.MenuHelper;
import com.calnevia.jtv.helpers.SettingsServices;
import com.calnevia.jtv.listeners.InterstitialHelperListener;
import com.calnevia.jtv.model.Station;
import com.calnevia.jtv.model.StreamType;

import java.util.ArrayList;

public class StationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * The adapter's own list: setStations clears it and copies entries in, so later changes to the
     * caller's list do not reach the rows until setStations is called again.
     */
    private ArrayList<Station> stations = new ArrayList<>();
    private Activity activity;

    private InterstitialAd fbInterstitialAd;
    /**
     * Counts Facebook interstitial load errors since the last row tap; onError keeps reloading
     * while it stays under 20.
     */
    private int fbInterstitialAtempts = 0;

    /**
     * Position of the most recently tapped row; ad-close callbacks read this field instead of
     * capturing a position, so the latest tap decides where navigation goes.
     */
    private int lastSelectedPOS;
    private String TAG = "StationsAdapter";
    private Boolean isEn;


    /**
     * Starts loading an interstitial at construction time so one may be available by the first row
     * tap.
     */
    public StationsAdapter(Activity activity, Boolean isEn) {
        this.activity = activity;
        this.isEn = isEn;
        Log.i(TAG, "StationsAdapter");

        loadAds();
    }

    /**
     * Chooses where a tapped station leads once its ad is closed; the intent is built first even
     * when the fragment branch below ends up being used instead.
     */
    private void closeInterstitialAd(int pos) {


        Intent intent = null;

        // Link stations are opened by an external viewer
        if (!stations.get(pos).isLink && stations.get(pos).streamType != StreamType.LINK) {
            // The player gets the whole Station object as the "current_station" extra, which
            // requires Station to be Parcelable or Serializable for putExtra to accept it.
            intent = new Intent(activity, NewPlayerActivity.class);
            intent.putExtra("current_station", stations.get(pos));
        }
        else {
            // Hands the station's streamURL to whatever installed app handles ACTION_VIEW for that
            // URI.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stations.get(pos).streamURL));
        }



        // Only when all three settings checks pass does the row open the details fragment instead
        // of starting the intent.
        if (!SettingsServices.isTamashaEnabled() && !SettingsServices.isSafeNewLogs() && SettingsServices.isFirstInstall(activity)) {
            StationFragment nextFrag = new StationFragment();
            Bundle bundle = new Bundle();
            bundle.putString("stationDescription", stations.get(pos).desc);
            // Both description keys receive the same desc value.
            bundle.putString("enStationDescription", stations.get(pos).desc);
            bundle.putString("enName", stations.get(pos).name);
            bundle.putString("desc", stations.get(pos).desc);
            bundle.putString("logoURL", stations.get(pos).logoURL);
            bundle.putInt("pos", pos);

            nextFrag.setArguments(bundle);

            // The cast requires the adapter to have been built with a FragmentActivity, otherwise
            // it throws ClassCastException here.
            MenuHelper.replaceFragment((FragmentActivity) this.activity, nextFrag, "StationFragment", true);
        }
        else {
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app handles the link station's URL.
                Toast.makeText(activity, R.string.no_app_for_link, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadAds() {
        Log.i("loadAds", "loadAds: ");
        InterstitialHelper.getInstance().loadAd(activity);
    }

    /**
     * The position is stored in a field before the ad is shown because onAdClosed runs later and
     * reads lastSelectedPOS.
     */
    private void showAds(int pos) {
        lastSelectedPOS = pos;
        InterstitialHelper.getInstance().showAd(activity, new InterstitialHelperListener() {
            @Override
            public void onAdClosed() {
                closeInterstitialAd(lastSelectedPOS);
            }
        });
    }


    /**
     * Captures the old size before clearing so the removal notice covers every old row; with 5 old
     * and 8 new stations, rows 0 to 4 are reported removed and then 8 rows inserted from 0.
     */
    public void setStations(ArrayList<Station> newStations) {

        int oldCount = 0;
        if (this.stations != null ) {
            oldCount = this.stations.size();
            this.stations.clear();
            this.stations.addAll(newStations);

        }
        notifyItemRangeRemoved(0, oldCount);
        notifyItemRangeInserted(0, newStations.size());


    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        Log.i(TAG, "onCreateViewHolder");
        View v = inflater.inflate(R.layout.station_cell_relative_layout, parent, false);

        return new ViewHolder(v);
    }


    /**
     * Resolves a drawable by name in this app's package; getIdentifier returns 0 when no drawable
     * has that name.
     */
    public int getImageId(String drawableName)
    {
        return activity.getResources().getIdentifier(drawableName, "drawable", activity.getPackageName());
    }

    /**
     * Shows a filled star for a favourite and a bordered one otherwise; on Lollipop and later the
     * drawable is resolved against the application theme.
     */
    public void setFavoriteImageView(boolean isFavorite, AppCompatImageButton favoriteImageView)
    {
        if (isFavorite)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                favoriteImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_round_star_filled, activity.getApplicationContext().getTheme()));
            } else {
                favoriteImageView.setImageResource(R.drawable.ic_round_star_filled);
            }
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                favoriteImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_round_star_border, activity.getApplicationContext().getTheme()));
            } else {
                favoriteImageView.setImageResource(R.drawable.ic_round_star_border);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ViewHolder viewHolder = (ViewHolder)holder;
        Log.i(TAG, "onBindViewHolder");
        // Guards against binding when the list is empty so stations.get below cannot throw.
        if (stations.isEmpty()) {
            return;
        }

        viewHolder.favoriteImageView.setClickable(true);

        // The star reflects whether this station's id is in the stored favourites at bind time.
        setFavoriteImageView(SettingsServices.getFavorites().contains(stations.get(position).id),viewHolder.favoriteImageView);

        // The listener uses the position captured at bind time, so it stays correct only until the
        // list changes and the rows are rebound.
        viewHolder.favoriteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<String> favorites = SettingsServices.getFavorites();
                Boolean hasFavorite = false;
                if (!favorites.isEmpty()) {
                    hasFavorite = favorites.contains(stations.get(position).id);
                }

                // Toggles membership by id, saves the whole list back through setFavorites and
                // updates the icon at once, so the star changes without a rebind.
                if (hasFavorite) {
                    Log.i("favoriteImageView", "favoriteImageView: has");
                    favorites.remove(stations.get(position).id);
                    SettingsServices.setFavorites(favorites);
                    setFavoriteImageView(false, viewHolder.favoriteImageView);
                    Toast.makeText(activity,stations.get(position).name+" "+activity.getString(R.string.removed_from_favorites), Toast.LENGTH_SHORT).show();
                } else {
                    Log.i("favoriteImageView", "favoriteImageView: Does not have");
                    Toast.makeText(activity, stations.get(position).name+" "+activity.getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
                    favorites.add(stations.get(position).id);
                    SettingsServices.setFavorites(favorites);
                    setFavoriteImageView(true, viewHolder.favoriteImageView);
                }
            }
        });
        // The whole row starts the ad-then-play flow for the bound position.
        viewHolder.rootView.setOnClickListener(view -> playRadio(position));

        Station station = stations.get(position);
        viewHolder.radioName.setText(station.name);
        viewHolder.radioDescription.setText(station.desc);

        // Clearing the image first stops a recycled holder from briefly showing the previous
        // station's logo while the new one loads.
        viewHolder.imageView.setImageDrawable(null);

        RequestOptions requestOptions = new RequestOptions();

        // Each bind gets a fresh orange spinner as Glide's placeholder, with the app logo as the
        // error image.
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(activity);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(40f);
        circularProgressDrawable.setColorSchemeColors(Color.parseColor("#FF9F0A"));
        circularProgressDrawable.start();
        // The previous bind's spinner is stopped, so each holder runs at most one.
        if (viewHolder.progressDrawable != null) viewHolder.progressDrawable.stop();
        viewHolder.progressDrawable = circularProgressDrawable;
        requestOptions.placeholder(circularProgressDrawable);
        requestOptions.error(R.drawable.logo);


        if (station.logoURL.contains("http")) { // Not local logo.
            Glide.with(activity)
                    .setDefaultRequestOptions(requestOptions)
                    .load(station.logoURL)
                    .fitCenter()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Reapplies the name and description of the station captured at bind
                            // time whether the load fails or succeeds.
                            viewHolder.radioName.setText(station.name);
                            viewHolder.radioDescription.setText(station.desc);
                            // Returning false lets Glide still put the error drawable or loaded
                            // image into the target itself.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            viewHolder.radioName.setText(station.name);
                            viewHolder.radioDescription.setText(station.desc);
                            return false;
                        }
                    })
                    .into(viewHolder.imageView);
        }
        else {
            Glide.with(activity)
                    .setDefaultRequestOptions(requestOptions)
                    .load(getImageId(station.logoURL))
                    .fitCenter()
                    .into(viewHolder.imageView);
        }

    }

    @Override
    public int getItemCount() {
        return stations.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView radioName;
        public TextView radioDescription;
        public RelativeLayout relativeLayout;
        public AppCompatImageButton favoriteImageView;
        public View rootView;
        /**
         * Kept so the next bind of this holder can stop the spinner it started.
         */
        public CircularProgressDrawable progressDrawable;


        public ViewHolder(View rootView) {
            super(rootView);
            imageView = rootView.findViewById(R.id.stationImageView);
            radioName = rootView.findViewById(R.id.stationTextView);
            favoriteImageView = rootView.findViewById(R.id.favoriteImageView);
            radioDescription = rootView.findViewById(R.id.descriptionTextView);
            this.rootView = rootView;

        }
    }



    /**
     * Toggles the station id in the favourites list and shows the matching star as the view's
     * background.
     */
    private void addToFavorite(int pos, ImageView favoriteImageView){

        ArrayList<String> favorites = SettingsServices.getFavorites();
        Boolean hasFavorite = favorites.contains(stations.get(pos).id);

        if (hasFavorite) {
            favorites.remove(stations.get(pos).id);
            favoriteImageView.setBackgroundResource(R.drawable.ic_round_star_border);

        } else {
            favorites.add(stations.get(pos).id);
            SettingsServices.setFavorites(favorites);
            favoriteImageView.setBackgroundResource(R.drawable.ic_round_star_filled);
        }

    }

    /**
     * Resets the Facebook retry counter so each tap allows a full set of load retries, then shows
     * the ad for the tapped row.
     */
    private void playRadio(int pos) {
        SettingsServices.printAllSettings();
        fbInterstitialAtempts = 0;
        showAds(pos);
    }

    /**
     * Shows the Facebook interstitial only if it is loaded and not invalidated; otherwise it
     * starts a new load and goes straight to the station, so the user is not held up.
     */
    private void showFBAds(int pos) {
        if (fbInterstitialAd.isAdLoaded() && !fbInterstitialAd.isAdInvalidated()) {
            fbInterstitialAd.show();
        }
        else {
            loadFBAds();
            closeInterstitialAd(pos);
        }
    }
    private void loadFBAds() {
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);
        Log.e(TAG, "Interstitial ad loadFBAds.");
        // Builds a new InterstitialAd on every call, so each reload replaces the previous instance
        // held in the field.
        fbInterstitialAd = new InterstitialAd(activity, AdsService.getFBInterstitialKey());
        // Set a listener to get notified on changes or when the user interacts with the ad.
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
                // Navigates to the last tapped station, then preloads the next ad.
                closeInterstitialAd(lastSelectedPOS);
                loadFBAds();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                // Starting from 0 after a tap, errors 1 to 19 each trigger a reload; the 20th
                // error stops the chain until the next tap resets the counter.
                fbInterstitialAtempts ++;
                if (fbInterstitialAtempts < 20 ) {
                    loadFBAds();
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");

                // A clicked ad is spent, so a fresh one is loaded.
                loadFBAds();

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");

            }
        };


        fbInterstitialAd.loadAd(
                fbInterstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    public void onDestroy() {
    }


}
