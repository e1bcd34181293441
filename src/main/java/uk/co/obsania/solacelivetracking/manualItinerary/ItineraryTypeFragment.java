/*
 * Shows the itinerary types stored in Realm as a two-column grid of icon-and-name cells, and
 * reports a tapped type to the hosting activity. onCreateView reads every ItineraryType2 row,
 * wraps each one in an ItineraryType and hands the list to the nested adapter. The adapter keeps
 * only entries that have both an id and a name. Each cell's view holder forwards taps through the
 * adapter's listener, which is the host context cast to ItineraryTypeListener. onResume shows a
 * dialog when the adapter ends up holding no types.
 */
package uk.co.obsania.solacelivetracking.manualItinerary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.MessageDialog;
import app.geofence.GuidUtils;
import app.model.ItineraryType2;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import androidx.appcompat.content.res.AppCompatResources;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.ItineraryType;

public class ItineraryTypeFragment extends Fragment {

    /**
     * Set in onCreateView; onResume reads its adapter, so onResume relies on the view having been
     * created first.
     */
    private RecyclerView recyclerView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException at attach time when the host does not implement
        // ItineraryTypeListener, so a wrong host fails here and not on the first tap.
        ItineraryTypeListener listener = (ItineraryTypeListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_itinerary_type, parent, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // A span count of 2 puts two cells in each row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        List<ItineraryType> itineraryTypes = new ArrayList<>();

        // try-with-resources closes the Realm at the end of this block, so the rows are wrapped
        // and the adapter is built while the Realm is still open.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            for (ItineraryType2 type2 : realm.where(ItineraryType2.class).findAll()) {
                itineraryTypes.add(new ItineraryType(type2));
            }
            // The listener comes from casting getContext(), the same host checked in onAttach, and
            // taps are delivered there.
            RecyclerView.Adapter itineraryTypeAdapter = new ItineraryTypeAdapter(itineraryTypes, (ItineraryTypeListener) getContext());
            recyclerView.setAdapter(itineraryTypeAdapter);
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Checks the adapter's filtered list, not the raw query result, so types with a null
            // id or name count as missing; three rows that all lack a name still bring up the
            // dialog.
            if (((ItineraryTypeAdapter) recyclerView.getAdapter()).itineraryTypes.size() == 0) {
                MessageDialog.MessageDialogBuilder messageBuilder = new MessageDialog.MessageDialogBuilder()
                        .setTitle("No Itinerary Types")
                        .setMessage("Please ensure you successfully synced your itinerary. Re-launch the itinerary page to re-sync")
                        .setPositiveButton("OK");
                MessageDialog messageDialog = MessageDialog.newInstance(messageBuilder);
                messageDialog.show((AppCompatActivity) getActivity());
            }
        } catch (Exception e) {
            // Any failure here, such as a missing adapter or a host that is not an
            // AppCompatActivity, is only logged and no dialog is shown.
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host activity; it receives the ItineraryType of the tapped cell.
     */
    public interface ItineraryTypeListener {
        void onItineraryTypeSelected(ItineraryType itineraryType);
    }

    private static class ItineraryTypeAdapter extends RecyclerView.Adapter<ItineraryTypeAdapter.ItineraryTypeViewHolder> {

        private List<ItineraryType> itineraryTypes;
        private ItineraryTypeListener listener;

        /**
         * Copies the input into a new list, skipping entries whose id or name is null, so
         * getItemCount, binding and clicks all index this filtered list; four entries with one
         * null name give three cells.
         */
        public ItineraryTypeAdapter(List<ItineraryType> itineraryTypes, ItineraryTypeListener listener) {
            List<ItineraryType> safe = new ArrayList<>();
            for (ItineraryType t : itineraryTypes) {
                if (t.getItineraryTypeId() == null) continue;
                if (t.getItineraryTypeName() == null) continue;
                safe.add(t);
            }
            this.itineraryTypes = safe;
            this.listener = listener;
        }

        // Looks up a drawable named after the type id, falling back to a question mark icon
        private Drawable loadTypeDrawable(Context context, String itineraryTypeId) {
            Drawable img;

            if (itineraryTypeId != null) {
                // The resource name is the prefix plus the id, which is lowercased, passed through
                // GuidUtils.toUpperCaseNoDashes and lowercased again, because Android resource
                // names are lowercase.
                String tag = "ic_itinerary_type_"+GuidUtils.toUpperCaseNoDashes(itineraryTypeId.toLowerCase()).toLowerCase();
                // getIdentifier returns 0 when no drawable has that name, and that case goes
                // straight to the fallback.
                int typeImgId = context.getResources().getIdentifier(tag, "drawable", context.getPackageName());
                img = null;
                if (typeImgId != 0) {
                    img = AppCompatResources.getDrawable(context, typeImgId);
                }
                if (img != null) return img;
            }
            // Reached for a null id, a name with no matching drawable, or a drawable that failed
            // to load.
            return AppCompatResources.getDrawable(context, R.drawable.ic_question_mark);
        }

        @Override
        public void onBindViewHolder(ItineraryTypeViewHolder viewHolder, int position) {
            // position indexes the filtered list built in the constructor.
            ItineraryType itineraryType = itineraryTypes.get(position);

            Context context = viewHolder.imageView.getContext();
            viewHolder.imageView.setImageDrawable(loadTypeDrawable(context, itineraryType.getItineraryTypeId()));
            viewHolder.textView.setText(itineraryType.getItineraryTypeName());
        }

        @Override
        public int getItemCount() {
            return itineraryTypes.size();
        }

        @Override
        public ItineraryTypeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.itinerary_type_cell, viewGroup, false);
            ItineraryTypeViewHolder viewHolder = new ItineraryTypeViewHolder(rowView, this);
            return viewHolder;
        }

        public static class ItineraryTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView imageView;
            private TextView textView;
            private ConstraintLayout imageContainer;

            private ItineraryTypeAdapter adapter;

            public ItineraryTypeViewHolder(View itemView, ItineraryTypeAdapter adapter) {
                super(itemView);
                imageContainer = (ConstraintLayout) itemView.findViewById(R.id.imageViewContainer);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                textView = (TextView) itemView.findViewById(R.id.textView);

                this.adapter = adapter;

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                // getAdapterPosition returns NO_POSITION while the holder is not tied to a current
                // item, for example during a removal, so such taps are ignored and -1 is never
                // used as an index.
                if (adapter != null && adapter.listener != null && position != RecyclerView.NO_POSITION) {
                    adapter.listener.onItineraryTypeSelected(adapter.itineraryTypes.get(position));
                }
            }
        }
    }
}
