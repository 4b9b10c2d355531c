/*
 * Shows the stations of one tab category in a list. It loads them through the shared Downloader
 * singleton and refreshes them when the stored list is empty, a refresh is forced, or a
 * per-category interval has passed since the last displayed update. setupData picks the source for
 * the category, and each of its paths ends in setStationsList. That call stores the list and hands
 * it to setStationsAdapterStations, which updates the adapter, the empty-state button, the
 * progress overlay and the refresh toast. The search box filters the stored list by name through
 * updateSearchedData and setStationsListFromSearch without replacing it, while the shared flags
 * forceUpdate and errorHappenedInDataFetch decide whether a fetch happens and what the empty-state
 * button offers.
 */
package com.calnevia.jtv.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnevia.jtv.R;
import com.calnevia.jtv.adapters.StationsAdapter;
import com.calnevia.jtv.helpers.Downloader;
import com.calnevia.jtv.listeners.DownloaderListener;
import com.calnevia.jtv.model.Station;
import com.calnevia.jtv.model.TabCategory;

import java.util.ArrayList;

/**
 * Instances come from getInstance, so the tab category lives in the arguments bundle. The adapter
 * is built in onCreate, before any view exists, and is released only in onDestroy.
 */
public class StationsListFragment extends BaseFragment {
    private StationsAdapter stationsAdapter;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private final String TAG = "StationsListFragment";
    private static final String ARG_FAVORITES_TAB = "com.fragments.isFavoritesTab";
    private static final String ARG_TAB_CATEGORY = "com.fragments.tabCategory";
    private static final String ARG_MEDIA_STATIONS = "com.fragments.ARG_MEDIA_STATIONS";
    private TextView noFavoriteItemsTextView;
    private Button noItemsButton;
    private RelativeLayout progressLayout;
    private LinearLayout searchViewContainer;
    private SearchView searchView;
    private Button searchViewCancelButton;
    private boolean errorHappenedInDataFetch = false;
    /**
     * Set by a tap on the try-again button and cleared only once a list is shown without a fetch
     * error, so after a failed fetch it stays set and the next setupData call fetches again.
     */
    public boolean forceUpdate = false;
    /**
     * Zero until the first displayed update, so the first setupData call always finds the refresh
     * interval elapsed.
     */
    private long lastUpdatedTimeStamp = 0;

    /**
     * Full list for this tab; search results are shown from it but never written into it, so
     * clearing the query can restore it.
     */
    private ArrayList<Station> stationsList = new ArrayList<>();
    private ArrayList<Station> favoriteStationsList = new ArrayList<>();
    private ArrayList<Station> searchedStationsList = new ArrayList<>();

    private boolean isFavoritesTab = false;
    private TabCategory tabCategory = TabCategory.SARASARI;

    /**
     * Returns early until onViewCreated has found the views. Hiding also empties the query and
     * collapses the box so a later reopen starts blank, while showing expands it for input.
     */
    public void showHideSearchView() {
        if (searchViewContainer == null) {
            return;
        }
        if (searchViewContainer.getVisibility() == View.VISIBLE) {
            searchViewContainer.setVisibility(View.GONE);
            searchView.setQuery("", false);
            searchView.setIconified(true);
        } else {
            searchViewContainer.setVisibility(View.VISIBLE);
            searchView.setIconified(false);
        }

    }

    /**
     * The field is replaced even when the adapter is missing, but the timestamp moves only when
     * the list is actually displayed, so a null list leaves the refresh due.
     */
    private void setStationsList(ArrayList<Station> stations, boolean shouldSetLastUpdateTime) {
        stationsList = stations;
        if (stationsAdapter != null) {
            if (stationsList != null) {
                setStationsAdapterStations(stationsList);
                if (shouldSetLastUpdateTime) {
                    lastUpdatedTimeStamp = System.currentTimeMillis();
                }
            }
        }

    }

