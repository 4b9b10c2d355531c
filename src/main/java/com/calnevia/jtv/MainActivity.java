/*
 * Builds the tab pager, wires the search and About buttons, then starts ads. The pager's adapter
 * maps each position to one TabCategory constant and one title resource by the same index. Search
 * acts on whichever list fragment is resumed at the moment of the tap.
 */
package com.calnevia.jtv;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calnevia.jtv.fragments.AboutFragment;
import com.calnevia.jtv.fragments.StationsListFragment;
import com.calnevia.jtv.helpers.MenuHelper;
import com.calnevia.jtv.helpers.SettingsServices;
import com.calnevia.jtv.model.TabCategory;
import com.calnevia.jtv.views.NewViewPager;

/**
 * The main screen: one StationsListFragment tab per TabCategory, with search and About controls.
 * MenuHelper puts About, Privacy and station screens into main_frame over the tabs.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Position i pairs TabCategory.values()[i] with TAB_TITLES[i], so both orders must match.
     * getCount takes this array's length, so an enum with fewer constants would make getItem throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] TAB_TITLES = {R.string.tab_sarasari, R.string.tab_ostani, R.string.tab_mahvare,
            R.string.tab_favorites, R.string.tab_others};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        NewViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.storeAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only for a position it has no fragment for yet.
                // It tags each fragment it adds by pager id and position, which is how the tests
                // find them.
                return StationsListFragment.getInstance(TabCategory.values()[position]);
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TAB_TITLES[position]);
            }
        });

        findViewById(R.id.search_button).setOnClickListener(v -> {
            // Only the shown tab is resumed; this also finds the tabs that the pager restores.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof StationsListFragment && fragment.isResumed()) {
                    ((StationsListFragment) fragment).showHideSearchView();
                }
            }
        });
        findViewById(R.id.about_button).setOnClickListener(v ->
                MenuHelper.replaceFragment(this, new AboutFragment(), "AboutFragment", true));

        SettingsServices.initAds(this);
    }
}
