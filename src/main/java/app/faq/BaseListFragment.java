/*
 * Base for fragments that show a list of Parcelable items in a RecyclerView, with an indeterminate
 * progress spinner laid over it. Items arrive through the arguments Bundle built by withItems and
 * are read back in onCreate. onCreateView builds the whole layout in code and attaches a
 * ListFragmentAdapter, which calls the subclass's createViewHolder and bindItem and takes its item
 * count from getItems. The loading flag is kept apart from the view, so startLoading or
 * stopLoading can run before the spinner exists and the state is applied when the view is built.
 */
package app.faq;

import app.geofence.AppUtils;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class BaseListFragment<T extends Parcelable, S extends RecyclerView.ViewHolder> extends Fragment {
    protected ListFragmentAdapter<T, S> adapter;
    protected ArrayList<T> items = new ArrayList<>();
    protected ConstraintLayout root;
    protected RecyclerView recyclerView;
    protected ProgressBar progressBar;
    private boolean loading = false;

    /**
     * Ties all six sides of id1 to the same sides of id2, both absolute left/right and start/end,
     * so the view fills or centres within id2 in either layout direction.
     */
    private void matchEdges(int id1, int id2, ConstraintSet constraintSet) {
        constraintSet.connect(id1, ConstraintSet.LEFT, id2, ConstraintSet.LEFT);
        constraintSet.connect(id1, ConstraintSet.START, id2, ConstraintSet.START);
        constraintSet.connect(id1, ConstraintSet.RIGHT, id2, ConstraintSet.RIGHT);
        constraintSet.connect(id1, ConstraintSet.END, id2, ConstraintSet.END);
        constraintSet.connect(id1, ConstraintSet.TOP, id2, ConstraintSet.TOP);
        constraintSet.connect(id1, ConstraintSet.BOTTOM, id2, ConstraintSet.BOTTOM);
    }

    public BaseListFragment() {}

    /**
     * Stores the items in a fresh arguments Bundle so they survive fragment re-creation, replacing
     * any arguments already set. It returns the same fragment typed as the subclass X, so callers
     * keep their concrete type.
     */
    public static <T extends Parcelable, S extends RecyclerView.ViewHolder, X extends BaseListFragment<T, S>> X withItems(X fragment, ArrayList<T> items) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("com.solaceglobal.data",items);
        fragment.setArguments(args);
        return fragment;
    }

    public abstract S createViewHolder(ViewGroup parent, int viewType);
    public abstract void bindItem(S holder, int position);

    /**
     * Before onCreateView runs the adapter is still null, so the list is only stored and is picked
     * up when the view is built. After that, a new adapter is attached so the RecyclerView
     * rebuilds from the new list.
     */
    public void setItems(ArrayList<T> items) {
        this.items = items;
        if (adapter != null) {
            adapter = new ListFragmentAdapter<>(this);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getParcelableArrayList returns null when the key is absent, which the fallback below
            // replaces with an empty list so later size calls have a list.
            items = bundle.getParcelableArrayList("com.solaceglobal.data");
        }
        if (items == null) { items = new ArrayList<>(); }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = new ConstraintLayout(getContext());
        root.setBackgroundColor(Color.WHITE);
        // A clickable root consumes taps on its background, so they do not reach views beneath
        // this fragment.
        root.setClickable(true);

        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ListFragmentAdapter<>(this);
        recyclerView.setAdapter(adapter);

        progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        progressBar.setInterpolator(new AccelerateInterpolator(1.5f));
        // Applies any startLoading or stopLoading call made before the view existed.
        progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);

        // Zero width and height mean match-constraint, so once its edges are matched below, the
        // list fills root.
        recyclerView.setLayoutParams(new ConstraintLayout.LayoutParams(0,0));
        progressBar.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(recyclerView);
        root.addView(progressBar);

        // Ids are set after the views are added and before clone, because ConstraintSet.clone
        // requires every child to have an id and the connections are keyed by id.
        root.setId(AppUtils.newViewId());
        recyclerView.setId(AppUtils.newViewId());
        progressBar.setId(AppUtils.newViewId());

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(root);

        // recyclerView
        matchEdges(recyclerView.getId(), root.getId(), constraintSet);

        // progressBar
        matchEdges(progressBar.getId(), root.getId(), constraintSet);

        // The progress bar keeps its wrap_content size, so its opposing constraints centre it over
        // the list.
        constraintSet.applyTo(root);

        return root;
    }

    public void startLoading() {
        // A repeated start is ignored with a log line, so one stopLoading hides the spinner
        // however many starts came before.
        if (loading) {
            Log.i(BaseListFragment.class.getSimpleName(), "Already loading");
            return;
        }

        // progressBar is null before onCreateView, so only the flag is set here and onCreateView
        // reads it later.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        loading = true;
    }

    public void stopLoading() {
        if (!loading) {
            Log.i(BaseListFragment.class.getSimpleName(), "Not currently loading");
            return;
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }

        loading = false;
    }

    /**
     * ListFragmentAdapter reads this list for its item count.
     */
    public ArrayList<T> getItems() { return items; }
}
