/*
 * Shows a list of phrase translations read from bundled JSON assets and lets the user open Google
 * Translate or its store page. onCreate starts loadTranslationsAsync, which shows the progress bar
 * and spawns a thread. On that thread, loadTranslations parses translations.json into Translation
 * objects and writes language.json into Realm inside one transaction. It then posts
 * showTranslations back to the main thread to fill the RecyclerView. onResume separately probes
 * for the Translate app, storing its package and activity for launchTranslate. Tapping a row
 * pushes TranslationDetailFragment, which receives four strings through its argument bundle.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.AppUtils;
import app.geofence.InlineMessageView;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ticks.LineDividerDecoration;
import app.ticks.TranslationAdapter;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;
import io.realm.Realm;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.model.Language2;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import uk.co.obsania.solacelivetracking.model.Language;
import uk.co.obsania.solacelivetracking.model.Translation;
import uk.co.obsania.solacelivetracking.util.messageStackView.AppMessageStackView;

/**
 * Receives row taps from TranslationAdapter through onTranslationSelected. actionBar, initToolbar
 * and applyThemeColors are inherited from CustomThemeActivity.
 */
public class ActivityTranslations extends CustomThemeActivity implements TranslationAdapter.OnTranslationClickListener {
    private ConstraintLayout layout;
    private RecyclerView recyclerView;
    private TextView googleTranslateButton;
    private InlineMessageView messageStackView;
    private ProgressBar progressBar;

    /**
     * Used both to match the installed app in isTranslateInstalled and to build the store URLs in
     * openPlayStore.
     */
    private final String translatePackageName = "com.google.android.apps.translate";
    /**
     * translatePackage and translateActivityClass stay null until isTranslateInstalled finds a
     * match; launchTranslate reads both, and it is wired to the button only after that match
     * succeeds.
     */
    private String translatePackage;
    private String translateActivityClass;

