/*
 * Shows a checklist of location type items supplied by the hosting context, with buttons that
 * check or uncheck every entry at once. The host must implement ItemProvider; onAttach keeps it as
 * the data source and onDetach drops it. onCreateView inflates the shared checked-data layout,
 * binds the views, wires both buttons and builds an ItemAdapter from the provider's list. The
 * buttons change the check flags on the provider's items and then ask the adapter to redraw every
 * row.
 */
package app.selection;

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

import adapter.BaseAdapter2;
import items.CheckableItem;

import java.util.List;

import uk.co.obsania.solacelivetracking.R;

public class ItemSelectFragment extends Fragment {
    private static final String TAG = "ItemSelectFragment";

    private ItemProvider itemProvider;
    protected ConstraintLayout layout;
    protected RecyclerView recyclerView;
    protected Button selectAllButton;
    protected Button deselectAllButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time with a message naming the required interface, so a host without
        // ItemProvider breaks here rather than on the first getItems call.
        try {
            itemProvider = (ItemProvider)context;
        } catch (ClassCastException cce) {
            throw new ClassCastException("Require " + Context.class.getSimpleName() + " to implement " + ItemProvider.class.getSimpleName() + " to use " + ItemSelectFragment.class.getSimpleName());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checked_data, container, false);

        bindViews(view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        selectAllButton.setOnClickListener(v -> onSelectAllClick(v));
        deselectAllButton.setOnClickListener(v -> onDeselectAllClick(v));

        setupAdapter();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // After detach the provider is null, so setupAdapter and setAllChecked may only run while
        // the fragment is attached.
        itemProvider = null;
    }

    protected void bindViews(View view) {
        layout = view.findViewById(R.id.constraintLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        selectAllButton = view.findViewById(R.id.selectAllButton);
        deselectAllButton = view.findViewById(R.id.deselectAllButton);
    }

    private void onSelectAllClick(View view) {
        setAllChecked(true);
    }

    private void onDeselectAllClick(View view) {
        setAllChecked(false);
    }

    private void setAllChecked(boolean checked) {
        // Pressing either button before an adapter is set only logs and changes nothing.
        if (recyclerView.getAdapter() == null) {
            Log.e(TAG, "No adapter for " + recyclerView.getClass().getSimpleName() + ", can not update data set to " + checked);
            return;
        }

        // Flags are written on whatever getItems returns now; the rows change only if these are
        // the same item objects the adapter was built from.
        for (CheckableItem<LocationTypeItem> item : itemProvider.getItems()) {
            item.second = checked;
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public interface ItemProvider {
        List<CheckableItem<LocationTypeItem>> getItems();
    }

    public void setupAdapter() {
        ItemAdapter adapter = new ItemAdapter(itemProvider.getItems());
        recyclerView.setAdapter(adapter);
    }

    private class ItemAdapter extends BaseAdapter2<LocationTypeItem> {
        public ItemAdapter(List<CheckableItem<LocationTypeItem>> checkableItems) {
            super(checkableItems);
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.checked_cell_for_user_location, parent, false);
            return new BaseViewHolder(view);
        }
    }
}
