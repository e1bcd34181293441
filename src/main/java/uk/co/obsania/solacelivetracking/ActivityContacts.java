/*
 * Shows the user's contacts in a list and lets the user call or email them. On create, the screen
 * starts a server sync when online, or reads the local Realm store directly when offline. When the
 * sync task finishes, its callback reloads the list from Realm, so the list is always built from
 * local data. ContactsSyncTask replaces every stored contact, phone number and email in one
 * transaction, and ContactsAdapter builds one card per contact with a row for each number and
 * address. A tapped card goes back through bind, which opens an action sheet; onOptionSelected
 * parses the chosen option's title to dial or compose an email. A static TaskManager is shared
 * across instances, and the activity is its callback only between onStart and onStop.
 */
package uk.co.obsania.solacelivetracking;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.geofence.ActionSheetDialogFragment;
import app.geofence.ActionSheetDialogFragment.Option;
import app.geofence.AppUtils;
import app.geofence.InlineMessageView;
import app.geofence.NetworkUtils;
import app.geofence.PermissionHelper;
import app.geofence.ViewBinder;

import app.model.ContactEmail2;
import app.model.Contact2;
import app.model.LoginSessionSettings;
import app.model.PhoneNumber2;
import app.model.PhoneNumberType2;
import app.model.User2;

import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.HttpTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;

import io.realm.Realm;
import io.realm.RealmResults;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.api.task.JsonArrayApiAsyncTask;
import uk.co.obsania.solacelivetracking.model.Contact;
import uk.co.obsania.solacelivetracking.model.ContactEmail;
import uk.co.obsania.solacelivetracking.model.ContactPhoneNumber;
import uk.co.obsania.solacelivetracking.model.LoginSession;
import uk.co.obsania.solacelivetracking.model.PhoneNumberType;
import uk.co.obsania.solacelivetracking.util.messageStackView.AppMessageStackView;

/**
 * Acts as three things at once: the TaskManager callback for the sync, the ViewBinder the adapter
 * calls when a card is tapped, and the listener for the action sheet that the tap opens.
 */
public class ActivityContacts extends CustomThemeActivity implements TaskCallback, ViewBinder<ActivityContacts.ContactDetails>,ActionSheetDialogFragment.OptionListener {
    private ConstraintLayout contentLayout;
    private RecyclerView recyclerView;
    private InlineMessageView messageStackView;
    private ProgressBar progressBar;
    /**
     * Options built by the most recent bind call; onOptionSelected indexes into this list and
     * parses each title, so it must match the sheet currently shown.
     */
    private ArrayList<ActionSheetDialogFragment.Option> actionOptions;

    private static TaskManager taskRunner;
    /**
     * Number from the last dial attempt, kept so the permission result handler can dial it again
     * once the call permission is granted.
     */
    private String pendingNumber = null;
    /**
     * Non-null only while the "No contacts" placeholder is attached to contentLayout;
     * showEmptyView and removeEmptyView use it to add and remove the view at most once.
     */
    private TextView emptyView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //
        // Setup UI components
        //
        setContentView(R.layout.toolbar_recycler_view_info_progress_bar);

        // Views must be bound before initToolbar, setLayoutManager and syncContacts, which all use
        // them.
        bindViews();  // BIND TO THE RESOURCES

        initToolbar();

        if (actionBar != null) {
            actionBar.setTitle("Contacts");
            actionBar.setDisplayHomeAsUpEnabled(true);  // SHOW UP ARROW
        }

        // A static field, created once and shared by all instances of this screen, so a running
        // sync survives recreation.
        if (taskRunner == null) {
            taskRunner = new TaskManager(this);
        }
        // The layout manager is set here because loadContacts only sets the adapter, which may
        // happen at once when offline.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        applyThemeColors();  //THEME COLOURS

