/*
 * Shows one list for a premise. The intent carries a type string and a premise id. The type picks
 * the toolbar title and which fragment is built for that id. That fragment then replaces whatever
 * the container holds.
 */
package uk.co.obsania.solacelivetracking;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class ActivityPremiseInfo extends CustomThemeActivity {

    /**
     * Prefix shared by every intent key and type value this activity reads. Callers must build the
     * same strings, or the switch below will not match.
     */
    private static final String premiseTypeExtraKey = "uk.co.obsania.solacelivetracking.ActivityPremiseInfo";
    private static final String type_contact = premiseTypeExtraKey + ".type_contact";
    private static final String type_document = premiseTypeExtraKey + ".type_document";
    private static final String type_user = premiseTypeExtraKey + ".type_user";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premise_info);
        initToolbar();
        applyThemeColors();


        Intent intent = getIntent();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment;
        String premiseId;

        // Compares the type extra with the three constants by string equality. An unrecognised
        // type reaches default and returns before any fragment is committed, so the container
        // stays as the layout defines it.
        switch (intent.getStringExtra(premiseTypeExtraKey + ".type")) {
            // The "Users" title is paired with ContactListFragment for the premise id.
            case type_user:
                if (actionBar != null) {
                    actionBar.setTitle("Users");
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
                premiseId = intent.getStringExtra(premiseTypeExtraKey + ".premiseId");
                fragment = ContactListFragment.newInstance(premiseId);
                break;
            case type_contact:
                if (actionBar != null) {
                    actionBar.setTitle("Contacts");
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }

                premiseId = intent.getStringExtra(premiseTypeExtraKey + ".premiseId");
                fragment = PremiseContactFragment.newInstance(premiseId);
                break;
            case type_document:
                if (actionBar != null) {
                    actionBar.setTitle("Documents");
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }

                premiseId = intent.getStringExtra(premiseTypeExtraKey + ".premiseId");
                fragment = PremiseAttachmentsFragment.newInstance(premiseId);
                break;
            default:
                return;
        }

        // Uses replace rather than add, so the chosen fragment is the only one in the container.
        fragmentTransaction.replace(R.id.container, fragment).commit();

    }
}
