/*
 * Shows the airlines stored in the Realm database in name order, filters them as the user types in
 * the search view, and passes the tapped airline to an AirlineSelectionListener before popping
 * this fragment off the back stack. newInstance supplies the listener. onCreateView runs
 * setupSearch first, which binds recyclerView and searchView, and then setupList, which loads the
 * data and attaches the adapter; setupList needs recyclerView to be bound already. The airlines
 * field keeps the complete list that each query filters, while the adapter receives only the
 * filtered result.
 */
package uk.co.obsania.solacelivetracking;

import app.ticks.AirlineAdapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import app.model.Airline2;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.model.Airline;

public class AirlineListFragment extends Fragment implements AirlineAdapter.OnAirlineClickListener {

    private Context context;
    /**
     * Complete, unfiltered list in name order. Each query filters this list, not the adapter's
     * current contents, so a shorter query can bring back rows that a longer one removed.
     */
    private ArrayList<Airline> airlines;
    private RecyclerView recyclerView;
    private AirlineAdapter adapter;
    private SearchView searchView;

    private AirlineSelectionListener listener;

    private void setupSearch(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        searchView = view.findViewById(R.id.searchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // Prefix matches collect in codeAirlines and other substring matches in
                // matchedAirlines, so prefix matches are listed first. Within each group the name
                // order from loadAirlines is kept. Example with query "a": code "AF" is a prefix
                // match and code "BA" is a substring match, giving [AF, BA].
                ArrayList<Airline> codeAirlines = new ArrayList<>();
                ArrayList<Airline> matchedAirlines = new ArrayList<>();

                // Short queries match airline codes, longer ones match airline names
                if (s.length() <= 2) {
                    for (Airline airline : airlines) {
                        if (airline.getAirlineCode() == null)
                            continue;

                        if (airline.getAirlineCode().toLowerCase().startsWith(s.toLowerCase())) {
                            codeAirlines.add(airline);
                        } else if (airline.getAirlineCode().toLowerCase().contains(s.toLowerCase())) {
                            matchedAirlines.add(airline);
                        }
                    }
                } else {
                    for (Airline airline : airlines) {
                        // In name mode, airlines without a name are left out of the result.
                        if (airline.getAirlineName() == null)
                            continue;

                        if (airline.getAirlineName().toLowerCase().startsWith(s.toLowerCase())) {
                            codeAirlines.add(airline);
                        } else if (airline.getAirlineName().toLowerCase().contains(s.toLowerCase())) {
                            matchedAirlines.add(airline);
                        }
                    }
                }

                // The prefix group comes first and the substring group after it; this combined
                // list is what the adapter shows.
                codeAirlines.addAll(matchedAirlines);
                adapter.setAirlines(codeAirlines);
                // Returning false leaves the SearchView to do its default handling.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting adds nothing, because the list was already filtered on each
                // keystroke.
                return false;
            }
        });
    }

    /**
     * The Realm instance is closed when the try block ends, so each Airline is built from its
     * Airline2 record while the instance is still open. Results are sorted by airlineName in
     * ascending order.
     */
    private ArrayList<Airline> loadAirlines() {
        ArrayList<Airline> airlines = new ArrayList<>();

        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            for (Airline2 airlineEntity : realm.where(Airline2.class)
                    .sort("airlineName", Sort.ASCENDING)
                    .findAll()) {
                airlines.add(new Airline(airlineEntity));
            }
        }

        return airlines;
    }

    private void setupList() {
        airlines = loadAirlines();
        // The adapter starts with the full list in the same name order.
        adapter = new AirlineAdapter(loadAirlines(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public AirlineListFragment() {
    }

    /**
     * The context and listener are set through setters rather than the arguments Bundle, so they
     * exist only on this instance.
     */
    public static AirlineListFragment newInstance(Context context, AirlineSelectionListener listener) {
        AirlineListFragment fragment = new AirlineListFragment();
        fragment.setContext(context);
        fragment.setListener(listener);

        return fragment;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onAirlineSelected(Airline airline) {
        // A null airline is ignored. Otherwise the listener is called before the back stack is
        // popped, so it receives the choice while this fragment is still attached.
        if (airline != null) {
            listener.onAirlineChosen(airline);
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_airline_list, container, false);

        // setupSearch must come first because it binds recyclerView, which setupList uses.
        setupSearch(v);
        setupList();

        return v;
    }

    public void setListener(AirlineSelectionListener listener) {
        this.listener = listener;
    }

    public interface AirlineSelectionListener {

        void onAirlineChosen(Airline airline);
    }
}
