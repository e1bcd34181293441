/*
 * Backs a single-choice list in which each row is built in code as a horizontal layout holding a
 * non-clickable radio button and a weighted text view, and the row whose position equals the
 * stored selected index is drawn checked. The adapter registers itself as the row click listener.
 * A tap therefore reaches onViewHolderItemClicked, which moves the selection, rebinds every row
 * and then forwards the click to an optional outer callback.
 */
package com.jalverex.android.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalverex.android.recyclerView.DataAdapter;
import com.jalverex.android.recyclerView.ViewHolderItemClickListener;

import java.util.List;

import uk.co.obsania.solacelivetracking.util.Utilities;

public class DialogAdapter extends DataAdapter<String> implements ViewHolderItemClickListener<String> {
  
  /**
   * These ids are generated once and shared by every row, so ViewHolder can find the two children
   * by id inside each row without a layout file.
   */
  private static final int RADIO_BUTTON_ID = Utilities.generateViewId();
  private static final int TEXT_VIEW_ID = Utilities.generateViewId();
  
  private int mSelectedIndex = -1;
  
  private final ViewHolderItemClickListener<String> mCallback;
  
  public DialogAdapter(ViewHolderItemClickListener<String> callback, List<String> data, int startingSelectedIndex) {
    super(null, data);
    
    // The starting index must address an existing item, so with an empty list every index fails
    // here.
    if (startingSelectedIndex < 0 || startingSelectedIndex >= data.size()) {
      throw new IllegalArgumentException("Invalid index");
    }
    
    mSelectedIndex = startingSelectedIndex;
    mCallback = callback;
    setItemClickListener(this);
  }
  
  public int getSelectedIndex() {
    return mSelectedIndex;
  }
  
  @Override
  public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewHolderType) {
    Context context = viewGroup.getContext();
    
    LinearLayout linearLayout = new LinearLayout(context);
    linearLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
    linearLayout.setGravity(Gravity.CENTER);
    
    TypedValue typedValue = new TypedValue();
    context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
    linearLayout.setBackgroundResource(typedValue.resourceId);
    
    RadioButton radioButton = new RadioButton(context);
    int defaultSize = (int) Utilities.dpToPx(context, 50);
    radioButton.setLayoutParams(new LinearLayout.LayoutParams(defaultSize, defaultSize));
    radioButton.setId(RADIO_BUTTON_ID);
    // Not clickable, so taps land on the row rather than toggling the button directly; its checked
    // state comes only from binding.
    radioButton.setClickable(false);
    
    TextView textView = new TextView(context);
    // Zero width with weight 1 lets the text take all the space left after the 50dp radio button.
    textView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    textView.setTextColor(Color.DKGRAY);
    textView.setId(TEXT_VIEW_ID);
    
    linearLayout.addView(radioButton);
    linearLayout.addView(textView);
    
    return new ViewHolder(linearLayout, this);
  }
  
  @Override
  protected void onBindViewHolder(DataAdapter.ViewHolder dataAdapterViewHolder, int position, String dataItem) {
    ViewHolder viewHolder = (ViewHolder) dataAdapterViewHolder;
    
    RadioButton radioButton = viewHolder.radioButton;
    TextView textView = viewHolder.textView;
    
    // Each bound row recomputes its checked state, so a recycled row that was checked earlier is
    // cleared.
    radioButton.setChecked(position == mSelectedIndex);
    textView.setText(dataItem);
  }
  
  @Override
  public void onViewHolderItemClicked(View view, String dataItem) {
    // The position is found by value, so with duplicate strings the first match is selected; an
    // item not in the data is ignored and the callback is not called.
    int index = mData.indexOf(dataItem);
    if (index != -1) {
      mSelectedIndex = index;
      // Rebinds all rows so the old selection is unchecked and the new one is checked.
      notifyDataSetChanged();
      if (mCallback != null) {
        mCallback.onViewHolderItemClicked(view, dataItem);
      }
    }
  }
  
  public static class ViewHolder extends DataAdapter.ViewHolder {
    
    private RadioButton radioButton;
    private TextView textView;
    
    public ViewHolder(View itemView, DataAdapter itemClickListener) {
      super(itemView, itemClickListener);
      
      radioButton = itemView.findViewById(RADIO_BUTTON_ID);
      textView = itemView.findViewById(TEXT_VIEW_ID);
    }
  }
}
