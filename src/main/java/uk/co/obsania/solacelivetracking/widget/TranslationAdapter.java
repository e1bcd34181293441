/*
 * Shows Translation items, each with its source and destination language names and phrases. On
 * every bind it looks up both languages by id in Realm, builds Language objects from the results,
 * and shows "N/A" for any language or phrase that is missing. A row reports taps through
 * TranslationCallback only when both languages were found, and the callback can be swapped later
 * with setCallback.
 */
package uk.co.obsania.solacelivetracking.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;

import java.util.List;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.model.Language;
import uk.co.obsania.solacelivetracking.model.Translation;
import uk.co.obsania.solacelivetracking.realm.RealmLanguage;

public class TranslationAdapter extends RecyclerView.Adapter<TranslationAdapter.ViewHolder> {

    private TranslationCallback callback = null;
    /**
     * Indexed directly by the bind position, with no offset.
     */
    private List<Translation> translations;

    public TranslationAdapter(TranslationCallback callback, List<Translation> translations) {
        this.callback = callback;
        this.translations = translations;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.translation_cell, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Language srcLanguage;
        Language dstLanguage;
        Translation translation = translations.get(position);

        // Try-with-resources closes the Realm instance after the two lookups, and the Language
        // objects are built inside the block so the bind never reads Realm results after the
        // close; a query runs on each bind on the calling thread.
        try (Realm instance = Realm.getInstance(SolaceDB.getConfig())) {
            RealmLanguage srcRealmLanguage = instance.where(RealmLanguage.class)
                    .equalTo("languageId", translation.getSrcLanguageId()).findFirst();
            // findFirst returns null when no language has that id, and that null becomes the "N/A"
            // title below.
            srcLanguage = srcRealmLanguage != null ? new Language(srcRealmLanguage) : null;
            RealmLanguage dstRealmLanguage = instance.where(RealmLanguage.class)
                    .equalTo("languageId", translation.getDstLanguageId()).findFirst();
            dstLanguage = dstRealmLanguage != null ? new Language(dstRealmLanguage) : null;
        }

        holder.topTitleTextView.setText(srcLanguage != null
                ? srcLanguage.getLanguageName() : "N/A");
        holder.topContentTextView.setText(translation.getSrcPhrase() != null
                ? translation.getSrcPhrase() : "N/A");
        holder.bottomTitleTextView.setText(dstLanguage != null
                ? dstLanguage.getLanguageName() : "N/A");
        holder.bottomContentTextView.setText(translation.getDstPhrase() != null
                ? translation.getDstPhrase() : "N/A");

        // The click listener is set only when both languages are found in the database.
        if (srcLanguage != null && dstLanguage != null) {
            // These copies are what the click lambda captures, so each row keeps the two languages
            // it looked up.
            Language srcLanguageForCallback = srcLanguage;
            Language dstLanguageForCallback = dstLanguage;

            holder.itemView.setOnClickListener(view -> {
                // The callback is read when the click happens, so a later setCallback also applies
                // to rows that are already bound.
                if (callback != null) {
                    callback.didSelectTranslation(translation, srcLanguageForCallback,
                            dstLanguageForCallback);
                }
            });
        } else {
            // The listener is cleared because holders are reused; otherwise a row with a missing
            // language would keep the click handler of the previous translation it showed.
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return translations.size();
    }

    public TranslationCallback getCallback() {
        return callback;
    }

    public void setCallback(TranslationCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives the tapped translation along with its source language and destination language.
     */
    public interface TranslationCallback {
        void didSelectTranslation(Translation translation, Language fromLanguage, Language toLanguage);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView topTitleTextView;
        private TextView topContentTextView;
        private TextView bottomTitleTextView;
        private TextView bottomContentTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            topTitleTextView = itemView.findViewById(R.id.topTitleTextView);
            topContentTextView = itemView.findViewById(R.id.topContentTextView);
            bottomTitleTextView = itemView.findViewById(R.id.bottomTitleTextView);
            bottomContentTextView = itemView.findViewById(R.id.bottomContentTextView);
        }
    }
}