    private void setStationsListFromSearch(ArrayList<Station> stations) {
        // Cleared while the result is set, so an empty search result shows "no items" rather than
        // "try again". Nothing is reloaded, so the error and a pending forced refresh come back.
        boolean errorBeforeSearch = errorHappenedInDataFetch;
        boolean forceUpdateBeforeSearch = forceUpdate;
        errorHappenedInDataFetch = false;
        forceUpdate = false;
        if (stationsAdapter != null) {
            // A collapsed search view or a null result falls back to the full stored list instead
            // of the filtered one.
            if (searchView.isIconified() || stations == null) {
                if (stationsList != null) {
                    setStationsAdapterStations(stationsList);
                }
            } else {
                setStationsAdapterStations(stations);
            }
        }
        errorHappenedInDataFetch = errorBeforeSearch;
        forceUpdate = forceUpdateBeforeSearch;

    }

    /**
     * Only a failed fetch on a non-favorites tab turns the button into a clickable try-again
     * control, whose listener forces setupData; otherwise it is a plain, non-clickable no-items
     * label.
     */
    private void makeNoItemsButtonVisible() {
        noItemsButton.setVisibility(View.VISIBLE);
        if (errorHappenedInDataFetch && tabCategory != TabCategory.FAVORITES) {
            noItemsButton.setText(getFragmentContext().getString(R.string.try_again));
            noItemsButton.setClickable(true);
            noItemsButton.setBackgroundResource(R.drawable.white_oval);
        } else {
            noItemsButton.setText(getFragmentContext().getString(R.string.no_items));
            noItemsButton.setClickable(false);
            noItemsButton.setBackgroundResource(R.drawable.background_my_projects_item);
        }
    }

