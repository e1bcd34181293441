/*
 * Adapts a list of strings into rows that each hold a radio button and a label, with exactly one
 * index selected. The constructor checks the start index, and the adapter registers itself for
 * item selection. A tapped row's text is then looked up to move the selection and rebind every
 * row. Rows are built in code, and ChoiceViewHolder finds their views again by ids generated once
 * for the class.
 */
package app.dialog;

import app.geofence.AppUtils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import recycler.BaseRecyclerAdapter;
import recycler.SearchDataSource;

import java.util.List;

public class SingleChoiceListAdapter extends BaseRecyclerAdapter<String> implements SearchDataSource<String> {

    /**
     * Generated once per class and shared by every row.
     */
    private static final int radioButtonId = AppUtils.newViewId();
    private static final int labelId = AppUtils.newViewId();
    private int selectedIndex = -1;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Throws IllegalArgumentException unless 0 <= startIndex < size. Three items accept 0 to 2,
     * and an empty list rejects every index.
     */
    public SingleChoiceListAdapter(SearchDataSource<String> dataSource, List<String> initialItems, int startIndex) {
        super(null, initialItems);
        if (startIndex < 0 || startIndex >= initialItems.size())
            throw new IllegalArgumentException("Invalid index");
        selectedIndex = startIndex;
        setOnItemSelectedListener(this);
    }

    @Override
    protected void bindItem(BaseViewHolder holder, int position, String item) {
        ChoiceViewHolder subHolder = (ChoiceViewHolder) holder;
        CompoundButton button = subHolder.radioButton;
        TextView label = subHolder.labelView;
        button.setChecked(position == selectedIndex);
        label.setText(item);
    }

    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LinearLayout rootView = new LinearLayout(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(params);
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        rootView.setGravity(Gravity.CENTER);


        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        rootView.setBackgroundResource(value.resourceId);

        RadioButton radioButton = new RadioButton(context);
        int defaultWidth = ((int) AppUtils.dpToPxScaled(context, 50.0F));

        radioButton.setLayoutParams(new LinearLayout.LayoutParams(defaultWidth, defaultWidth));
        radioButton.setId(radioButtonId);
        // Not clickable, so its checked state changes only through bindItem.
        radioButton.setClickable(false);
        TextView labelView = new TextView(context);
        // Zero width with weight 1 lets the label fill the space left beside the fixed-size radio
        // button.
        labelView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        labelView.setTextColor(Color.DKGRAY);
        labelView.setId(labelId);

        rootView.addView(radioButton);
        rootView.addView(labelView);

        return new ChoiceViewHolder(rootView, this);
    }

    @Override
    public void onItemSelected(View view, String model) {
        // Looks the row up by its text, so with duplicate labels the first match is selected.
        // notifyDataSetChanged rebinds every row so that the previously checked button clears.
        int index = items.indexOf(model);
        if (index != -1) {
            selectedIndex = index;
            notifyDataSetChanged();
        }
    }

    public static class ChoiceViewHolder extends BaseRecyclerAdapter.BaseViewHolder {


        private RadioButton radioButton;
        private TextView labelView;

        public ChoiceViewHolder(View itemView, BaseRecyclerAdapter adapter) {
            super(itemView, adapter);
            radioButton = itemView.findViewById(radioButtonId);
            labelView = itemView.findViewById(labelId);
        }
    }
}
