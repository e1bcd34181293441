/*
 * Shows the travellers attached to the host activity's manual itinerary as a list. Adding a
 * traveller is passed to the activity through the floating button, and removing one takes a row
 * tap followed by a confirmation action sheet. The itinerary comes from the activity in onAttach,
 * so the host must be ActivityManualItinerary and attachment must happen before the view is built.
 * A tapped user is kept in a field until the sheet answers, and a confirmed removal refreshes both
 * this list and the activity's UI.
 */
package uk.co.obsania.solacelivetracking.manualItinerary;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalverex.android.recyclerView.ViewHolderItemClickListener;

import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.customTheme.CustomThemeManager;
import uk.co.obsania.solacelivetracking.manualItinerary.model.ManualItinerary;
import uk.co.obsania.solacelivetracking.model.User;
import uk.co.obsania.solacelivetracking.util.ActionSheetDialogFragment;
import uk.co.obsania.solacelivetracking.widget.LineRecyclerViewItemDecoration;
import uk.co.obsania.solacelivetracking.widget.UserAdapter;

public class ManualItineraryTravellersFragment extends Fragment implements ViewHolderItemClickListener<User>, ActionSheetDialogFragment.ActionSheetCallback
{
    /**
     * Tag the confirmation sheet is shown under, so that a sheet already showing can be found and
     * replaced.
     */
    private static final String ACTION_SHEET_FRAGMENT_IDENTIFIER = "com.solaceglobal.actionSheetFragment";
    
    private TextView mTextView;
    private RecyclerView mRecyclerView;
    private FloatingActionButton mFab;
    private TextView mNoTravellersTextView;
    
    private ManualItinerary mManualItinerary;
    private UserAdapter mAdapter;
    
    /**
     * Set on every row tap and read in didSelectOptionAtIndex, because that callback only receives
     * the chosen index and not the user.
     */
    private User mUserToRemove;
    
    
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is another activity. The field holds a
        // reference to the activity's own itinerary object, so removals made here change the
        // activity's data directly.
        mManualItinerary = ((ActivityManualItinerary)context).mManualItinerary;
    }
    
    @Override
    public void onDetach()
    {
        super.onDetach();
        mManualItinerary = null;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_manual_itinerary_travellers, container, false);
        connectIds(v);
    
        mFab.setOnClickListener((View view) -> fabClicked(view));
        
        // onAttach must already have run, because the adapter is built from the itinerary's
        // travellers list.
        mAdapter = new UserAdapter(this, mManualItinerary.getTravellers());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new LineRecyclerViewItemDecoration(getContext(), Color.parseColor("#dddddd")));
        mRecyclerView.setAdapter(mAdapter);
        
        String appName = getString(R.string.app_name);
        // The traveller_suffix string is appended straight after the literal "travel", so that
        // resource has to carry the rest of the word.
        String string = "Please add all " + appName + " travel" + getString(R.string.traveller_suffix) + " who will be attached to this itinerary";
        mTextView.setText(string);
    
        mTextView.setBackgroundColor(CustomThemeManager.getPrimaryColour());
        mTextView.setTextColor(CustomThemeManager.getSecondaryColour());
        mFab.setBackgroundTintList(ColorStateList.valueOf(CustomThemeManager.getPrimaryColour()));
        Drawable drawable = mFab.getDrawable();
        // The icon is only tinted if the button has one; the tinted drawable is set back on the
        // button so the change shows.
        if (drawable != null)
        {
            DrawableCompat.setTintList(drawable, ColorStateList.valueOf(CustomThemeManager.getSecondaryColour()));
            mFab.setImageDrawable(drawable);
        }
        
        // Sets the initial visibility of the empty-state texts from the list as it is now.
        updateTravellers();
        
        return v;
    }
    
    protected void updateTravellers()
    {
        // This only redraws, so it relies on the adapter holding the same list that
        // getTravellers() returns and that removal edits.
        mAdapter.notifyDataSetChanged();
        
        // The empty-state label and the intro text are both shown only when there are no
        // travellers. With one or more travellers both become GONE rather than INVISIBLE, so the
        // list takes over their space.
        mNoTravellersTextView.setVisibility(mManualItinerary.getTravellers().size() == 0 ? View.VISIBLE : View.GONE);
        mTextView.setVisibility(mManualItinerary.getTravellers().size() == 0 ? View.VISIBLE : View.GONE);
    }
    
    private void connectIds(View v)
    {
        mTextView = (TextView)v.findViewById(R.id.textView);
        mRecyclerView = (RecyclerView)v.findViewById(R.id.recyclerView);
        mFab = (FloatingActionButton)v.findViewById(R.id.fab);
        mNoTravellersTextView = (TextView)v.findViewById(R.id.noTravellersTextView);
    }
    
    private void fabClicked(View v)
    {
        ((ActivityManualItinerary)getActivity()).addTraveller();
    }
    
    @Override
    public void onViewHolderItemClicked(View v, User data)
    {
        mUserToRemove = data;
    
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Any sheet still showing under the same tag is removed in the same transaction as the new
        // one is shown, so repeated taps never stack two sheets.
        Fragment actionSheetDialog = getActivity().getSupportFragmentManager().findFragmentByTag(ACTION_SHEET_FRAGMENT_IDENTIFIER);
        if (actionSheetDialog != null) transaction.remove(actionSheetDialog);
        
        ActionSheetDialogFragment fragment = new ActionSheetDialogFragment();
        
        Bundle args = new Bundle();
        String title = "Remove from itinerary?";
        args.putString("com.shutt.actionSheetDialogFragment.title", title);
        String description = "Would you like to remove " + data.getName() + " from this itinerary?";
        args.putString("com.shutt.actionSheetDialogFragment.description", description);
        ArrayList<ActionSheetDialogFragment.ActionSheetButton> buttonList = new ArrayList<>();
        // This is the only option, so it sits at index 0, which is the index
        // didSelectOptionAtIndex tests for. The cancel choice comes from the showsCancel flag
        // instead.
        buttonList.add(new ActionSheetDialogFragment.ActionSheetButton("YES", Color.RED));
        args.putParcelableArrayList("com.shutt.actionSheetDialogFragment.options", buttonList);
        args.putBoolean("com.shutt.actionSheetDialogFragment.showsCancel", true);
        fragment.setArguments(args);
        fragment.setActionSheetCallback(this);
        
        fragment.show(transaction, ACTION_SHEET_FRAGMENT_IDENTIFIER);
    }
    
    @Override
    public void didSelectOptionAtIndex(int index)
    {
        // Only index 0, the "YES" button, acts; any other index leaves the itinerary unchanged.
        if (index == 0)
        {
            // remove returns false when the user is no longer in the list, for example if the
            // removal was already confirmed, and in that case nothing is refreshed.
            if (mManualItinerary.getTravellers().remove(mUserToRemove))
            {
                updateTravellers();
                ((ActivityManualItinerary)getActivity()).updateUI();
            }
        }
    }
}