    private void bindViews() {
        layout = findViewById(R.id.constraintLayout);
        recyclerView = findViewById(R.id.recyclerView);
        googleTranslateButton = findViewById(R.id.googleTranslate);
        messageStackView = (AppMessageStackView) findViewById(R.id.messageStackView);
        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * Walks every installed package and asks for its launch intent. It returns true only when the
     * package name equals translatePackageName and the launch activity class is exactly
     * TranslateActivity. As a side effect it stores both values in the fields used by
     * launchTranslate.
     */
    private boolean isTranslateInstalled() {
        PackageManager pm = getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);

        for (PackageInfo info : packageInfos) {
            if (pm.getLaunchIntentForPackage(info.packageName) != null) {
                String packageName = info.packageName;
                String className = "" + pm.getLaunchIntentForPackage(info.packageName).getComponent().getClassName();

                // Both the package and the class must match, so a package whose launcher activity
                // has a different class name counts as not installed and the button offers the
                // download instead.
                if (packageName.equals(translatePackageName) && className.equals("com.google.android.apps.translate.TranslateActivity")) {
                    translatePackage = packageName;
                    translateActivityClass = className;

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Parses each array element on its own, so a malformed element is logged and skipped while the
     * rest are still saved. copyToRealmOrUpdate upserts by primary key, so loading the asset again
     * replaces rows rather than adding duplicates. It must run inside a write transaction;
     * loadTranslations calls it from executeTransaction.
     */
    private static void saveLanguages(JSONArray array, Realm realm) {
        for (int i = 0; i < array.length(); i++) {
            try {
                Language2 language = new Language2(array.getJSONObject(i));
                realm.copyToRealmOrUpdate(language);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the main thread via runOnMainThread. INVISIBLE hides the progress bar but keeps its
     * layout space. An empty list shows a toast and enlarges the Translate button through
     * showEmptyState instead of setting an adapter.
     */
    private void showTranslations(List<Translation> translations, Context context) {
        progressBar.setVisibility(View.INVISIBLE);

        if (translations.size() == 0) {
            Toast.makeText(context, "No translation found.", Toast.LENGTH_SHORT).show();
            showEmptyState();
        } else {
            recyclerView.setAdapter(new TranslationAdapter(this, translations));
        }
    }

    /**
     * Runs on the background thread. The Realm instance is opened and closed in this method
     * because Realm instances are bound to the thread that opened them. One catch covers both
     * assets: if language.json fails, the translations already parsed are still posted. If
     * translations.json fails, an empty list is posted and the empty state appears. If Realm
     * itself cannot be opened, showTranslations is never posted.
     */
    private void loadTranslations(Context context) {
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            List<Translation> translations = new ArrayList<>();

            try {
                AssetManager manager = getResources().getAssets();
                StringBuilder sb = new StringBuilder();
                String line;

                try (InputStream translationInputStream = manager.open("translations.json");
                     BufferedReader translationReader = new BufferedReader(new InputStreamReader(translationInputStream, StandardCharsets.UTF_8))) {
                    // readLine drops line breaks. That does not change the parsed JSON, because
                    // raw newlines may only sit between tokens.
                    while ((line = translationReader.readLine()) != null) {
                        sb.append(line);
                    }
                }

                JSONArray translationArray = new JSONArray(sb.toString());

                for (int i = 0; i < translationArray.length(); i++) {
                    try {
                        translations.add(new Translation(translationArray.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A fresh builder keeps the language JSON from being appended after the
                // translations text.
                sb = new StringBuilder();

                try (InputStream languageInputStream = manager.open("language.json");
                     BufferedReader languageReader = new BufferedReader(new InputStreamReader(languageInputStream, StandardCharsets.UTF_8))) {
                    while ((line = languageReader.readLine()) != null) {
                        sb.append(line);
                    }
                }

                JSONArray languageArray = new JSONArray(sb.toString());

                // executeTransaction commits if saveLanguages returns and cancels if it throws. A
                // throw then reaches the outer catch and is only logged.
                realm.executeTransaction(realm1 -> saveLanguages(languageArray, realm1));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // View changes must happen on the main thread, so the list is handed over through a
            // main-looper Handler.
            runOnMainThread(() -> showTranslations(translations, context));
        } catch (RealmException | RealmFileException e) {
            e.printStackTrace();
        }
    }

    private void onOpenTranslateClicked(View view) {
        launchTranslate();
    }

    private void onDownloadTranslateClicked(View view) {
        openPlayStore();
    }

    /**
     * The market: scheme opens the store app. If nothing handles it, ActivityNotFoundException
     * leads to the equivalent web URL.
     */
    private void openPlayStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + translatePackageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + translatePackageName)));
        }
    }

    /**
     * Builds an explicit intent from the package and class stored by isTranslateInstalled.
     */
    private void launchTranslate() {
        Intent intent = new Intent();
        intent.setClassName(translatePackage, translateActivityClass);
        startActivity(intent);
    }

    /**
     * The progress bar is shown on the calling (main) thread before the work starts. Each call
     * starts a new, separate thread.
     */
    private void loadTranslationsAsync(Context context) {
        progressBar.setVisibility(View.VISIBLE);
        runInBackground(() -> loadTranslations(context));
    }

    private void runInBackground(Runnable runnable) {
        new Thread(runnable).start();
    }

    private void runOnMainThread(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    /**
     * Sets zero horizontal and 100 dp vertical padding, converted by AppUtils.dpToPxSystem.
     * setTextSize(float) treats 24 as sp.
     */
    private void showEmptyState() {
        googleTranslateButton.setPadding(AppUtils.dpToPxSystem(0), AppUtils.dpToPxSystem(100), AppUtils.dpToPxSystem(0), AppUtils.dpToPxSystem(100));
        googleTranslateButton.setTextSize(24);
    }

    /**
     * Missing languages or phrases become "N/A". The bundle keys must match the ones
     * TranslationDetailFragment.onCreate reads.
     */
    @Override
    public void onTranslationSelected(Translation translation, Language srcLanguage, Language dstLanguage) {
        TranslationDetailFragment fragment = new TranslationDetailFragment();

        Bundle args = new Bundle();
        args.putString("com.solaceglobal.ActivityTranslations.topTitleText", srcLanguage != null ? srcLanguage.getLanguageName() : "N/A");
        args.putString("com.solaceglobal.ActivityTranslations.topContentText", translation.getSrcPhrase() != null ? translation.getSrcPhrase() : "N/A");
        args.putString("com.solaceglobal.ActivityTranslations.bottomTitleText", dstLanguage != null ? dstLanguage.getLanguageName() : "N/A");
        args.putString("com.solaceglobal.ActivityTranslations.bottomContentText", translation.getDstPhrase() != null ? translation.getDstPhrase() : "N/A");
        fragment.setArguments(args);

        // add (not replace) keeps the list underneath. The back-stack entry lets Back or Up remove
        // the detail view and return to the list.
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).addToBackStack(null).commit();
    }

    /**
     * setContentView must come before bindViews, or findViewById returns null. initToolbar must
     * run before actionBar is used. The layout manager is set before loading starts, so the
     * adapter can attach when results arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_translation);

        bindViews();
        initToolbar();

        if (actionBar != null) {
            actionBar.setTitle("Translations");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        applyThemeColors();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new LineDividerDecoration(this));
        loadTranslationsAsync(this);
    }

    /**
     * Up goes through onBackPressed, so an open detail fragment is popped first. Only then is the
     * activity finished.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checked on every resume, so after installing Translate from the store and returning, the
     * button switches to "Open". The listener is replaced each time to match the label.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (isTranslateInstalled()) {
            googleTranslateButton.setText("Open Google Translate");
            googleTranslateButton.setOnClickListener(this::onOpenTranslateClicked);
        } else {
            googleTranslateButton.setText("Download Google Translate");
            googleTranslateButton.setOnClickListener(this::onDownloadTranslateClicked);
        }
    }

    /**
     * Static nested class, so the framework can recreate it with its no-argument constructor. The
     * four texts default to "N/A" until onCreate reads the arguments.
     */
    public static final class TranslationDetailFragment extends Fragment {
        private String topTitleText = "N/A";
        private String topContentText = "N/A";
        private String bottomTitleText = "N/A";
        private String bottomContentText = "N/A";

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Bundle args = getArguments();

            // Without arguments the "N/A" defaults remain. Each key also falls back to "N/A" if
            // absent.
            if (args != null) {
                topTitleText = args.getString("com.solaceglobal.ActivityTranslations.topTitleText", "N/A");
                topContentText = args.getString("com.solaceglobal.ActivityTranslations.topContentText", "N/A");
                bottomTitleText = args.getString("com.solaceglobal.ActivityTranslations.bottomTitleText", "N/A");
                bottomContentText = args.getString("com.solaceglobal.ActivityTranslations.bottomContentText", "N/A");
            }
        }

        /**
         * Builds the detail view in code: a white, clickable FrameLayout holds a ScrollView
         * wrapping one translation_cell row. Being clickable keeps taps from reaching the list
         * underneath, since the fragment is added on top of it. The row's texts are enlarged to 24
         * sp for titles and 30 sp for phrases.
         */
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            FrameLayout frameLayout = new FrameLayout(getContext());
            frameLayout.setBackgroundColor(Color.WHITE);
            frameLayout.setClickable(true);

            ScrollView scrollView = new ScrollView(getContext());
            scrollView.setClickable(true);
            scrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            frameLayout.addView(scrollView);

            // Inflating with the ScrollView as parent but attachToRoot false resolves the row's
            // layout attributes without adding it, so addView attaches it once.
            View itemView = inflater.inflate(R.layout.translation_cell, scrollView, false);
            scrollView.addView(itemView);

            TextView topTitleTextView = itemView.findViewById(R.id.topTitleTextView);
            TextView topContentTextView = itemView.findViewById(R.id.topContentTextView);
            TextView bottomTitleTextView = itemView.findViewById(R.id.bottomTitleTextView);
            TextView bottomContentTextView = itemView.findViewById(R.id.bottomContentTextView);
            topTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            topContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            bottomTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            bottomContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);

            topTitleTextView.setText(topTitleText);
            topContentTextView.setText(topContentText);
            bottomTitleTextView.setText(bottomTitleText);
            bottomContentTextView.setText(bottomContentText);
            // Match-parent width and wrap-content height let long phrases grow past the screen so
            // the ScrollView can scroll them.
            itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

            return frameLayout;
        }
    }
}
