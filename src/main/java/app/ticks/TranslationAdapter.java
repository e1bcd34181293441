/*
 * Shows translations as cells with the source language name and phrase above the target language
 * name and phrase, and reports a tap along with both languages. At each bind the two language ids
 * are looked up in the Realm Language2 table and wrapped in Language objects, which the listener
 * later receives with the translation. A row with either language missing is shown blank and does
 * not respond to taps.
 */
package app.ticks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;

import java.util.List;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.Language;
import uk.co.obsania.solacelivetracking.model.Translation;

public class TranslationAdapter extends RecyclerView.Adapter<TranslationAdapter.TranslationViewHolder> {

    public interface OnTranslationClickListener {
        public void onTranslationSelected(Translation translation, Language sourceLanguage, Language targetLanguage);
    }

    public static class TranslationViewHolder extends RecyclerView.ViewHolder {

        private TextView sourceTitleView;
        private TextView sourceContentView;
        private TextView targetTitleView;
        private TextView targetContentView;

        public TranslationViewHolder(View root) {

            super(root);

            this.sourceTitleView = root.findViewById(R.id.topTitleTextView);
            this.sourceContentView = root.findViewById(R.id.topContentTextView);
            this.targetTitleView = root.findViewById(R.id.bottomTitleTextView);
            this.targetContentView = root.findViewById(R.id.bottomContentTextView);

        }

    }

    /**
     * May be null, in which case taps are ignored.
     */
    private OnTranslationClickListener listener;
    /**
     * The caller's list, read by index on each bind.
     */
    private List<Translation> translations;

    public TranslationAdapter(OnTranslationClickListener listener, List<Translation> translations) {

        this.listener = listener;
        this.translations = translations;

    }

    @Override
    public void onBindViewHolder(TranslationViewHolder holder, int i) {

        var translation = this.translations.get(i);
        // One Realm per bind, closed in finally; only the Language objects built inside the try
        // are used after it.
        var realm = Realm.getInstance(SolaceDB.getConfig());

        Language source = null, target = null;

        try {

            // findFirst gives null for an id with no record, which leaves the matching Language
            // null.
            var sourceRecord = realm.where(app.model.Language2.class).equalTo("languageId", translation.getSrcLanguageId()).findFirst();
            var targetRecord = realm.where(app.model.Language2.class).equalTo("languageId", translation.getDstLanguageId()).findFirst();

            if (sourceRecord != null) {
                source = new Language(sourceRecord);
            }

            if (targetRecord != null) {
                target = new Language(targetRecord);
            }

        }finally {
            realm.close();
        }

        // If either language record is absent, the row's texts and click listener are cleared and
        // the bind ends here.
        if(source == null || target == null) {
            holder.sourceTitleView.setText(null);
            holder.sourceContentView.setText(null);
            holder.targetTitleView.setText(null);
            holder.targetContentView.setText(null);
            // A recycled holder would otherwise keep the handler from the row it showed before.
            holder.itemView.setOnClickListener(null);
            return;
        }

        holder.sourceTitleView.setText(source.getLanguageName());
        // A null phrase shows "N/A"; language names are shown as returned.
        holder.sourceContentView.setText(translation.getSrcPhrase() != null ? translation.getSrcPhrase() : "N/A");
        holder.targetTitleView.setText(target.getLanguageName());
        holder.targetContentView.setText(translation.getDstPhrase() != null ? translation.getDstPhrase() : "N/A");

        // source and target are reassigned above, so they are not effectively final. These
        // copies let the click lambda capture them.
        Language sourceLanguage = source, targetLanguage = target;

        // The click passes the Language objects built in this bind, so a tap does not query Realm
        // again.
        holder.itemView.setOnClickListener(v -> onTranslationClicked(translation, sourceLanguage, targetLanguage, v));

    }

    private void onTranslationClicked(Translation translation, Language sourceLanguage, Language targetLanguage, View v) {

        if(this.listener != null) {
            this.listener.onTranslationSelected(translation, sourceLanguage, targetLanguage);
        }

    }

    @Override
    public TranslationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        var inflater = LayoutInflater.from(parent.getContext());
        var view = inflater.inflate(R.layout.translation_cell, parent, false);

        return new TranslationViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Counts the caller's list, so later changes to it appear only after the adapter is
        // notified.
        return this.translations.size();
    }

}