        // Runs after taskRunner exists, because syncContacts checks taskRunner.hasTask and starts
        // the task on it.
        syncContacts();

    }

    /**
     * The number is stored before dialing so that, if the call has to wait for a permission,
     * onRequestPermissionsResult can retry with the same number.
     */
    private void callNumber(String number) {
        pendingNumber = number;
        AppUtils.dialPhoneNumber(this, number);
    }

    private void bindViews() {

        contentLayout = findViewById(R.id.constraintLayout);
        recyclerView = findViewById(R.id.recyclerView);
        // The cast requires the view with this id to be an AppMessageStackView; it is stored as
        // the InlineMessageView type it extends or implements.
        messageStackView = (AppMessageStackView) findViewById(R.id.messageStackView);
        progressBar = findViewById(R.id.progressBar);

    }

    /**
     * Called just before a non-empty adapter is set, so the placeholder does not cover the list
     * after a sync brings in contacts.
     */
    private void removeEmptyView() {
        if (emptyView != null) {
            contentLayout.removeView(emptyView);
            emptyView = null;
        }
    }

    /**
     * Reads every stored Contact2 and converts each one into a Contact model inside the try, while
     * the Realm is still open. The Realm is closed before any UI work. An empty result shows the
     * placeholder; otherwise a new adapter replaces the old one, with this activity as its binder.
     */
    private void loadContacts() {

        ArrayList<Contact> contacts = new ArrayList<>();

        Realm realm = Realm.getInstance(SolaceDB.getConfig());

        try {
            RealmResults<Contact2> contactResults = realm.where(Contact2.class).findAll();

            for (Contact2 contact2 : contactResults) {
                Contact contact = new Contact(contact2);
                contacts.add(contact);
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }

        if (contacts.size() == 0) {
            showEmptyView();
        } else {
            ContactsAdapter adapter = new ContactsAdapter(contacts, this);
            removeEmptyView();
            recyclerView.setAdapter(adapter);  // APPLY TO LIST VIEW
        }
    }

    /**
     * The message/rfc822 type narrows the chooser to apps that handle email. Subject and body are
     * left empty, and the only recipient is the address taken from the chosen option.
     */
    private void sendEmail(String email) {

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        try {
            // startActivity throws ActivityNotFoundException when nothing can handle the intent,
            // so that case is shown as a toast instead of crashing the screen.
            startActivity(Intent.createChooser(emailIntent, "Choose mail client..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this,"You have no email clients installed.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the placeholder only once. Repeated calls while it is shown do nothing, and
     * removeEmptyView resets the field so a later call can build it again.
     */
    private void showEmptyView() {
        if (emptyView == null) {
            emptyView = new TextView(this);
            // A fresh id is required because ConstraintSet.connect identifies views by id.
            emptyView.setId(AppUtils.newViewId());
            emptyView.setText("No contacts");
            emptyView.setTextColor(Color.parseColor("#333333"));
            emptyView.setBackgroundColor(Color.parseColor("#fefefe"));
            emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            emptyView.setGravity(Gravity.CENTER);
            // In a ConstraintLayout a 0 by 0 size means match constraints, so the view stretches
            // to fill the area set by the four connections below.
            emptyView.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));

            ConstraintSet constraintSet = new ConstraintSet();
            // The set is cloned from the layout's current children and then extended; applyTo then
            // applies the cloned constraints plus the new ones.
            constraintSet.clone(contentLayout);

            contentLayout.addView(emptyView);

            // Place the empty view below the toolbar when there is one
            View anchor = toolbar == null ? contentLayout : toolbar;
            int anchorViewId = anchor.getId();
            // With a toolbar, the placeholder's top edge is tied to the toolbar's bottom edge;
            // without one, it is tied to the parent's top edge.
            int anchorType = toolbar == null ? ConstraintSet.TOP : ConstraintSet.BOTTOM;

            constraintSet.connect(emptyView.getId(), ConstraintSet.LEFT, contentLayout.getId(), ConstraintSet.LEFT);
            constraintSet.connect(emptyView.getId(), ConstraintSet.RIGHT, contentLayout.getId(), ConstraintSet.RIGHT);
            constraintSet.connect(emptyView.getId(), ConstraintSet.TOP, anchorViewId, anchorType);
            constraintSet.connect(emptyView.getId(), ConstraintSet.BOTTOM, contentLayout.getId(), ConstraintSet.BOTTOM);
            constraintSet.applyTo(contentLayout);
            contentLayout.requestLayout();
        }
    }

    private String extractValue(String str) {
        String value = null;

        int index = str.lastIndexOf(':');
        if (index != -1) {
            value = str.substring(index + 1);
        }

        return value;
    }

    /**
     * Online, this starts one sync with the stored auth code and the session's user id, and the
     * contacts are loaded later, in onAsyncTaskFinished. Offline, it loads the stored contacts at
     * once. If a sync is already running, it returns without loading, because that task's callback
     * will load them.
     */
    private void syncContacts() {

        if (NetworkUtils.isConnected(this)) {
            if (taskRunner.hasTask()) {
                return;
            }

            Realm realm = Realm.getInstance(SolaceDB.getConfig());

            LoginSession loginSession;

            try {
                // The session row is read inside the try, and a LoginSession is built while the
                // Realm is open; with no row, the RuntimeException leaves the method, after the
                // finally has closed the Realm.
                LoginSessionSettings loginSessionSettings = realm.where(LoginSessionSettings.class).findFirst();

                if (loginSessionSettings != null) {
                    loginSession = new LoginSession(loginSessionSettings);
                } else {

                    throw new RuntimeException("LoginSession is empty.");
                }
            } finally {
                if (realm != null) {
                    realm.close();
                }
            }

            SecurePreferencesManager securePreferences =new SecurePreferencesManager(this);

            // The task result comes back through onAsyncTaskFinished, but only while onStart has
            // set this activity as the callback.
            taskRunner.startTask(new ContactsSyncTask(securePreferences.getAuthCode(), loginSession.getUserId()));
        } else {

            loadContacts();
        }    
    }

    /**
     * Called by the adapter when a card is tapped; the view argument is not used. It builds one
     * option per phone number and then one per email, in the same order as the rows on the card,
     * and shows them in an action sheet titled with the contact's name.
     */
    @Override
    public void bind(View view, ContactDetails details) {

        actionOptions = new ArrayList<>();

        String title;
        Option option;
        int argb;

        for (ContactDetails.PhoneNumberEntry phoneNumberEntry : details.phoneEntries) {
            // With a type name, the title is "Call Mobile: 0123"; without one, it is "Call: 0123".
            // Either way, the last colon comes right before the number, which extractValue relies
            // on.
            String phoneTypeName = ": ";
            if (phoneNumberEntry.numberType != null && phoneNumberEntry.numberType.getTypeName() != null) {
                phoneTypeName = " " + phoneNumberEntry.numberType.getTypeName() + phoneTypeName;
            }
            title = "Call" + phoneTypeName + phoneNumberEntry.phoneNumber.getPhoneNumber();

            argb = Color.BLUE;
            option = new Option(title, argb);
            actionOptions.add(option);
        }
        for (ContactEmail contactEmail : details.emails) {
            // Emails get the "Email: " prefix, which onOptionSelected uses to tell them apart from
            // calls.
            title = "Email: " + contactEmail.getEmail();

            argb = Color.BLUE;
            option = new Option(title, argb);
            actionOptions.add(option);
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Any sheet still shown under the "dialog" tag is removed in the same transaction, so
        // repeated taps replace the sheet instead of stacking new ones.
        Fragment previousFragment = getSupportFragmentManager().findFragmentByTag("dialog");
        if (previousFragment != null) {
            ft.remove(previousFragment);
        }

        ActionSheetDialogFragment dialogFragment = new ActionSheetDialogFragment();
        Bundle arguments = new Bundle();

        arguments.putString("com.example.actionSheetDialogFragment.title", details.contact.getContactName());
        arguments.putString("com.example.actionSheetDialogFragment.description", "Please select one of the following");
        // The options list is passed in the arguments, and the same list instance is kept in
        // actionOptions for mapping the selected index back to a title.
        arguments.putParcelableArrayList("com.example.actionSheetDialogFragment.options", actionOptions);
        arguments.putBoolean("com.example.actionSheetDialogFragment.showsCancel", true);

        dialogFragment.setArguments(arguments);
        dialogFragment.setOptionListener(this);

        dialogFragment.show(ft, "dialog");
    }

    /**
     * Maps the selected index back to its option title. Titles starting with "Call" dial the text
     * after the last colon, and titles starting with "Email" open an email chooser. Any other
     * title is ignored with no message. A blank extracted value shows an "Invalid" toast instead.
     */
    @Override
    public void onOptionSelected(int index) {

        if (actionOptions == null) {
            throw new IllegalStateException("Selected ImportantContact was null");
        }

        String selectedValue = actionOptions.get(index).getTitle();
        String phoneNumberOrEmail;
        String errMsg;

        if (selectedValue.startsWith("Call")) {
            phoneNumberOrEmail = extractValue(selectedValue);

            if (phoneNumberOrEmail == null || phoneNumberOrEmail.trim().isEmpty()) {
                errMsg = "Invalid number";
            } else {
                callNumber(phoneNumberOrEmail.trim());
                return;
            }
        } else if (selectedValue.startsWith("Email")) {
            phoneNumberOrEmail = extractValue(selectedValue);

            if (phoneNumberOrEmail == null || phoneNumberOrEmail.trim().isEmpty()) {
                errMsg = "Invalid email";
            } else {
                sendEmail(phoneNumberOrEmail.trim());
                return;
            }
        } else {
            return;
        }

        Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs whether or not the sync failed. On failure, a toast is shown, and the contacts already
     * stored, which the failed transaction left unchanged, are still loaded.
     */
    @Override
    public void onAsyncTaskFinished(CallbackTask callbackTask, Exception exception) {
        progressBar.setVisibility(View.INVISIBLE);

        if (exception != null) {
            Toast.makeText(this, "Contacts sync failed", Toast.LENGTH_SHORT).show();
        }

        loadContacts();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Call phone permission request
            case 5: {
                // A grant retries the call with pendingNumber, the number stored by the last
                // callNumber call.
                if (PermissionHelper.isGranted(grantResults)) {
                    callNumber(pendingNumber);
                } else {
                    Toast.makeText(this, "Cannot make call without your permission", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reattaches this instance as the callback and shows the progress bar if a sync is still
        // running, such as one started in onCreate or one that survived a recreation.
        taskRunner.setCallback(this);
        progressBar.setVisibility(taskRunner.hasTask() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Detaching the callback while stopped keeps the static TaskManager from calling back into
        // a screen that is not visible.
        taskRunner.setCallback(null);
    }

    /**
     * Holds the contacts shown in the list. For each bound row and each tap, it builds a
     * ContactDetails that reads that contact's phone numbers and emails from Realm, so the cards
     * show the stored data as of the time of binding.
     */
    private static class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> {

        private List<Contact> contacts;
        /**
         * Filled by loadPhoneNumberTypes and handed to each ContactDetails, which matches phone
         * type ids against it.
         */
        private List<PhoneNumberType> phoneNumberTypes = new ArrayList<>();
        private ViewBinder<ContactDetails> binder;

        public static class ContactViewHolder extends RecyclerView.ViewHolder {
            private CardView cardView;
            private LinearLayout cellLayout;
            private TextView titleView;
            private TextView descriptionView;

            public ContactViewHolder(View itemView) {
                super(itemView);

                // The cast requires the root view of contacts_cell to be a CardView.
                cardView = (CardView)itemView;  // BIND ONTO ROOT LAYOUT RESOURCE
                cellLayout = itemView.findViewById(R.id.linearLayout);
                titleView = itemView.findViewById(R.id.titleTextView);
                descriptionView = itemView.findViewById(R.id.descriptionTextView);
            }
        }

        public ContactsAdapter(ArrayList<Contact> contacts, ViewBinder<ContactDetails> binder) {
            this.contacts = contacts;
            this.binder = binder;
        }

        /**
         * Uses the holder's current adapter position, not the one captured when the row was bound,
         * and does nothing when the position is NO_POSITION.
         */
        private void onCellClicked(LinearLayout cellLayout, ContactViewHolder holder, View view) {
            int position = holder.getAdapterPosition();
            if (this.binder != null && position != RecyclerView.NO_POSITION) {
                ContactDetails contactDetails = createDetails(position);
                binder.bind(cellLayout, contactDetails);
            }
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            View itemView = layoutInflater.inflate(R.layout.contacts_cell, viewGroup, false);
            return new ContactViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ContactViewHolder holder, int position) {
            // Builds the details for this position, which runs Realm queries on the calling thread
            // every time a row is bound.
            ContactDetails details = createDetails(position);
            LinearLayout cellLayout = holder.cellLayout;

            holder.titleView.setText(details.contact.getContactName());

            if (details.contact.getContactDescription() != null) {
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.descriptionView.setText(details.contact.getContactDescription());
            } else {
                holder.descriptionView.setVisibility(View.GONE);
            }

            // Remove rows added by an earlier bind, keeping only the title and description

            for (int i = cellLayout.getChildCount() - 1; i > -1; i--) {
                View child = cellLayout.getChildAt(i);

                if (child != holder.titleView && child != holder.descriptionView) {
                    cellLayout.removeViewAt(i);
                }
            }

            Drawable iconDrawable;
            String label;
            String phoneTypeName;

            View contactActionRow;

            Context context = holder.itemView.getContext();

            for (ContactDetails.PhoneNumberEntry phoneNumberEntry : details.phoneEntries) {
                // "Mobile" with number 0123 gives the row label "Mobile: 0123"; with no type, or a
                // type without a name, the label is just the number.
                phoneTypeName = phoneNumberEntry.numberType == null || phoneNumberEntry.numberType.getTypeName() == null ? "" : phoneNumberEntry.numberType.getTypeName() + ": ";

                label = phoneTypeName + phoneNumberEntry.phoneNumber.getPhoneNumber();
                iconDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_circle_call);

                contactActionRow = new ContactActionRow(context, iconDrawable, label);
                cellLayout.addView(contactActionRow);
            }
            for (ContactEmail contactEmail : details.emails) {
                iconDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_circle_email);

                contactActionRow = new ContactActionRow(context, iconDrawable, contactEmail.getEmail());
                cellLayout.addView(contactActionRow);
            }

            // The listener is replaced on every bind and captures this holder, so a tap resolves
            // the position only at click time.
            cellLayout.setOnClickListener(view -> ContactsAdapter.this.onCellClicked(cellLayout, holder, view));
        }

        @Override
        public int getItemCount() {

            return contacts.size();
        }

        private ContactDetails createDetails(int position) {
            Contact contact = contacts.get(position);
            ContactDetails details = new ContactDetails(contact, loadPhoneNumberTypes());
            return details;
        }

        /**
         * Converts each stored PhoneNumberType2 into a PhoneNumberType model while the Realm is
         * open, appends them to the phoneNumberTypes field, and returns that field, which is never
         * null.
         */
        private List<PhoneNumberType> loadPhoneNumberTypes() {
            Realm realm = Realm.getInstance(SolaceDB.getConfig());

            try {
                RealmResults<PhoneNumberType2> phoneNumberTypeResults = realm.where(PhoneNumberType2.class).findAll();
                for (PhoneNumberType2 phoneNumberType2 : phoneNumberTypeResults) {
                    phoneNumberTypes.add(new PhoneNumberType(phoneNumberType2));
                }

                return phoneNumberTypes;
            } finally {
                if (realm != null) {
                    realm.close();
                }
            }
        }

        /**
         * A horizontal row with a 45dp square icon and a label that has zero width and weight 1,
         * so the label fills the rest of the row's width.
         */
        private static class ContactActionRow extends LinearLayout {
            private TextView labelView;
            private ImageView iconView;

            public ContactActionRow(Context context, Drawable icon, String label) {
                super(context);
                labelView = new TextView(context);
                iconView = new ImageView(context);
                setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                setOrientation(HORIZONTAL);
                setGravity(Gravity.CENTER);

                int size = (int)AppUtils.dpToPxScaled(context, 45);
                int padding = (int)AppUtils.dpToPxScaled(context, 5);
                iconView.setLayoutParams(new LayoutParams(size, size));
                iconView.setPadding(padding, padding, padding, padding);
                labelView.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                labelView.setPadding(padding, padding, padding, padding);
                labelView.setGravity(Gravity.LEFT);
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                labelView.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
                labelView.setText(label);
                iconView.setImageDrawable(icon);

                addView(iconView);
                addView(labelView);
            }

        }


    }

    /**
     * Fetches the user's contacts with a GET to the contacts endpoint, passing the user id as the
     * query, and replaces the whole local contact store with the array given to readJson.
     */
    private static class ContactsSyncTask extends JsonArrayApiAsyncTask {

        public ContactsSyncTask(String authCode, String userId) {
            super(authCode, "contacts/contacts", String.format("userId=%s", userId));
            setHttpMethod(HttpTask.HttpMethod.GET);
        }

        /**
         * Deletes every stored contact, email and phone number. It must run inside an open
         * transaction, which readJson begins just before calling it.
         */
        private static void clearContacts(Realm realm) {

            realm.where(Contact2.class)
                    .findAll()
                    .deleteAllFromRealm();

            realm.where(ContactEmail2.class)
                    .findAll()
                    .deleteAllFromRealm();

            realm.where(PhoneNumber2.class)
                    .findAll()
                    .deleteAllFromRealm();
        }

        @Override
        protected void readJson(JSONArray jsonArray) throws JSONException {

            Realm realm = Realm.getInstance(SolaceDB.getConfig());

            try {

                // Delete all of the existing contacts
                realm.beginTransaction();
                clearContacts(realm);

                for (int i = 0; i < jsonArray.length(); ++i) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    JSONObject newJsonObject = new JSONObject();

                    final String contactId = jsonObject.getString("contactId");

                    // Looks up the first stored user on each pass; the same row supplies the
                    // customer id for every contact.
                    User2 user = realm.where(User2.class).findFirst();

                    newJsonObject.put("contactId", contactId);
                    newJsonObject.put("contactName", jsonObject.getString("contactName"));
                    newJsonObject.put("contactDescription", jsonObject.getString("contactDescription"));

                    if (user != null) {

                        newJsonObject.put("customerId", user.getCustomerId());

                        // All records are written in one transaction. A JSONException from a
                        // getString or getJSONArray call cancels it, keeping the previous
                        // contacts, and the finally block still closes the Realm.
                        saveContact(newJsonObject, realm);
                    }

                    JSONArray phoneNumbersJson = jsonObject.getJSONArray("phoneNumbers");

                    for (int j = 0; j < phoneNumbersJson.length(); ++j) {

                        JSONObject jsonObject2 = phoneNumbersJson.getJSONObject(j);

                        JSONObject newJsonObject2 = new JSONObject();

                        newJsonObject2.put("phoneNumber", jsonObject2.getString("value"));
                        newJsonObject2.put("contactId", contactId);

                        final String phoneNumberTypeId;

                        // Two steps: the "type" text is mapped to a code, and the code to a stored
                        // type id. A text other than the four listed leaves the code at -1, which
                        // falls to the default branch.
                        int phoneNumberType = -1;

                        switch (jsonObject2.getString("type")) {
                            case "Mobile":
                                phoneNumberType = 1;
                                break;

                            case "Office":
                                phoneNumberType = 2;
                                break;

                            case "Home":
                                phoneNumberType = 3;
                                break;

                            case "Work":
                                phoneNumberType = 0;
                                break;
                        }

                        switch (phoneNumberType) {
                            case 1:
                                phoneNumberTypeId = "88a87d83-ae0d-47d4-9aff-ad8bfaac827d";
                                break;

                            case 2:
                                phoneNumberTypeId = "537e4a8d-cc68-46cd-ad45-b4ec53aa1560";
                                break;

                            case 3:
                                phoneNumberTypeId = "35f3c3f8-72b3-4dd6-84bf-b9b7bcc3ac8c";
                                break;

                            case 0:
                                phoneNumberTypeId = "f3c28d01-c19d-470c-9011-a238b96c6001";
                                break;

                            default:
                                phoneNumberTypeId = "";
                                break;
                        }

                        // PhoneNumberEntry later matches this id against the stored types without
                        // regard to letter case, to find the type name shown on the card.
                        newJsonObject2.put("phoneNumberTypeId", phoneNumberTypeId);

                        savePhoneNumber(newJsonObject2, realm);
                    }

                    JSONArray emailsJson = jsonObject.getJSONArray("emails");

                    for (int j = 0; j < emailsJson.length(); ++j) {

                        JSONObject jsonObject3 = emailsJson.getJSONObject(j);

                        JSONObject newJsonObject3 = new JSONObject();

                        newJsonObject3.put("email", jsonObject3.getString("value"));
                        newJsonObject3.put("contactId", contactId);

                        saveEmail(newJsonObject3, realm);
                    }
                }
                realm.commitTransaction();
            } finally {
                if (realm != null) {
                    // The transaction is still open only when commitTransaction was not reached,
                    // for example after a JSONException; cancelling then discards the deletes and
                    // inserts before the Realm is closed.
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    realm.close();
                }
            }
        }

        private static void saveContact(JSONObject jsonObject, Realm realm) {

            // A JSONException from building the Contact2 is printed and that contact is skipped,
            // leaving the transaction open for the remaining records.
            try {
                realm.insertOrUpdate(new Contact2(jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private static void savePhoneNumber(JSONObject jsonObject2, Realm realm) {

            // Any exception from building or inserting the record is printed and only that record
            // is skipped; saveEmail below handles failures the same way.
            try {
                realm.insertOrUpdate(new PhoneNumber2(jsonObject2));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private static void saveEmail(JSONObject jsonObject3, Realm realm) {

            try {
                realm.insertOrUpdate(new ContactEmail2(jsonObject3));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A snapshot of one contact, with its emails and its phone numbers, each number paired with
     * its resolved type. The constructor reads both lists from Realm by the contact's id.
     */
    public static class ContactDetails {

        /**
         * Pairs a stored phone number with its type. The type is null when the number has no type
         * id or no matching type is found.
         */
        private static class PhoneNumberEntry {
            private ContactPhoneNumber phoneNumber;
            private PhoneNumberType numberType;

            public PhoneNumberEntry(ContactPhoneNumber phoneNumber, List<PhoneNumberType> phoneNumberTypes) {
                this.phoneNumber = phoneNumber;
                this.numberType = null;

                if (phoneNumber.getPhoneNumberTypeId() == null) {
                    return;
                }

                if (phoneNumberTypes != null) {
                    // Both ids are upper-cased, so a type id differing only in letter case still
                    // matches; types with a null id are skipped.
                    final String typeId = phoneNumber.getPhoneNumberTypeId().toUpperCase();

                    for (PhoneNumberType phoneNumberType : phoneNumberTypes) {
                        if (phoneNumberType.getPhoneNumberTypeId() == null) {
                            continue;
                        }

                        if (typeId.equals(phoneNumberType.getPhoneNumberTypeId().toUpperCase())) {
                            this.numberType = phoneNumberType;
                            break;
                        }
                    }

                    // When a list is given, the list is the only source: a miss leaves numberType
                    // null and no database query is made.
                    return;
                }

                // Only when no list is given, the type is looked up in Realm by exact id.
                Realm realm = Realm.getInstance(SolaceDB.getConfig());

                try {
                    // This Realm query matches the id exactly as stored, unlike the upper-cased
                    // comparison used for the list.
                    PhoneNumberType2 phoneNumberType2 = realm.where(PhoneNumberType2.class).equalTo("phoneNumberTypeId", phoneNumber.getPhoneNumberTypeId()).findFirst();
                    if (phoneNumberType2 != null) {
                        this.numberType = new PhoneNumberType(phoneNumberType2);
                    }
                } finally {
                    if (realm != null) {
                        realm.close();
                    }
                }
            }
        }

        private Contact contact;
        private ArrayList<ContactEmail> emails = new ArrayList<>();
        private PhoneNumberEntry[] phoneEntries;

        public ContactDetails(Contact contact, List<PhoneNumberType> phoneNumberTypes) {

            this.contact = contact;

            ArrayList<ContactPhoneNumber> phoneNumbers = new ArrayList<>();

            // Phone numbers and emails are read in two separate Realm sessions, each closed in its
            // own finally block, and both are converted to models before their session closes.
            Realm realm = Realm.getInstance(SolaceDB.getConfig());

            try {
                RealmResults<PhoneNumber2> phoneNumberResults = realm.where(PhoneNumber2.class)
                        .equalTo("contactId", contact.getContactId())
                        .findAll();

                for (PhoneNumber2 phoneNumber2 : phoneNumberResults) {
                    phoneNumbers.add(new ContactPhoneNumber(phoneNumber2));
                }
            } finally {
                if (realm != null) {
                    realm.close();
                }
            }

            ArrayList<PhoneNumberEntry> phoneEntries = new ArrayList<>();
            for (ContactPhoneNumber phoneNumber : phoneNumbers) {
                phoneEntries.add(new PhoneNumberEntry(phoneNumber, phoneNumberTypes));
            }

            realm = Realm.getInstance(SolaceDB.getConfig());

            try {
                RealmResults<ContactEmail2> contactEmails2 = realm.where(ContactEmail2.class)
                        .equalTo("contactId", contact.getContactId())
                        .findAll();

                for (ContactEmail2 contactEmail2 : contactEmails2) {
                    ContactEmail contactEmail = new ContactEmail(contactEmail2);
                    this.emails.add(contactEmail);
                }
            } finally {
                if (realm != null) {
                    realm.close();
                }
            }

            // Stored as an array, while emails stay in a list; callers in this file only iterate
            // over both.
            this.phoneEntries = phoneEntries.toArray(new PhoneNumberEntry[0]);
        }
    }
}
