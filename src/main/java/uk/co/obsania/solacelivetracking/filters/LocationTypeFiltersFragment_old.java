/*
 * Shows a checkable list of location types in a RecyclerView, with buttons that check or uncheck
 * every row at once. The list is supplied by the host activity, which must implement
 * LocationTypeFiltersDataSource. onAttach captures the host, onCreateView builds the adapter from
 * the host's list, and onDetach drops the reference. The select buttons flip the flags of the
 * objects the host returns and then redraw the list.
 */
package uk.co.obsania.solacelivetracking.filters;

import android.content.Context;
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

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.util.checkedData.CheckedAdapter;
import uk.co.obsania.solacelivetracking.util.checkedData.CheckedObject;

public class LocationTypeFiltersFragment_old extends Fragment {
    // Tag for log
    private static final String TAG = LocationTypeFiltersFragment_old.class.getSimpleName();

    protected ConstraintLayout parent;
    protected RecyclerView recyclerView;
    protected Button selectAllButton;
    protected Button deselectAllButton;

    private LocationTypeFiltersDataSource mDataSource;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment_checked_data layout supplies the list and both buttons. connectIds must run
        // before any of them is used below.
        View view = inflater.inflate(R.layout.fragment_checked_data, container, false);
        connectIds(view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        selectAllButton.setOnClickListener(mView -> updateDataSet(true));
        deselectAllButton.setOnClickListener(mView -> updateDataSet(false));

        // Relies on onAttach having already set mDataSource, which the fragment lifecycle does
        // before onCreateView.
        loadSelectedIndex();

        return view;
    }

    protected void connectIds(View view){
        parent = view.findViewById(R.id.constraintLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        selectAllButton = view.findViewById(R.id.selectAllButton);
        deselectAllButton = view.findViewById(R.id.deselectAllButton);
    }

    /**
     * Sets every row's checked flag (y) to the given value, then redraws the whole list. Without
     * an adapter nothing changes and an error is logged.
     */
    private void updateDataSet(boolean isChecked){
        if(recyclerView.getAdapter() != null){
            for (CheckedObject<DrawableLocationType> rLType: mDataSource.getCheckedLocationTypes()) {
                rLType.y = isChecked;
            }
            //noinspection ConstantConditions
            recyclerView.getAdapter().notifyDataSetChanged();
        }else{
            Log.e(TAG, "No adapter for " + recyclerView.getClass().getSimpleName() + ", can not update data set to " + isChecked);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try{
            // Fails fast if the host does not implement the data source interface, rethrowing with
            // a message naming that interface.
            mDataSource = (LocationTypeFiltersDataSource) context;
        }catch (ClassCastException e){
            throw new ClassCastException("Require " + Context.class.getSimpleName() + " to implement " + LocationTypeFiltersDataSource.class.getSimpleName() + " to use " + LocationTypeFiltersFragment_old.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity it has left.
        mDataSource = null;
    }

    public void loadSelectedIndex(){
        recyclerView.setAdapter(new CheckedLocationAdapter(mDataSource.getCheckedLocationTypes()));
    }

    /**
     * Interface used to communicate data between the host activity and the fragment.
     */
    public interface LocationTypeFiltersDataSource {
        /**
         * Each CheckedObject pairs a DrawableLocationType (x) with its checked flag (y).
         */
        List<CheckedObject<DrawableLocationType>> getCheckedLocationTypes();
    }

    private class CheckedLocationAdapter extends CheckedAdapter {

        public CheckedLocationAdapter(List data) {
            super(data);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Rows use checked_cell_for_user_location; binding is left to CheckedAdapter.
            View itemView = inflater.inflate(R.layout.checked_cell_for_user_location, parent, false);
            return new ViewHolder(itemView);
        }
    }
}
