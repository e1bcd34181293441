/*
 * Drives the geofencing home screen: an Events tab and a Geofences tab over a ViewPager2 that
 * follow each other both ways. The screen shares one GeofenceViewModel with the fragments it
 * pushes over fragContainer. Search fragments report picks through onItemSelected, which stores
 * the pick in the view model and closes the sheet. Geofences are reloaded on every resume, and a
 * launch with fromGeofenceCreate set also loads them in onCreate and opens the Geofences page.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.GeofenceViewModel;
import app.geofence.GeofenceViewModelFactory;
import app.geofence.data.RealmGeofenceRepository;
import app.ticks.LabelEntry;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import theme.CacheCleaner;

import selection.ItemSelectContract;

import uk.co.obsania.solacelivetracking.model.GeoFence;
import uk.co.obsania.solacelivetracking.model.User;

public class ActivityGeofenceHome extends CustomThemeActivity implements ItemSelectContract.ItemSelectListener<Object>{

    /**
     * Created in onCreate from a factory over a RealmGeofenceRepository; picks are stored in it
     * and geofences are loaded through it.
     */
    private GeofenceViewModel viewModel;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;

    private void initViews() {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.tabViewPager);
    }

    private void popBackStack() {
        // popBackStack is only called when the back stack has entries.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Tab positions follow this array, 0 Events and 1 Geofences, matching TabAdapter's pages; each
     * icon is tinted with the primary colour using SRC_ATOP.
     */
    private void initTabs() {
        LabelEntry[] tabs = {
                new LabelEntry("Events ", R.drawable.ic_alert_holo),
                new LabelEntry("Geofences", R.drawable.ic_geofence)
        };

        for (LabelEntry tab : tabs) {
            Drawable drawable = androidx.core.content.ContextCompat.getDrawable(this, tab.iconResId);
            if (drawable != null) {
                drawable.setColorFilter(CacheCleaner.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
            }
            TabLayout.Tab tabItem = tabLayout.newTab();
            tabItem.setText(tab.label).setIcon(drawable);
            tabLayout.addTab(tabItem);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.geofence_top_tab_layout);
        initToolbar();
        initViews();

        if (actionBar != null) {
            actionBar.setTitle("Geofencing");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        GeofenceViewModelFactory factory = new GeofenceViewModelFactory(
                getApplication(), new RealmGeofenceRepository()
        );
        viewModel = new ViewModelProvider(this, factory)
                .get(GeofenceViewModel.class);


        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Tapping a tab moves the pager, and the page callback moves the tab selection, so either
        // side follows the other.
        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }
        };
        tabLayout.addOnTabSelectedListener(tabListener);
        initTabs();

        // TabAdapter has a fixed count of two, which matches the two tabs.
        TabAdapter adapter = new TabAdapter( this);
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                tabLayout.getTabAt(position).select();

            }
        });

        Intent intent = getIntent();
        Log.i("Geofence", "onCreate: intent: " + intent.getBooleanExtra("fromGeofenceCreate", false));
        // Only an explicit true opens the Geofences page, since a missing extra counts as false;
        // onResume then loads the geofences again.
        if(intent.getBooleanExtra("fromGeofenceCreate", false) == true){
            viewModel.loadGeofences();
            viewPager.setCurrentItem(1);
        }

        applyThemeColors();

    }

    @Override
    protected void applyThemeColors() {
        super.applyThemeColors();
        int primaryColor = CacheCleaner.getPrimaryColor();
        tabLayout.setBackgroundColor(CacheCleaner.getBackgroundColor());
        tabLayout.setSelectedTabIndicatorColor(primaryColor);
        tabLayout.setTabTextColors(primaryColor, primaryColor);
    }

    /**
     * Each show method adds its fragment over fragContainer with a slide-up animation and a
     * back-stack entry, so a pick or a cancel can close it through popBackStack.
     */
    public void showAddGeofenceFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.bottom_up, R.anim.hold,
                        R.anim.hold, R.anim.bottom_down)
                .add(R.id.fragContainer, new GeofenceEventFragment())
                .addToBackStack(null)
                .commit();
    }

    public void showEventsFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.bottom_up, R.anim.hold,
                        R.anim.hold, R.anim.bottom_down)
                .add(R.id.fragContainer, new GeofenceSearchFragment())
                .addToBackStack(null)
                .commit();
    }

    public void showGeofencesFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.bottom_up, R.anim.hold,
                        R.anim.hold, R.anim.bottom_down)
                .add(R.id.fragContainer, new TopUsersSearchFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onItemSelected(View sender, Object value) {
        // A User pick is stored as the selected user and a GeoFence pick as the selected geofence;
        // any other value is ignored, but the sheet is popped in every case.
        if (value instanceof User) {
            viewModel.setSelectedUser((User) value);

        } else if(value instanceof GeoFence) {
            viewModel.setSelectedGeofence((GeoFence) value);
        }
        popBackStack();
    }

    @Override
    public void onCancelButtonClicked(View v) {
        popBackStack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Prints the value held before the reload, so the output shows the previous list.
        System.out.println(viewModel.getGeofencesData().getValue());
        // Runs on every resume, including the first one straight after onCreate.
        viewModel.loadGeofences();
    }

    /**
     * Page 0 is the event list and page 1 the geofence list; any other position falls back to the
     * event list.
     */
    private static class TabAdapter extends FragmentStateAdapter {

        public TabAdapter(CustomThemeActivity activity) {
            super(activity);
        }

        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                default:
                    return new GeofenceEventListFragment();
                case 1:
                    return new GeofenceListFragment();
            }
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }

}
