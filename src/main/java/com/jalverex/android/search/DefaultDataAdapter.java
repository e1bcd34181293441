/*
 * Shows each list item as one padded TextView row built in code, not inflated. The text comes from
 * a DefaultSearchCallback, which is also the item click listener handed to the base DataAdapter,
 * so binding asks that same object for each item's title.
 */
package com.jalverex.android.search;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalverex.android.recyclerView.DataAdapter;
import com.jalverex.android.recyclerView.ViewHolderItemClickListener;

import java.util.List;

public class DefaultDataAdapter<T> extends DataAdapter<T> {
    public static class ViewHolder extends DataAdapter.ViewHolder {
        private TextView textView;

        public ViewHolder(View v, DataAdapter adapter) {
            super(v, adapter);
            // The cast holds because onCreateViewHolder makes the row's root view itself a
            // TextView.
            this.textView = (TextView) v;
        }
    }
    public interface DefaultSearchCallback<T>  extends ViewHolderItemClickListener<T> {
        String titleForSearchElement(T element);
    }

    public DefaultDataAdapter(DefaultSearchCallback<T> callback, List<T> data) {
        super(callback, data);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setPadding(50,50,50,50);
        return new ViewHolder(view,this);
    }

    @Override
    public void onBindViewHolder(@NonNull DataAdapter.ViewHolder holder, int position, T item) {
        ((ViewHolder) holder).textView.setText(((DefaultSearchCallback<T>) mItemClickListener).titleForSearchElement(item));
    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

}
