/*
 * Base for fragments that show a Parcelable list in a vertical RecyclerView with an indeterminate
 * progress bar laid over it. The list arrives through fragment arguments and is held in data,
 * which the shared adapter reads; the adapter forwards row creation and binding to the abstract
 * hooks that subclasses implement. beginLoading and endLoading toggle a loading flag that drives
 * the spinner. The flag is also applied when the view is built, so either call may come before or
 * after onCreateView.
 */
package uk.co.obsania.solacelivetracking.faq;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.util.Utilities;

public abstract class RecyclerViewFragment<T extends Parcelable, S extends RecyclerView.ViewHolder> extends Fragment {
    public static final String DATA_ARGUMENT = "com.solaceglobal.data";

    /**
     * Generic factory: a subclass passes a fresh instance of itself and gets the same typed
     * instance back, with the list stored under DATA_ARGUMENT.
     */
    public static <T extends Parcelable, S extends RecyclerView.ViewHolder, X extends RecyclerViewFragment<T, S>> X newInstance(X fragment, ArrayList<T> data) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(DATA_ARGUMENT, data);
        fragment.setArguments(args);
        return fragment;
    }

    //Fields
    protected RecyclerViewFragmentAdapter adapter;
    /**
     * Non-null after onCreate; the adapter calls size() on it for the item count.
     */
    protected ArrayList<T> data = new ArrayList<>();
    /**
     * Kept apart from the view so a call made before onCreateView still yields the right spinner
     * state once the view exists.
     */
    private boolean loading = false;
    //Data

    //View
    protected ProgressBar progressBar;
    protected RecyclerView recyclerView;
    protected ConstraintLayout constraintLayout;
    //View

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.data = args.getParcelableArrayList(DATA_ARGUMENT);
        }
        // Covers both absent arguments and arguments without a list, so the adapter can always
        // call size().
        if (this.data == null) {
            this.data = new ArrayList<>();
        }

    }

    public ArrayList<T> getData() {
        return data;
    }

    /**
     * Callers should pass a non-null list, since the adapter calls size() on it. A new adapter is
     * attached only once the view exists; before that, onCreateView builds its adapter against
     * whatever list is current.
     */
    public void setData(ArrayList<T> data) {
        this.data = data;
        if (this.adapter != null) {
            // Replacing the adapter instead of notifying the old one makes the RecyclerView rebind
            // every row from the new list.
            this.adapter = new RecyclerViewFragmentAdapter<T, S>(this);
            this.recyclerView.setAdapter(this.adapter);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.constraintLayout = new ConstraintLayout(this.getContext());
        this.constraintLayout.setBackgroundColor(Color.WHITE);
        this.constraintLayout.setClickable(true);

        this.recyclerView = new RecyclerView(this.getContext());
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.adapter = new RecyclerViewFragmentAdapter<T, S>(this);
        this.recyclerView.setAdapter(this.adapter);

        this.progressBar = new ProgressBar(this.getContext());
        progressBar.setIndeterminate(true);
        progressBar.setInterpolator(new AccelerateInterpolator(1.5f));
        progressBar.setVisibility(this.loading ? View.VISIBLE : View.INVISIBLE);

        // Zero width and height mean match-constraint in ConstraintLayout, so the list stretches
        // to the parent edges it is connected to below.
        recyclerView.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));
        progressBar.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        this.constraintLayout.addView(recyclerView);
        this.constraintLayout.addView(progressBar);

        // Ids are set after the views are added but before cloning, because ConstraintSet keys
        // every constraint by view id.
        this.constraintLayout.setId(Utilities.generateViewId());
        this.recyclerView.setId(Utilities.generateViewId());
        this.progressBar.setId(Utilities.generateViewId());

        ConstraintSet constraintSet = new ConstraintSet();
        // clone copies the current children's layout params, so it has to run after both addView
        // calls and the id assignments.
        constraintSet.clone(this.constraintLayout);

        connectSubViewToSuperViewBounds(recyclerView.getId(), this.constraintLayout.getId(), constraintSet);
        // A wrap-content spinner pinned to all four sides settles in the centre, over the list.
        connectSubViewToSuperViewBounds(progressBar.getId(), this.constraintLayout.getId(), constraintSet);

        constraintSet.applyTo(this.constraintLayout);
        return constraintLayout;
    }

    /**
     * Connects each side of the child to the same side of the parent; both LEFT/RIGHT and
     * START/END are set so the pinning holds in either layout direction.
     */
    private void connectSubViewToSuperViewBounds(int subViewId, int superViewId, ConstraintSet constraintSet) {
        constraintSet.connect(subViewId, ConstraintSet.LEFT, superViewId, ConstraintSet.LEFT);
        constraintSet.connect(subViewId, ConstraintSet.START, superViewId, ConstraintSet.START);

        constraintSet.connect(subViewId, ConstraintSet.RIGHT, superViewId, ConstraintSet.RIGHT);
        constraintSet.connect(subViewId, ConstraintSet.END, superViewId, ConstraintSet.END);

        constraintSet.connect(subViewId, ConstraintSet.TOP, superViewId, ConstraintSet.TOP);
        constraintSet.connect(subViewId, ConstraintSet.BOTTOM, superViewId, ConstraintSet.BOTTOM);
    }

    //RecyclerView
    public abstract S onCreateViewHolder(ViewGroup parent, int viewType);
    /**
     * Called by the adapter; position indexes the data list.
     */
    public abstract void onBindViewHolder(S holder, int position);
    //RecyclerView End

    //Loading
    public void beginLoading() {
        // Repeated calls are only logged, so begin and end do not have to be strictly paired.
        if (this.loading) {
            Log.i(RecyclerViewFragment.class.getSimpleName(), "Already loading");
            return;
        }
        // progressBar is null until onCreateView; then only the flag is recorded, and onCreateView
        // applies it.
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
        this.loading = true;
    }

    public void endLoading() {
        if (!this.loading) {
            Log.i(RecyclerViewFragment.class.getSimpleName(), "Not currently loading");
            return;
        }
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.INVISIBLE);
        }
        this.loading = false;
    }
}
