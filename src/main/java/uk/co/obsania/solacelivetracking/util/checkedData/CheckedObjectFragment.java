/*
 * Abstract screen that lists a subclass's items with switches and adds buttons that set every flag
 * on or off. onCreateView inflates the layout, assigns the views and then builds the adapter from
 * getCheckedObjects, so the views exist before any data call. Select all and deselect all change
 * flags in whatever list getCheckedObjects returns. They only update the shown rows when that is
 * the same list instance the adapter holds.
 */
package uk.co.obsania.solacelivetracking.util.checkedData;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

import uk.co.obsania.solacelivetracking.R;

public abstract class CheckedObjectFragment<X extends CheckedModel> extends Fragment {
    private static final String TAG = CheckedObjectFragment.class.getSimpleName();

    protected ConstraintLayout parent;
    protected RecyclerView recyclerView;
    protected Button selectAllButton, deselectAllButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checked_data, container, false);
        connectIds(view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        selectAllButton.setOnClickListener(v -> updateDataSet(true));
        deselectAllButton.setOnClickListener(v -> updateDataSet(false));
        // Needs connectIds to have run first, since it sets the adapter on recyclerView.
        updateData();
        return view;
    }

    /**
     * An override must still assign recyclerView and both buttons, which onCreateView uses
     * straight after this call.
     */
    protected void connectIds(View view) {
        parent = view.findViewById(R.id.constraintLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        selectAllButton = view.findViewById(R.id.selectAllButton);
        deselectAllButton = view.findViewById(R.id.deselectAllButton);
    }

    protected abstract List<CheckedObject<X>> getCheckedObjects();

    /**
     * Builds a new adapter over the list getCheckedObjects returns now; reloadData fits changes
     * made inside the list already shown.
     */
    public void updateData() {
        recyclerView.setAdapter(new CheckedAdapter<>(getCheckedObjects()));
    }

    public void reloadData() {
        if (recyclerView.getAdapter() == null) { Log.e(TAG, "No adapter for " + recyclerView.getClass().getSimpleName() + ", can not reloadData()"); }
        else { Objects.requireNonNull(recyclerView.getAdapter()).notifyDataSetChanged(); }
    }

    private void updateDataSet(boolean value) {
        if (recyclerView.getAdapter() == null) { Log.e(TAG, "No adapter for " + recyclerView.getClass().getSimpleName() + ", can not update data set to " + value); }
        else {
            for (CheckedObject<X> checkedObject :
                    getCheckedObjects()) {
                // Every flag is set, including ones already equal to value, and one full refresh
                // after the loop redraws all rows.
                checkedObject.y = value;
            }
            Objects.requireNonNull(recyclerView.getAdapter()).notifyDataSetChanged();
        }
    }
}
