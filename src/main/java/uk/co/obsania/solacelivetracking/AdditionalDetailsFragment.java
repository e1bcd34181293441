/*
 * Shows the signed-in user's extra phone numbers and emails in one list, switched between by a
 * two-segment control, and lets the user add or delete entries. onCreate reads the first stored
 * User2 from Realm into person. onCreateView binds the views and starts AdditionalDetailsTask,
 * whose result onAsyncTaskFinished parses into the phoneNumbers and emails lists before
 * setupContent wires the controls. Tapping a row opens an action sheet whose Delete option starts
 * a delete task, and the add button opens a form that reports back through onResult. All tasks run
 * on the shared static taskRunner and report to onAsyncTaskFinished.
 */
package uk.co.obsania.solacelivetracking;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.content.res.AppCompatResources;
import app.geofence.ActionSheetDialogFragment;
import app.geofence.ResultCallback;
import app.geofence.TouchBlockingFragment;
import app.model.User2;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import app.ticks.EmailAdapter;
import app.ticks.PhoneAdapter;
import theme.CacheCleaner;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalverex.android.segmentControl.SegmentControl;
import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.HttpTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;
import com.jalverex.android.view.LoadingView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.api.task.JsonApiAsyncTask;
import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.model.Email;
import uk.co.obsania.solacelivetracking.model.Person;
import uk.co.obsania.solacelivetracking.model.PhoneNumber;

