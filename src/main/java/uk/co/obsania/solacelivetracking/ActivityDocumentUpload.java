package uk.co.obsania.solacelivetracking;

import android.os.Bundle;

/**
 * Hosts the steps of a document upload: DocumentPickerFragment, then the DocumentUploadFragment it
 * adds into the same container. A finished upload ends this activity with RESULT_OK and the
 * "addSuccess" extra, which DocumentsFragment reads.
 */
public class ActivityDocumentUpload extends CustomThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_container);
        initToolbar();
        applyThemeColors();

        if (actionBar != null) {
            actionBar.setTitle("Upload a document");
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, DocumentPickerFragment.newInstance()).commit();
        }
    }
}
