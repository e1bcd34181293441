/*
 * Runs each non-empty query as a background task, with at most one live. A new query or view
 * teardown cancels the previous task and detaches its callback. While a task is pending the status
 * area shows progress and searching text. On finish the subclass turns the result or error into
 * items that replace mItems.
 */
package com.jalverex.android.search;

import android.view.View;

import com.jalverex.android.task.AbstractAsyncTask;
import com.jalverex.android.task.AsyncTaskCallback;

import java.util.List;

public abstract class SearchTaskFragment<T> extends SearchFragment<T> implements AsyncTaskCallback {
    private AbstractAsyncTask mTask;

    @Override
    protected void onSearch(String search) {
        // Cancelling first means only the newest query's task keeps this fragment as its callback.
        cancelTask();

        if (!search.isEmpty()) {
            mTask = getTaskForSearch(search);
            mTask.setCallback(this);
            mTask.execute();
        }
        // For an empty query mTask is now null, so updateUI falls through to the empty-search
        // state.
        updateUI(search);
    }

    @Override
    protected void updateUI(String search) {
        if (mTask != null) {
            mContentLayout.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mTextView.setText("Searching for: " + mSearch);
        } else {
            mProgressBar.setVisibility(View.INVISIBLE);
            super.updateUI(search);
        }
    }

    protected abstract AbstractAsyncTask getTaskForSearch(String search);

    protected abstract List<T> onDataFetched(AbstractAsyncTask task, Exception e);

    @Override
    public void onDestroyView() {
        cancelTask();
        super.onDestroyView();
    }

    private void cancelTask() {
        if (mTask != null) {
            mTask.setCallback(null);
            mTask.cancel(true);
            mTask = null;
        }
    }

    @Override
    public void onAsyncTaskFinished(AbstractAsyncTask task, Exception e) {
        // Cleared before notifyItemsUpdated so updateUI leaves the searching state and shows
        // results or no-results.
        mTask = null;
        mItems.clear();
        mItems.addAll(onDataFetched(task, e));
        notifyItemsUpdated(mSearch);

    }
}