    /**
     * Empty and null lists both reach the adapter and show the empty-state button, while a
     * non-empty list hides it with INVISIBLE, which keeps its layout space. The progress overlay
     * is hidden in every case, and the updated toast appears only for a forced refresh that ended
     * without error.
     */
    private void setStationsAdapterStations(ArrayList<Station> stationsList) {
        if (stationsList == null || stationsList.isEmpty()) {
            stationsAdapter.setStations(stationsList);
            makeNoItemsButtonVisible();
        } else {
            stationsAdapter.setStations(stationsList);
            noItemsButton.setVisibility(View.INVISIBLE);
        }

        hideProgressView();

        if (forceUpdate && !errorHappenedInDataFetch) {
            Toast.makeText(getFragmentContext(), getFragmentContext().getString(R.string.channels_are_updated)
                    , Toast.LENGTH_SHORT).show();
            forceUpdate = false;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter lives for the whole fragment rather than one view, so it is released here
        // instead of in onDestroyView.
        if (stationsAdapter != null) {
            stationsAdapter.onDestroy();
        }

    }

    /**
     * Only the category goes into the arguments; initArguments reads it back in onCreateView, and
     * a missing key leaves the SARASARI default.
     */
    public static StationsListFragment getInstance(TabCategory tabCategory) {
        Bundle arguments = new Bundle();
        StationsListFragment fragment = new StationsListFragment();
        arguments.putSerializable(ARG_TAB_CATEGORY, tabCategory);
        fragment.setArguments(arguments);
        return fragment;
    }

    private void updateSearchedData(String searchedString) {
        // A whitespace-only query such as "  " trims to empty and restores the full list like an
        // empty one.
        if (searchedString.trim().isEmpty()) {
            // An empty query shows the full list again
            searchedStationsList = stationsList;
            setStationsListFromSearch(searchedStationsList);
        } else {
            ArrayList<Station> tempStationsList = new ArrayList<>();
            for (Station station : stationsList) {
                Log.i(TAG, "updateSearchedData - searchedString: " + searchedString);
                Log.i(TAG, "updateSearchedData - station name " + station.name);

                // Case-insensitive substring match: the query "AB" keeps a station named "Tabla".
                // Matches go into a new list, leaving stationsList unchanged.
                if (station.name.toLowerCase().contains(searchedString.toLowerCase())) {
                    tempStationsList.add(station);
                }
            }
            setStationsListFromSearch(tempStationsList);
            Log.i(TAG, "updateSearchedData: " + tempStationsList.size());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // Built before any view so that one adapter serves every view this fragment creates.
        stationsAdapter = new StationsAdapter(getFragmentActivity(), true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.i(TAG, "onCreateView");
        // Arguments are read before onViewCreated runs setupData, which branches on tabCategory.
        initArguments();
        return inflater.inflate(R.layout.fragment_stations_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.stations_recycler_view);
        noItemsButton = view.findViewById(R.id.noItemsTextView);
        noFavoriteItemsTextView = view.findViewById(R.id.noFavoriteItemsTextView);
        progressLayout = view.findViewById(R.id.progressLayout);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // This three-column grid is replaced further down by a vertical LinearLayoutManager, so
        // the list is shown as a single column.
        layoutManager = new GridLayoutManager(getFragmentContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        searchViewContainer = view.findViewById(R.id.searchViewContainer);
        searchView = view.findViewById(R.id.searchView);
        searchViewCancelButton = view.findViewById(R.id.searchViewCancelButton);
        // Attached unconditionally; makeNoItemsButtonVisible leaves the button clickable only in
        // its try-again state.
        noItemsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forceUpdate = true;
                setupData();
            }
        });
        // Runs before the adapter is attached to the RecyclerView; it only needs the adapter
        // object from onCreate, and the later setAdapter shows whatever the adapter already holds.
        setupData();
        setupSearchView();


        LinearLayoutManager layoutManager = new LinearLayoutManager(getFragmentContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(stationsAdapter);



        initObservers();
    }

    private void setupSearchView() {
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "searchView tapped");
                searchView.setIconified(false);

            }
        });

        // Each keystroke and each submit refilters the full list; returning false lets SearchView
        // carry out its default handling as well.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                updateSearchedData(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                updateSearchedData(newText);
                return false;
            }
        });

        // Restores the full list on close; returning true tells SearchView the listener handled
        // the close, overriding its default clearing and collapsing.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                setStationsList(stationsList, false);
                return true;
            }
        });

        searchViewCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHideSearchView();
            }
        });
    }

    private void initObservers() {
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    private void initArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(ARG_TAB_CATEGORY)) {
                tabCategory = (TabCategory) bundle.getSerializable(ARG_TAB_CATEGORY);
            }
        }
    }

    private void showProgressView() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressView() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Intervals in milliseconds: 2000 (two seconds) for favorites, 1,200,000 (twenty minutes) for
     * OTHERS, and 3,600,000 (one hour) for every other category.
     */
    private long getUpdateTimeInterVal() {
        switch (tabCategory) {
            case FAVORITES:
                return 2000;
            case OTHERS:
                return 1200000;
            default:
                return 3600000;
        }

    }

    public void setupData() {
        if (stationsList == null) {
            stationsList = new ArrayList<>();
        }
        // Hidden up front so a stale try-again button is not shown while loading; the display code
        // shows it again if the result is empty.
        if (noItemsButton != null) {
            noItemsButton.setVisibility(View.GONE);
        }
        boolean shouldUpdateBaseOnTime;
        // Example: an OTHERS list displayed at time T is due again only once the clock passes T +
        // 1,200,000, so a call at T + 600,000 finds it fresh and fetches nothing.
        if ((lastUpdatedTimeStamp + getUpdateTimeInterVal()) < System.currentTimeMillis()) {
            shouldUpdateBaseOnTime = true;
        } else {
            shouldUpdateBaseOnTime = false;
        }
        Log.i("setupData---", "shouldUpdateBaseOnTime: " + shouldUpdateBaseOnTime + "\n" +
                "forceUpdate: "+forceUpdate+"\n" +
                "stationsList.isEmpty(): "+stationsList.isEmpty());
        Log.i("setupDatasetupData", "shouldUpdateBaseOnTime: "+shouldUpdateBaseOnTime);


        // With a fresh, non-empty stored list and no forced refresh, nothing below runs and the
        // view keeps what it shows.
        if (stationsList.isEmpty() || forceUpdate || shouldUpdateBaseOnTime) {
            Log.i(TAG, "setupData --- > is updating --- tabCategory: " + tabCategory.name());

            switch (tabCategory) {

                case SARASARI:
                    Log.i(TAG, "setupData --- default");
                    // The callback's own list is ignored; after parsing, the list is read back
                    // from the Downloader for this category.
                    if (Downloader.getInstance().getStationsByTabCategory(tabCategory).isEmpty()
                            || shouldUpdateBaseOnTime || forceUpdate) {
                        // we should start the progress view so that users know the resources are being fetched
                        showProgressView();
                        Downloader.getInstance().getStations(getFragmentContext(), new DownloaderListener() {
                            @Override
                            public void onParsed(ArrayList<Station> stations) {
                                errorHappenedInDataFetch = false;
                                setStationsList(Downloader.getInstance().getStationsByTabCategory(tabCategory), true);
                            }

                            @Override
                            public void onError(String error) {
                                // On failure the previous list is redisplayed with the error flag
                                // set, so an empty list offers try again and forceUpdate stays set
                                // for the next attempt.
                                errorHappenedInDataFetch = true;
                                setStationsList(stationsList, false);
                            }
                        }, false);
                    } else {
                        setStationsList(Downloader.getInstance().getStationsByTabCategory(tabCategory), false);
                    }
                    break;
                case FAVORITES:
                    // favorites come straight from the downloader without a fetch
                    errorHappenedInDataFetch = false;
                    stationsList = Downloader.getInstance().getFavoriteStations();
                    // With only a two-second interval, nearly every setupData call rereads and
                    // redisplays the favorites.
                    setStationsList(stationsList, true);
                    break;

                case OTHERS:
                    Log.i(TAG, "setupData --- OTHERS");
                    if (Downloader.getInstance().getStationsByTabCategory(tabCategory).isEmpty()
                            || shouldUpdateBaseOnTime
                            || forceUpdate) {
                        // we should start the progress view so that users know the resources are being fetched
                        showProgressView();

                        Downloader.getInstance().getOtherStations(getFragmentContext(), new DownloaderListener() {
                            @Override
                            public void onParsed(ArrayList<Station> stations) {
                                errorHappenedInDataFetch = false;
                                Log.i(TAG, "getStationsByTabCategory - onParsed: " + stations);
                                // Unlike the SARASARI branch, the list delivered to the callback
                                // is displayed directly.
                                setStationsList(stations, true);
                            }

                            @Override
                            public void onError(String error) {
                                errorHappenedInDataFetch = true;
                                // The previous stored list is kept on screen; the log line follows
                                // the redisplay so the error flag is already set when the button
                                // is drawn.
                                setStationsList(stationsList, false);
                                Log.i(TAG, "Error in getOtherStations");
                            }
                        });
                    } else {
                        setStationsList(Downloader.getInstance().getStationsByTabCategory(tabCategory), false);
                    }
                    break;
                default:
                    // If no stations are cached for this category, fetch them
                    if (Downloader.getInstance().getStationsByTabCategory(tabCategory).isEmpty()) {
                        // we should start the progress view so that users know the resources are being fetched
                        showProgressView();
                        Downloader.getInstance().getStations(getFragmentContext(), new DownloaderListener() {
                            @Override
                            public void onParsed(final ArrayList<Station> stations) {
                                errorHappenedInDataFetch = false;
                                setStationsList(Downloader.getInstance().getStationsByTabCategory(tabCategory), true);
                            }

                            @Override
                            public void onError(String error) {
                                errorHappenedInDataFetch = true;
                                setStationsList(stationsList, false);
                            }
                        }, false);
                    } else if (shouldUpdateBaseOnTime || forceUpdate) {

                        // With a cached list, a due or forced refresh only rereads the cache
                        // without calling getStations; when the cache is non-empty and the refresh
                        // is neither due nor forced, this branch leaves the display unchanged.
                        stationsList = Downloader.getInstance().getStationsByTabCategory(tabCategory);
                        setStationsList(stationsList, true);
                    }
                    break;
            }

        }

    }
}