public class AdditionalDetailsFragment extends TouchBlockingFragment
        implements TaskCallback, PhoneAdapter.PhoneListener, EmailAdapter.EmailListener,
        ActionSheetDialogFragment.OptionListener, ResultCallback {

    /**
     * Static, so every instance shares it: newInstance replaces it on each call, and onCreate
     * builds one only when none exists yet. Every startTask call in this class is preceded by
     * setCallback(this), so results come back to the fragment that started the task.
     */
    private static TaskManager taskRunner;
    private FrameLayout segmentControlContainer;
    private SegmentControl segmentControl;
    private ImageView icon;
    private TextView dataText;
    private TextView descriptionText;
    private RecyclerView recyclerView;
    private FloatingActionButton addButton;
    private LoadingView loadingView;
    
    /**
     * Built in onCreate from the first User2 row in Realm and left null when none is stored;
     * loadDetails reads its user id.
     */
    private Person person;

    private PhoneAdapter phoneAdapter;
    private EmailAdapter emailAdapter;
    /**
     * Backing lists handed to the adapters. Adapters are recreated over these same lists on each
     * segment switch, so entries added or removed in one segment are kept when the user comes back
     * to it.
     */
    private ArrayList<PhoneNumber> phoneNumbers = new ArrayList<>();
    private ArrayList<Email> emails = new ArrayList<>();
    /**
     * Row picked in the action sheet. selectedIndex is shared by phone and email selections, and
     * it is the position removed when the matching delete task succeeds.
     */
    private PhoneNumber selectedPhoneNumber;
    private Email selectedEmail;
    /**
     * Options of the last action sheet shown. It is null until a row is tapped, and
     * onOptionSelected throws in that case.
     */
    private ArrayList<ActionSheetDialogFragment.Option> options;
    private int selectedIndex;
    /**
     * Add form currently shown, recorded by showAddFragment so that onResult can remove it.
     */
    private Fragment currentFragment;

    /**
     * Passed in by newInstance. When the framework recreates the fragment through the public
     * constructor it is null, and onCreate takes it from getContext().
     */
    private Context context;
    /**
     * 0 shows phone numbers and 1 shows emails; decides which add form showAddFragment opens.
     */
    private int selectedSegment = 0;

    private AdditionalDetailsFragment(Context context) {
        this.context = context;
    }

    public AdditionalDetailsFragment() {
    }

    /**
     * Runs only after details have loaded, so the phone adapter starts with the fetched numbers.
     * Segment 0 is the view shown first, which matches the initial selectedSegment.
     */
    private void setupContent() {
        segmentControl.setSegmentColour(CacheCleaner.getBackgroundColor());
        segmentControl.setBorderColour(CacheCleaner.getAccentColor());
        segmentControl.setSelectedColour(CacheCleaner.getAccentColor());
        segmentControlContainer.setBackgroundColor(CacheCleaner.getBackgroundColor());
        segmentControl.addSelectionListener(this::onSegmentChanged);
        if (person != null) {
            dataText.setText(person.getPhoneNo());
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        phoneAdapter = new PhoneAdapter(context, phoneNumbers, this);
        recyclerView.setAdapter(phoneAdapter);
    }
    
    /**
     * Adds the form for the current segment over R.id.container, sliding up on enter and down on
     * pop. For a segment other than 0 or 1, the transaction commits with nothing added.
     */
    private void showAddFragment(View view) {
        Fragment fragment;
        String tag;
        
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.bottom_up, R.anim.hold, R.anim.hold,
                    R.anim.bottom_down);
            
            if (selectedSegment == 0) {
                // Passing this as the callback makes the form report its result through onResult.
                fragment = AddPhoneNumberFragment.newInstance(context, this);
                currentFragment = fragment;
                tag = "uk.co.obsania.solacelivetracking.AdditionalPhoneNumFragment";
                fragmentTransaction.add(R.id.container, fragment, tag);
            } else if (selectedSegment == 1) {
                fragment = AddEmailFragment.newInstance(context, this);
                currentFragment = fragment;
                tag = "uk.co.obsania.solacelivetracking.AdditionalEmailFragment";
                fragmentTransaction.add(R.id.container, fragment, tag);
            }
            
            fragmentTransaction.commit();
        }
    }

    /**
     * Rebuilds the header and list for the chosen segment; index 0 means phones and any other
     * index means emails. For example, moving from 0 to 1 swaps in the email icon, shows person's
     * primary email, sets a fresh EmailAdapter over emails and stores 1, so the add button then
     * opens the email form.
     */
    private void onSegmentChanged(SegmentControl segmentControl, int oldIndex, int newIndex) {
        String description;
        if (newIndex == 0) {
            icon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_circle_call_dark));
            if (person != null) {
                dataText.setText(person.getPhoneNo());
            }
            phoneAdapter = new PhoneAdapter(context, phoneNumbers, this);
            recyclerView.setAdapter(phoneAdapter);
            description = "To update your primary phone number, edit in the account details page.";
        } else {
            icon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_circle_email_dark));
            if (person != null) {
                dataText.setText(person.getEmail());
            }
            emailAdapter = new EmailAdapter(context, emails, this);
            recyclerView.setAdapter(emailAdapter);
            description = "To update your primary email, edit in the account details page.";
        }
        descriptionText.setText(description);
        selectedSegment = newIndex;
    }

    /**
     * Requires person to be non-null, since its user id is sent. The add button stays hidden until
     * onAsyncTaskFinished shows it again.
     */
    private void loadDetails() {
        addButton.setVisibility(View.GONE);
        taskRunner.setCallback(this);
        taskRunner.startTask(new AdditionalDetailsTask(context, person.getUserId()));
    }

    /**
     * Replaces the shared taskRunner with one bound to the given context before creating the
     * fragment.
     */
    public static AdditionalDetailsFragment newInstance(Context context) {
        taskRunner = new TaskManager(context);
        return new AdditionalDetailsFragment(context);
    }

    /**
     * Finds which sheet is open by looking for a child fragment tagged "PhoneNumber" or "Email",
     * the tags used when showing it. It then starts the matching delete task only if the picked
     * option is titled Delete. The result arrives in onAsyncTaskFinished, which drops the entry at
     * selectedIndex.
     */
    @Override
    public void onOptionSelected(int index) {
        if (options == null) {
            throw new IllegalStateException("Selected ImportantContact was null");
        }

        ActionSheetDialogFragment.Option option = options.get(index);
        FragmentManager fragmentManager = getChildFragmentManager();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        Fragment currentFragment = null;
        for (Fragment fragment : fragmentList) {
            if (fragment.getTag().equals("PhoneNumber") || fragment.getTag().equals("Email")) {
                currentFragment = fragment;
                break;
            }
        }
        if (currentFragment.getTag().equals("PhoneNumber")) {
            if (!option.getTitle().equals("Delete")) {
                return;
            }
            taskRunner.setCallback(this);
            taskRunner.startTask(
                    new DeletePhoneNumberTask(context, selectedPhoneNumber.getPhoneNumberId())
            );
        } else if (currentFragment.getTag().equals("Email")) {
            if (!option.getTitle().equals("Delete")) {
                return;
            }
            taskRunner.setCallback(this);
            taskRunner.startTask(
                    new DeleteEmailTask(context, selectedEmail.getEmailId())
            );
        }
    }

    /**
     * Stores the tapped email and its position, then shows a one-option action sheet in the child
     * fragment manager under the tag "Email", which onOptionSelected looks for. The option list
     * goes into the arguments and is also kept in options for lookup by index.
     */
    @Override
    public void onEmailSelected(int index, Email email) {
        selectedIndex = index;
        selectedEmail = email;
        options = new ArrayList<>();
        options.add(new ActionSheetDialogFragment.Option("Delete", Color.RED));
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ActionSheetDialogFragment fragment = new ActionSheetDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("com.example.actionSheetDialogFragment.title", "Update Email");
        arguments.putString(
                "com.example.actionSheetDialogFragment.description",
                "How would you like to update the email:\n" + selectedEmail.getEmail()
        );
        arguments.putParcelableArrayList("com.example.actionSheetDialogFragment.options", options);
        arguments.putBoolean("com.example.actionSheetDialogFragment.showsCancel", true);
        fragment.setArguments(arguments);
        fragment.setOptionListener(this);
        fragment.show(fragmentTransaction, "Email");
    }

    /**
     * Handles every task this fragment starts. A successful details load fills both lists from the
     * response's phoneNumbers and emails arrays and only then builds the views. A successful
     * delete removes the entry at selectedIndex from the list that task concerns and refreshes its
     * adapter. Failed deletes show a toast; a failed details load shows nothing.
     */
    @Override
    public void onAsyncTaskFinished(CallbackTask task, Exception exception) {
        addButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        if (exception == null) {
            if (task instanceof AdditionalDetailsTask) {
                AdditionalDetailsTask additionalDetailsTask = (AdditionalDetailsTask) task;
                JSONObject person = additionalDetailsTask.getDetails();
                try {
                    JSONArray phones = person.getJSONArray("phoneNumbers");
                    for (int i = 0; i < phones.length(); i++) {
                        phoneNumbers.add(new PhoneNumber(phones.getJSONObject(i)));
                    }
                    JSONArray emails = person.getJSONArray("emails");
                    for (int i = 0; i < emails.length(); i++) {
                        this.emails.add(new Email(emails.getJSONObject(i)));
                    }
                    // Reached only when both arrays parse; a JSONException skips it, leaving the
                    // segment control and list unset.
                    setupContent();
                } catch (JSONException ignore) {
                }
            }

            if (task instanceof DeletePhoneNumberTask) {
                // selectedIndex is the position stored by onPhoneSelected for the row whose delete
                // was requested.
                phoneNumbers.remove(selectedIndex);
                phoneAdapter.refresh();
            }

            if (task instanceof DeleteEmailTask) {
                emails.remove(selectedIndex);
                emailAdapter.refresh();
            }
        } else {
            if (task instanceof DeletePhoneNumberTask) {
                Toast.makeText(context, "Could not update phone number details.",
                        Toast.LENGTH_SHORT).show();
            }

            if (task instanceof DeleteEmailTask) {
                Toast.makeText(context, "Could not update email details.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * try-with-resources closes the Realm instance, so Person is built from the row while the
     * instance is still open.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) {
            context = getContext();
        }
        if (taskRunner == null) {
            taskRunner = new TaskManager(context);
        }
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            final User2 currentUser = realm.where(User2.class).findFirst();
            if (currentUser != null) {
                person = new Person(currentUser);
            }
        }
    }

    /**
     * loadDetails needs the views bound first, since it hides addButton.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_additional_details, container, false);
        bindViews(view);
        loadDetails();
        addButton.setOnClickListener(this::showAddFragment);
        return view;
    }

    /**
     * Called by an add form with the created entry; removes that form, then appends the entry to
     * the matching list. emailAdapter exists here because the email form only opens in segment 1,
     * and onSegmentChanged creates emailAdapter before it stores that segment.
     */
    @Override
    public void onResult(Object result) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction().remove(currentFragment).commit();
        if (result instanceof PhoneNumber) {
            PhoneNumber phoneNumber = (PhoneNumber) result;
            phoneNumbers.add(phoneNumber);
            if (phoneAdapter != null) {
                phoneAdapter.refresh();
            }
        }
        else if (result instanceof Email) {
            Email email = (Email) result;
            emails.add(email);
            emailAdapter.refresh();
        }

    }

    /**
     * Mirrors onEmailSelected for phone rows, tagging the sheet "PhoneNumber" so that
     * onOptionSelected starts a phone delete.
     */
    @Override
    public void onPhoneSelected(int index, PhoneNumber phoneNumber) {
        selectedIndex = index;
        selectedPhoneNumber = phoneNumber;
        options = new ArrayList<>();
        options.add(new ActionSheetDialogFragment.Option("Delete", Color.RED));
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ActionSheetDialogFragment fragment = new ActionSheetDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("com.example.actionSheetDialogFragment.title", "Update Phone Number");
        arguments.putString(
                "com.example.actionSheetDialogFragment.description",
                "How would you like to update the phone number:\n" + selectedPhoneNumber.getPhoneNumber()
        );
        arguments.putParcelableArrayList("com.example.actionSheetDialogFragment.options", options);
        arguments.putBoolean("com.example.actionSheetDialogFragment.showsCancel", true);
        fragment.setArguments(arguments);
        fragment.setOptionListener(this);
        fragment.show(fragmentTransaction, "PhoneNumber");
    }

    /**
     * Must run before loadDetails and setupContent, which use these views.
     */
    protected void bindViews(View view) {
        segmentControlContainer = view.findViewById(R.id.segmentControlContainer);
        segmentControl = view.findViewById(R.id.segmentControl);
        icon = view.findViewById(R.id.imageView);
        dataText = view.findViewById(R.id.data);
        descriptionText = view.findViewById(R.id.description);
        recyclerView = view.findViewById(R.id.recyclerView);
        addButton = view.findViewById(R.id.fab);
        loadingView = view.findViewById(R.id.loadingView);
    }

    /**
     * Fetches the user's extra details; for example, user id 42 gives the query "userId=42". The
     * whole response object is kept for onAsyncTaskFinished, which expects phoneNumbers and emails
     * arrays in it.
     */
    public static class AdditionalDetailsTask extends JsonApiAsyncTask {

        JSONObject details;

        AdditionalDetailsTask(Context context, String userId) {
            super(context, "user/selectAdditionalUserDetails", String.format(
                    "userId=%s", userId));
        }

        public JSONObject getDetails() {
            return details;
        }

        @Override
        protected void readJson(JSONObject response) {
            details = response;
        }
    }

    /**
     * Sends an authorised DELETE to userPhoneNumber/delete; for example, id 7 gives
     * "userPhoneNumberId=7". The auth code is read from stored preferences each time a task is
     * built.
     */
    public static class DeletePhoneNumberTask extends SolaceApiTask {
        public DeletePhoneNumberTask(Context context, String phoneNumberId) {
            super(new SecurePreferencesManager(context).getAuthCode(),
                    "userPhoneNumber/delete", String.format("userPhoneNumberId=%s", phoneNumberId));
            setHttpMethod(HttpTask.HttpMethod.DELETE);
        }
    }

    /**
     * Works like DeletePhoneNumberTask but sends the DELETE to userEmail/delete with a userEmailId
     * parameter.
     */
    public static class DeleteEmailTask extends SolaceApiTask {
        public DeleteEmailTask(Context context, String emailId) {
            super(new SecurePreferencesManager(context).getAuthCode(),
                    "userEmail/delete", String.format("userEmailId=%s", emailId));
            setHttpMethod(HttpTask.HttpMethod.DELETE);
        }
    }
}
