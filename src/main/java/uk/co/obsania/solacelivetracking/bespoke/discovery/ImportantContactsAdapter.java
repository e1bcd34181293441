/*
 * Binds a list of ImportantContact items to RecyclerView rows inflated from
 * discovery_important_contacts_cell, one row per list entry. onCreateViewHolder inflates a row,
 * and ViewHolder looks up its child views once. onBindViewHolder then fills the title and shows or
 * hides each optional section for the contact at that position. A tap on a row goes to the
 * ImportantContactsDelegate held in callback, if one is set. The adapter keeps the caller's list
 * reference rather than a copy, and setImportantContacts swaps that reference and refreshes every
 * row.
 */
package uk.co.obsania.solacelivetracking.bespoke.discovery;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.obsania.solacelivetracking.R;

public class ImportantContactsAdapter extends RecyclerView.Adapter<ImportantContactsAdapter.ViewHolder> {

    /**
     * Caches the row's child views so binding does not search the view tree each time a row is
     * reused. Every id must exist in the inflated layout; otherwise the field stays null and
     * binding fails when it touches it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTextView;
        private ConstraintLayout ukConstraintLayout;
        private ImageView ukImageView;
        private TextView ukTextView;
        private ConstraintLayout skConstraintLayout;
        private ImageView skImageView;
        private TextView skTextView;
        private ConstraintLayout emailConstraintLayout;
        private ImageView emailImageView;
        private TextView emailTextView;
        private ConstraintLayout linkConstraintLayout;
        private ImageView linkImageView;
        private TextView linkTextView;
        private ConstraintLayout customerFileConstraintLayout;
        private ImageView customerFileImageView;
        private TextView customerFileTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTextView               = itemView.findViewById(R.id.titleTextView);
            ukConstraintLayout          = itemView.findViewById(R.id.ukConstraintLayout);
            ukImageView                 = itemView.findViewById(R.id.ukImageView);
            ukTextView                  = itemView.findViewById(R.id.ukTextView);
            skConstraintLayout          = itemView.findViewById(R.id.skConstraintLayout);
            skImageView                 = itemView.findViewById(R.id.skImageView);
            skTextView                  = itemView.findViewById(R.id.skTextView);
            emailConstraintLayout       = itemView.findViewById(R.id.emailConstraintLayout);
            emailImageView              = itemView.findViewById(R.id.emailImageView);
            emailTextView               = itemView.findViewById(R.id.emailTextView);
            linkConstraintLayout        = itemView.findViewById(R.id.linkConstraintLayout);
            linkImageView               = itemView.findViewById(R.id.linkImageView);
            linkTextView                = itemView.findViewById(R.id.linkTextView);
            customerFileConstraintLayout = itemView.findViewById(R.id.customerFileConstraintLayout);
            customerFileImageView       = itemView.findViewById(R.id.customerFileImageView);
            customerFileTextView        = itemView.findViewById(R.id.customerFileTextView);
        }
    }

    // Part of adapter
    private List<ImportantContact> importantContacts;
    /**
     * Optional. With the single-argument constructor it stays null until setCallback, and taps are
     * only logged.
     */
    private ImportantContactsDelegate callback;

    // Constructor
    public ImportantContactsAdapter(List<ImportantContact> importantContacts) {
        this.importantContacts = importantContacts;
    }

    public ImportantContactsAdapter(List<ImportantContact> importantContacts, ImportantContactsDelegate callback) {
        this.importantContacts  = importantContacts;
        this.callback           = callback;
    }

    @NonNull
    @Override
    public ImportantContactsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the row get layout params from it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_important_contacts_cell, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ImportantContactsAdapter.ViewHolder holder, int position) {
        // position indexes straight into the stored list, so the list must not change size without
        // the adapter being notified.
        ImportantContact importantContact = importantContacts.get(position);

        // Title is non-optional
        if(importantContact.getContactName() != null) {
            holder.titleTextView.setText(importantContact.getContactName());
        } else {
            throw new IllegalArgumentException("Every " + ImportantContact.class.getSimpleName() + " must have a contactName");
        }

        // UK, SK, Email, Link, Customer file are all optional
        if(importantContact.getUkNumber() != null) {
            holder.ukConstraintLayout.setVisibility(View.VISIBLE);
            holder.ukTextView.setText(importantContact.getUkNumber());
        } else {
            holder.ukConstraintLayout.setVisibility(View.GONE);
        }

        if(importantContact.getSouthKoreaNumber() != null) {
            holder.skConstraintLayout.setVisibility(View.VISIBLE);
            holder.skTextView.setText(importantContact.getSouthKoreaNumber());
        } else {
            holder.skConstraintLayout.setVisibility(View.GONE);
        }

        if(importantContact.getEmail() != null) {
            holder.emailConstraintLayout.setVisibility(View.VISIBLE);
            holder.emailTextView.setText(importantContact.getEmail());
        } else {
            holder.emailConstraintLayout.setVisibility(View.GONE);
        }

        if(importantContact.getLink() != null) {
            holder.linkConstraintLayout.setVisibility(View.VISIBLE);
            holder.linkTextView.setText(importantContact.getLink());
        } else {
            holder.linkConstraintLayout.setVisibility(View.GONE);
        }

        // A customer file with no name still shows its section, labelled N/A; only a null customer
        // file hides it.
        if(importantContact.getCustomerFile() != null) {
            holder.customerFileConstraintLayout.setVisibility(View.VISIBLE);

            String customerFileName;
            if(importantContact.getCustomerFile().getCustomerFileName() != null) {
                customerFileName = importantContact.getCustomerFile().getCustomerFileName();
            } else {
                customerFileName = "N/A";
            }

            holder.customerFileTextView.setText(customerFileName);
        } else {
            holder.customerFileConstraintLayout.setVisibility(View.GONE);
        }

        // item View action
        holder.itemView.setOnClickListener((v) -> {
            Log.d(ImportantContactsAdapter.class.getSimpleName(), "Clicked element, callback - " + callback);
            if(callback != null) {
                // The holder's current position is used rather than the bound position, since
                // items may have moved after binding. NO_POSITION, returned while the item is
                // removed or a data change awaits layout, makes the tap do nothing.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    callback.didSelectImportantContact(importantContacts.get(adapterPosition));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return importantContacts.size();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ImportantContactsAdapter.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    public ImportantContactsDelegate getCallback() {
        return callback;
    }

    public void setCallback(ImportantContactsDelegate callback) {
        this.callback = callback;
    }

    public List<ImportantContact> getImportantContacts() {
        return importantContacts;
    }

    /**
     * notifyDataSetChanged rebinds every row without item animations. The new list is stored as
     * given, so later changes to it also need a notify call.
     */
    public void setImportantContacts(List<ImportantContact> importantContacts) {
        this.importantContacts = importantContacts;
        this.notifyDataSetChanged();
    }

}
