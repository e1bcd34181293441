/*
 * Drives the create/edit screen for one geofence. A tab bar and a ViewPager2 follow each other
 * both ways, and sheets for picking users, locations and events are pushed over a fragment
 * container. The intent extras set the mode and which geofence the shared GeofenceViewModel loads,
 * and the mode sets how many tabs there are, so onCreate reads the extras before it builds the
 * tabs. Saving the geofence goes through InsertGeofenceTask, and adding a user in edit mode goes
 * through InsertGeofenceUsersTask. Both tasks report to onAsyncTaskFinished, and a saving overlay
 * blocks input while they run. After a successful save, the saved GeoFence is returned to the
 * caller and the activity finishes.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.GeofenceViewModel;
import app.geofence.GeofenceViewModelFactory;
import app.geofence.NetworkUtils;
import app.geofence.data.RealmGeofenceRepository;
import app.ticks.LabelEntry;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.material.tabs.TabLayout;
import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.TaskCallback;

import theme.CacheCleaner;

import selection.ItemSelectContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;

import uk.co.obsania.solacelivetracking.api.InsertGeofenceTask;
import uk.co.obsania.solacelivetracking.api.InsertGeofenceUsersTask;
import uk.co.obsania.solacelivetracking.model.GeoFence;
import uk.co.obsania.solacelivetracking.model.GeofenceUser;
import uk.co.obsania.solacelivetracking.model.User;

public class ActivityGeofence extends CustomThemeActivity implements ItemSelectContract.ItemSelectListener<Object>, TaskCallback {

    /**
     * Public and false by default, but onCreate overwrites it from the createMode extra, whose
     * default is true, so an intent without that extra opens in create mode.
     */
    public boolean createMode = false;

    /**
     * Created in onCreate by a factory over a RealmGeofenceRepository; its repository is cast back
     * to RealmGeofenceRepository when the insert tasks are built.
     */
    private GeofenceViewModel viewModel;
    /**
     * Null when the intent has no geofenceId extra; onCreate then starts from a new GeoFence
     * instead of loading one.
     */
    private String geofenceId;
    private TabLayout tabLayout;
    private ViewPager2 tabViewPager;
    private ConstraintLayout savingLayout;
    private ProgressBar savingProgressBar;
    private TextView savingTextView;
    private Button savingButton;
    private ImageView savingImageView;

    /**
     * Holds three entries in create mode and four otherwise; TabAdapter takes its page count from
     * this array's length.
     */
    private LabelEntry[] tabs;

    /**
     * Must run after setContentView, because each lookup searches the views inflated from
     * geofence_top_tab_layout.
     */
    private void initViews() {
        tabLayout = findViewById(R.id.tabLayout);
        tabViewPager = findViewById(R.id.tabViewPager);
        savingLayout = findViewById(R.id.savingConstraintLayout);
        savingProgressBar = findViewById(R.id.savingProgressBar);
        savingTextView = findViewById(R.id.savingTextView);
        savingImageView = findViewById(R.id.savingImageView);
        savingButton = findViewById(R.id.savingButton);
    }

    /**
     * Kept so that a new fade-in can cancel one that is still running before it starts.
     */
    private ViewPropertyAnimator savingAnimator = null;

    /**
     * Updates the {@link #savingLayout} to show the loading spinner and disable
     * all user interaction
     *
     * @param text Display text to show
     */
    private void showSavingOverlay(String text) {
        savingLayout.setVisibility(View.VISIBLE);
        // Being clickable and focusable lets the visible overlay take the touches meant for the
        // views beneath it, which is how input is blocked while saving.
        savingLayout.setClickable(true);
        savingLayout.setFocusable(true);
        savingProgressBar.setVisibility(View.VISIBLE);
        savingTextView.setText(text);
        savingButton.setVisibility(View.INVISIBLE);
        savingImageView.setVisibility(View.INVISIBLE);

        // Cancelling first stops two fades on the same view from competing when the overlay is
        // shown again before the last fade has ended.
        if (savingAnimator != null) {
            savingAnimator.cancel();
        }
        // Fades the overlay's alpha to 1 over 300 ms at a constant rate.
        savingAnimator = savingLayout.animate()
                .alpha(1f)
                .setInterpolator(new LinearInterpolator())
                .setDuration(300);
        savingAnimator.start();
    }

    /**
     * Updates the {@link #savingLayout} to hide the loading spinner and re-enable
     * user interaction
     */
    private void hideSavingOverlay() {
        savingLayout.setVisibility(View.GONE);
        // Clearing clickable and focusable lets touches reach the tabs and pages again once the
        // overlay is gone.
        savingLayout.setClickable(false);
        savingLayout.setFocusable(false);
        savingProgressBar.setVisibility(View.GONE);
        savingButton.setVisibility(View.INVISIBLE);
        savingImageView.setVisibility(View.INVISIBLE);
    }

    private void popBackStack() {
        // popBackStack is only called when there is at least one back stack entry. A selection made with
        // nothing stacked leaves the fragment manager alone.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Builds the tab list from createMode, so onCreate must set that field first; the Events tab
     * is added only when editing, by copying the array into one that is one slot longer.
     */
    private void initTabs() {
        this.tabs = new LabelEntry[]{
                new LabelEntry("Details", R.drawable.ic_list_holo),
                new LabelEntry("Locations", R.drawable.ic_pin_primary),
                new LabelEntry("Users", R.drawable.ic_user)
        };
        if (!createMode) {
            this.tabs = Arrays.copyOf(tabs, tabs.length + 1);
            // After the copy, tabs.length is already the new length (4), so index 3 is the new
            // empty slot.
            this.tabs[tabs.length - 1] = (new LabelEntry("Events", R.drawable.ic_alert_holo));
        }

        for (LabelEntry tab : tabs) {
            // A null drawable is set as the icon without a tint.
            Drawable drawable = androidx.core.content.ContextCompat.getDrawable(this, tab.iconResId);
            if (drawable != null) {
                // SRC_ATOP tints only the icon's opaque pixels with the theme's primary colour, so
                // the icon keeps its shape.
                drawable.setColorFilter(CacheCleaner.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
            }
            TabLayout.Tab tabItem = tabLayout.newTab();
            tabItem.setText(tab.label).setIcon(drawable);
            // Tabs are added in array order, so each tab's position matches the page TabAdapter
            // builds for the same index.
            tabLayout.addTab(tabItem);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.geofence_top_tab_layout);
        initToolbar();
        initViews();

        createMode = getIntent().getBooleanExtra("createMode", true);
        this.geofenceId = getIntent().getStringExtra("geofenceId");

        // Without an action bar, the title and the up arrow are skipped.
        if (actionBar != null) {
            actionBar.setTitle(createMode ? "Create Geofence" : "View/Edit Geofence");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        GeofenceViewModelFactory factory = new GeofenceViewModelFactory(
                getApplication(), new RealmGeofenceRepository()
        );
        viewModel = new ViewModelProvider(this, factory)
                .get(GeofenceViewModel.class);

        GeoFence newGeofence = null;
        // An existing geofence is loaded through the view model, and the field takes whatever
        // value the LiveData holds right after reloadCurrentGeofence returns.
        if (geofenceId == null) {
            newGeofence = new GeoFence();
        } else {
            viewModel.setGeofenceId(geofenceId);
            viewModel.reloadCurrentGeofence();
            newGeofence = viewModel.getCurrentGeofenceData().getValue();
        }
        this.geofence = newGeofence;

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Tapping a tab moves the pager, and the page callback below moves the tab selection, so
        // each side follows the other.
        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }
        };
        tabLayout.addOnTabSelectedListener(tabListener);
        // Must run after createMode is read and before TabAdapter is built, because the adapter
        // sizes itself from the tabs array.
        initTabs();

        TabAdapter adapter = new TabAdapter(this, tabs);
        tabViewPager.setAdapter(adapter);

        if (createMode) {
            // With swiping turned off, pages change only when a tab is selected.
            tabViewPager.setUserInputEnabled(false);
        }

        tabViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Pages and tabs come from the same array, so every page index has a tab here.
                tabLayout.getTabAt(position).select();

            }
        });


        // Greys out and disables the Locations and Users tabs in create mode; disableTab needs the
        // tab views, so this must come after initTabs.
        if (createMode) {
            disableTab(1);
            disableTab(2);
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
     * Treats the TabLayout's first child as the strip that holds one view per tab, in tab order,
     * so index 1 is the second tab. Disabling that view stops taps on it, and alpha 0.5 greys it
     * out.
     */
    public void disableTab(Integer tab) {
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        View tabItem = tabStrip.getChildAt(tab);
        tabItem.setEnabled(false);
        tabItem.setAlpha(0.5f);
    }

    /**
     * Undoes disableTab on the same tab view: it is enabled again and made fully opaque.
     */
    public void enableTab(Integer tab) {
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        View tabItem = tabStrip.getChildAt(tab);
        tabItem.setEnabled(true);
        tabItem.setAlpha(1f);
    }

    public boolean isCreateMode() {return createMode;}

    /**
     * "User" stores isAdmin false and "Admin" stores true; any other string leaves the bundle
     * without an isAdmin key. The fragment slides up over fragContainer and is pushed on the back
     * stack so popBackStack can remove it.
     */
    public void showUserOrAdminFragment(String userOrAdmin){
        Bundle bundle = new Bundle();
        if(userOrAdmin.equals("User")){
            bundle.putBoolean("isAdmin", false);
        }else if(userOrAdmin.equals("Admin")){
            bundle.putBoolean("isAdmin", true);
        }

        GeofenceCustomNotifyTextFragment geofenceCustomNotifyTextFragment = new GeofenceCustomNotifyTextFragment();
        geofenceCustomNotifyTextFragment.setArguments(bundle);

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.bottom_up, R.anim.hold,
                        R.anim.hold, R.anim.bottom_down)
                .add(R.id.fragContainer, geofenceCustomNotifyTextFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Each show method adds its fragment over fragContainer with the same slide-up/slide-down
     * animations and a back-stack entry. That entry is what lets the selection and cancel
     * callbacks close the fragment with popBackStack.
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

    public void showAddLocationFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.bottom_up, R.anim.hold,
                        R.anim.hold, R.anim.bottom_down)
                .add(R.id.fragContainer, new GeofenceLocationFragment())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Passes geofenceId, which is null when the activity was opened without one.
     */
    public void showEditGeofenceFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.bottom_up, R.anim.hold,
                        R.anim.hold, R.anim.bottom_down)
                .add(R.id.fragContainer, new GeofenceUserSearchFragment(geofenceId))
                .addToBackStack(null)
                .commit();
    }

    public void showGeofenceUsersFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.bottom_up, R.anim.hold,
                        R.anim.hold, R.anim.bottom_down)
                .add(R.id.fragContainer, new TopUsersSearchFragment())
                .addToBackStack(null)
                .commit();
    }

    public void selectTab(Integer tab) {
        // Selecting a tab fires the tab listener, which moves the pager as well.
        tabLayout.getTabAt(tab).select();
    }

    @Override
    public void onItemSelected(View sender, Object value) {
        if(value instanceof User){
            User selectedUser = (User) value;
            // A duplicate is found by comparing ids as strings: a User whose id is 42 matches a
            // GeofenceUser whose userId is "42".
            ArrayList<GeofenceUser> users = viewModel.getUsersData().getValue();
            for(GeofenceUser geofenceUser : users){
                if(geofenceUser.getUserId().equals(selectedUser.getUserId().toString())){
                    String message = String.format("%s is already listed", selectedUser.getName());
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    // Returning here skips popBackStack, so the search fragment stays open after
                    // the toast.
                    return;
                }
            }
            if (createMode) {
                // In create mode the user is only added to the view model; no task is started.
                viewModel.addUserToGeofence(selectedUser);
            } else {
                showSavingOverlay("Saving user to geofence");
                // Kept in a field so that onAsyncTaskFinished can add this same object to the view
                // model and the geofence once the server accepts it; the status is fixed to
                // "Unknown" and the date to now.
                this.pendingGeofenceUser = new GeofenceUser(
                        geofenceId,
                        selectedUser.getUserId().toString(),
                        "Unknown",
                        new Date(),
                        selectedUser.getName(),
                        selectedUser.getUsername(),
                        selectedUser.getPhoneNumber()
                );
                ArrayList<GeofenceUser> newUsers = new ArrayList<>();
                newUsers.add(this.pendingGeofenceUser);
                try {
                    insertUsersTask = new InsertGeofenceUsersTask(this, newUsers, (RealmGeofenceRepository) viewModel.repository, createMode);
                    insertUsersTask.setCallback(this);
                    insertUsersTask.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if(value instanceof GeofenceUser) {
            // Picking a GeofenceUser only marks it as selected in the view model.
            viewModel.setSelectedGeofenceUser((GeofenceUser) value);
        }
        // Reached for every pick except a duplicate user, and closes the fragment that sent the
        // pick.
        popBackStack();
    }

    @Override
    public void onCancelButtonClicked(View v) {
        popBackStack();
    }

    /**
     * Only results that come back with this request code are read as place search results.
     */
    private final int AUTOCOMPLETE_REQUEST_CODE = 829;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                GeofenceLocationFragment fragment = new GeofenceLocationFragment();

                // The GeoFenceLocationFragment is added with no container and no tag, so no view
                // of its is placed in the layout here.
                fragmentManager
                        .beginTransaction()
                        .add(fragment, null)
                        .commit();
                Place place = Autocomplete.getPlaceFromIntent(data);
                // The place is passed on only when it has both a name and coordinates; otherwise
                // the added fragment receives nothing.
                if (place != null && place.getName() != null && place.getLatLng() != null) {
                    fragment.onPlaceSelected(place);
                }
            }
        }
    }

    private InsertGeofenceTask insertGeofenceTask;
    /**
     * The clicked save view, kept so that a failed save can enable it again.
     */
    private View saveButtonView;
    /**
     * Starts as the new or loaded geofence. It is replaced by the task's returned geofence after a
     * save, and receives pendingGeofenceUser when a user insert succeeds.
     */
    private GeoFence geofence;
    /**
     * Set just before an InsertGeofenceUsersTask starts, and read when that task finishes.
     */
    GeofenceUser pendingGeofenceUser;
    InsertGeofenceUsersTask insertUsersTask;

    /**
     * API call for Insert Geofence Task
     * @param v onClick view
     * @throws JSONException
     */
    public void onSaveClicked(View v) throws JSONException {
        // insertGeofenceTask is only set back to null when the save fails. While a task exists,
        // later clicks return here.
        if(insertGeofenceTask != null) {
            return;
        }

        // When offline, nothing is disabled or started, so the save button stays usable.
        if (NetworkUtils.isConnected(this)) {
            v.setEnabled(false);
            saveButtonView = v;

            showSavingOverlay("Saving geofence");

            // Sends the view model's current geofence, not the geofence field, together with
            // createMode.
            insertGeofenceTask = new InsertGeofenceTask(
                    this, viewModel.getCurrentGeofenceData().getValue(), (RealmGeofenceRepository) viewModel.repository, createMode
            );
            insertGeofenceTask.setCallback(this);
            insertGeofenceTask.execute();
        } else {
            Toast.makeText(this, "Not connected to internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks what's the result after the callback
     */
    @Override
    public void onAsyncTaskFinished(CallbackTask task, Exception error) {
        if (task instanceof InsertGeofenceTask) {
            if (error == null) {
                // The geofence the task returns, not the one that was sent, is what goes back to
                // the caller.
                this.geofence = ((InsertGeofenceTask) task).getGeofence();

                Intent data = new Intent();
                // The caller receives, with RESULT_OK, this boolean flag under the long key and
                // the saved geofence under "geofence".
                data.putExtra("uk.co.obsania.solacelivetracking.ActivityGeoFence.RESULT", true);
                data.putExtra("geofence", geofence);

                setResult(RESULT_OK, data);
                Toast.makeText(this, "Geofence: " + geofence.getName() + " saved to the server", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(this, "Unable to save geofence to the server", Toast.LENGTH_SHORT).show();
                hideSavingOverlay();
                // Clearing the task lets onSaveClicked start a new save, and the button is enabled
                // again so it can be clicked.
                insertGeofenceTask = null;
                if (saveButtonView != null) {
                    saveButtonView.setEnabled(true);
                }
            }

        } else if (task instanceof InsertGeofenceUsersTask) {
            if (error == null) {
                // The user is recorded locally only after the server accepts it, in both the view
                // model and the geofence field.
                if (!createMode) {
                    viewModel.addUser(pendingGeofenceUser);
                    this.geofence.setNewGeofenceUser(pendingGeofenceUser);
                    hideSavingOverlay();
                }
            } else {
                Toast.makeText(this, "Unable to save new geofence user to the server", Toast.LENGTH_SHORT).show();
                hideSavingOverlay();
            }
        }
    }

    /**
     * Maps page positions to fragments: 0 details, 1 locations, 2 users and 3 events, with any
     * other position falling back to details. Only the length of the tabs array is used, so page 3
     * is never built in create mode.
     */
    private static class TabAdapter extends FragmentStateAdapter {

        private LabelEntry[] tabs;

        public TabAdapter(CustomThemeActivity activity, LabelEntry[] tabEntries) {
            super(activity);
            this.tabs = tabEntries;
        }

        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                default:
                    return new GeofenceDetailFragment();
                case 1:
                    return new GeofenceLocationListFragment();
                case 2:
                    return new GeofenceUserListFragment();
                case 3:
                    return new GeofenceEventListFragment();
            }
        }

        @Override
        public int getItemCount() {
            // Three pages in create mode and four otherwise, matching the tabs added in initTabs.
            return tabs.length;
        }
    }


}
