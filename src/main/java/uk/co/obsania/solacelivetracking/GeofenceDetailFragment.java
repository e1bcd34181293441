/*
 * Shows and edits one geofence held by the activity-scoped GeofenceViewModel: its active flag,
 * name, enter/exit trigger and user/admin notification settings. onCreateView observes the view
 * model's current geofence. When an existing geofence is being edited, it also starts a sync task
 * whose result is pushed back into the view model, and each value the observer sees rebinds every
 * control. onViewCreated binds the views and the save button, which in create mode moves to the
 * next tab and in edit mode hands saving to ActivityGeofence. Controls write straight into the
 * shared GeoFence object.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.AppUtils;
import app.geofence.GeofenceViewModel;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.jalverex.android.segmentControl.SegmentControl;
import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;
import com.jalverex.android.view.LoadingView;

import theme.CacheCleaner;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

import ui.segment.SegmentListener;

import uk.co.obsania.solacelivetracking.api.SyncGeofenceDetailsApi;
import uk.co.obsania.solacelivetracking.model.GeoFence;

public class GeofenceDetailFragment
  extends Fragment
  implements TaskCallback {

  /**
   * True when the host activity is creating a new geofence; then no server sync runs and the save
   * button reads NEXT.
   */
  private boolean isCreating;
  private TextView helpText;
  private SwitchMaterial activeSwitch;
  private SegmentControl segmentControl;
  private EditText nameEditText;
  private MaterialCheckBox notifyUsersCheckBox;
  private TextView userNotifyText;
  private Button customUserNotifyButton;
  private MaterialCheckBox notifyAdminsCheckBox;
  private TextView adminNotifyText;
  private Button customAdminNotifyButton;
  private Button saveButton;
  private GeofenceViewModel viewModel;
  /**
   * The view model's current geofence; the bind methods and every control listener read and mutate
   * this same object.
   */
  private GeoFence geofence;
  private LoadingView loadingView;

  /**
   * A null or empty name counts as missing; both save-button paths use this to block moving on.
   */
  private boolean hasGeofenceName() {
    return geofence.getName() != null
      ? !geofence.getName().isEmpty()
      : false;
  }

  private void bindViews(View view) {
    helpText = view.findViewById(R.id.helpTextView);
    activeSwitch = view.findViewById(R.id.activeSwitch);
    segmentControl = view.findViewById(R.id.segmentControl);
    nameEditText = view.findViewById(R.id.nameEditText);
    notifyUsersCheckBox = view.findViewById(R.id.notifyUsersCheckBox);
    userNotifyText = view.findViewById(R.id.userNotifyText);
    customUserNotifyButton = view.findViewById(R.id.customUserNotifyTextBtn);
    notifyAdminsCheckBox = view.findViewById(R.id.notifyAdminsCheckBox);
    adminNotifyText = view.findViewById(R.id.adminNotifyText);
    customAdminNotifyButton = view.findViewById(R.id.customAdminNotifyTextBtn);
    saveButton = view.findViewById(R.id.btnSave);
  }

  /**
   * Each placeholder text comes from string resources and gets its own colour. All four are
   * highlighted in one builder, so a notification containing every placeholder ends up with all of
   * them coloured and bold.
   */
  private Spannable highlightPlaceholders(String notificationText) {
    String userNamePlaceholder = getString(R.string.userNameReplacementText);
    String geofenceNamePlaceholder = getString(R.string.geofenceNameReplacementText);
    String eventTypePlaceholder = getString(R.string.eventTypeReplacementText);
    String locationNamePlaceholder = getString(R.string.locationNameReplacementText);

    Spannable wordToSpan = new SpannableStringBuilder(notificationText);
    highlightPlaceholder(wordToSpan, userNamePlaceholder, R.color.green);
    highlightPlaceholder(wordToSpan, eventTypePlaceholder, R.color.blue);
    highlightPlaceholder(wordToSpan, geofenceNamePlaceholder, R.color.red);
    highlightPlaceholder(wordToSpan, locationNamePlaceholder, R.color.purpleColour);

    return wordToSpan;
  }

  /**
   * Match offsets are collected first, then a colour span and a bold span are set over each match.
   * Example: a 12-character placeholder found at offset 5 gets both spans over 5 to 17, exclusive
   * at both ends so text inserted at the edges is not styled.
   */
  private void highlightPlaceholder(Spannable wordToSpan, String placeholder, int colorRes) {
    Pattern patternToFind = Pattern.compile(placeholder);
    Matcher matcher = patternToFind.matcher(wordToSpan);
    ArrayList<Integer> searchOffsetList = new ArrayList<>();
    while (matcher.find()) {
      searchOffsetList.add(matcher.start());
    }

    for (int i = 0; i <= searchOffsetList.size() - 1; i++) {
      wordToSpan.setSpan(
        new ForegroundColorSpan(getResources().getColor(colorRes, getContext().getTheme())),
        searchOffsetList.get(i),
        searchOffsetList.get(i) + placeholder.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
      );
      wordToSpan.setSpan(
        new StyleSpan(Typeface.BOLD),
        searchOffsetList.get(i),
        searchOffsetList.get(i) + placeholder.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
      );
    }
  }

  /**
   * The switch is set from the model before the listener is attached; each toggle stores the flag
   * and passes the geofence to viewModel.updateGeofence.
   */
  private void bindActiveSwitch() {
    activeSwitch.setChecked(geofence.isActive());
    activeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        geofence.setActive(isChecked);
        viewModel.updateGeofence(geofence);
      }
    });
  }

  /**
   * Each edit copies the whole text into the geofence name and rebuilds the notification views
   * from the geofence. It also shows an error on the field when the name becomes empty.
   */
  private void bindNameField() {
    nameEditText.setText(geofence.getName());
    nameEditText.addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {
        geofence.setName(s.toString());

        // update placeholders in notification text
        bindNotifications();

        if (s.toString().isEmpty()) {
          nameEditText.setError("Geofence name required");
        } else {
          nameEditText.setError(null);
        }
      }

      @Override
      public void beforeTextChanged(
        CharSequence s,
        int start,
        int count,
        int after
      ) {}

      @Override
      public void onTextChanged(
        CharSequence s,
        int start,
        int before,
        int count
      ) {}
    });
  }

  private void bindTriggerSegment() {
    // Enter-only gives 0, exit-only gives 1, and neither gives 2; the first test alone would pick
    // 0 when both are set, so the next line forces 2 for that case.
    int selectedIndex = geofence.isOnEnter()
      ? 0
      : geofence.isOnExit() ? 1 : 2;

    if (geofence.isOnEnter() && geofence.isOnExit()) selectedIndex = 2;

    segmentControl.setSelectedIndex(selectedIndex);
    segmentControl.addSelectionListener(new SegmentListener() {
      @Override
      public void onSelectionChanged(
        SegmentControl control,
        int oldSelectedIndex,
        int newSelectedIndex
      ) {
        // Index 0 and any unknown index mean enter only, 1 means exit only and 2 means both. Only
        // the shared geofence is changed; the view model is not called here.
        switch (newSelectedIndex) {
          case 0:
          default:
            geofence.setOnEnter(true);
            geofence.setOnExit(false);
            break;

          case 1:
            geofence.setOnEnter(false);
            geofence.setOnExit(true);
            break;

          case 2:
            geofence.setOnEnter(true);
            geofence.setOnExit(true);
            break;
        }
      }
    });
  }

  private void bindNotifications() {
    // Checkbox state is set before the listeners are attached. Each listener stores its flag and
    // enables or disables the matching custom-text button.
    notifyUsersCheckBox.setChecked(geofence.notifyUser());
    notifyAdminsCheckBox.setChecked(geofence.notifyAdmin());
    notifyUsersCheckBox.setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton buttonView,
          boolean isChecked
        ) {
          geofence.setNotifyUser(isChecked);
          customUserNotifyButton.setEnabled(isChecked);
        }
      }
    );

    notifyAdminsCheckBox.setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton buttonView,
          boolean isChecked
        ) {
          geofence.setNotifyAdmin(isChecked);
          customAdminNotifyButton.setEnabled(isChecked);
        }
      }
    );

    // The texts are rebuilt from the geofence on every call, so name edits and view model updates
    // both refresh the highlighting.
    userNotifyText.setText(
      highlightPlaceholders(geofence.getUserNotificationText())
    );
    adminNotifyText.setText(
      highlightPlaceholders(geofence.getAdminNotificationText())
    );
  }

  /**
   * Runs for each geofence the view model's observer receives, rebinding every control to that
   * object.
   */
  private void bindGeofence() {
    bindActiveSwitch();
    bindNameField();
    bindTriggerSegment();
    bindNotifications();
  }

  @Override
  public void onAsyncTaskFinished(CallbackTask task, Exception error) {
    // On failure the view model reloads its current geofence and the local reference is re-read
    // from it. The toast is skipped once the fragment no longer has a context.
    if (error != null) {
      viewModel.reloadCurrentGeofence();
      geofence = viewModel.getCurrentGeofenceData().getValue();
      if (getContext() != null) {
        Toast.makeText(getContext(), "Unable to load geofence detail data from the server", Toast.LENGTH_SHORT).show();
      }
    } else {
      // A successful sync replaces the view model's geofence; the observer then receives it and
      // rebinds all controls.
      if (task instanceof SyncGeofenceDetailsApi) {
        SyncGeofenceDetailsApi api = (SyncGeofenceDetailsApi)task;
        GeoFence geofence = api.getGeofence();
        viewModel.setCurrentGeofence(geofence);
      }
    }

    // The loading view is hidden on both the error and success paths.
    AppUtils.animateLoadingView(false, loadingView);
  }

  @Override
  public View onCreateView(
    LayoutInflater inflater,
    ViewGroup container,
    Bundle savedInstanceState
  ) {
    // Read first because it decides whether a sync task starts here and how the save button
    // behaves in onViewCreated.
    isCreating = ((ActivityGeofence) this.requireActivity()).isCreateMode();
    // Scoped to the activity, so other fragments of the same activity share this geofence data.
    viewModel = new ViewModelProvider(this.requireActivity())
      .get(GeofenceViewModel.class);
    // LiveData delivers to this observer only once the view lifecycle is started, which comes
    // after onViewCreated has bound the views that bindGeofence uses.
    viewModel
      .getCurrentGeofenceData()
      .observe(
        getViewLifecycleOwner(),
        new Observer<GeoFence>() {
          @Override
          public void onChanged(GeoFence geofence) {
            GeofenceDetailFragment.this.geofence = geofence;
            bindGeofence();
          }
        }
      );
    // Read directly as well, because onViewCreated needs the geofence before the observer first
    // fires.
    geofence = viewModel.getCurrentGeofenceData().getValue();

    // The fragment itself receives the task result through onAsyncTaskFinished.
    TaskManager taskRunner = new TaskManager(this.requireContext());
    taskRunner.setCallback(this);

    if (!isCreating) {
      taskRunner.startTask(new SyncGeofenceDetailsApi(this.requireContext(), viewModel.getGeofenceId()));
    }

    return inflater.inflate(R.layout.fragment_geofence_detail, container, false);
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    bindViews(view);

    loadingView = view.findViewById(R.id.loadingView);
    // The loading view shows only while the edit-mode sync runs; onAsyncTaskFinished hides it
    // again.
    if (!isCreating) {
      AppUtils.animateLoadingView(true, loadingView);
    }

    helpText.setText(getString(R.string.geofenceDetailHelpText));
    helpText.setBackgroundColor(CacheCleaner.getBackgroundColor());
    helpText.setTextColor(CacheCleaner.getTextColor());

    // Each custom-text button asks the activity to show the notification editor for its side, User
    // or Admin.
    customUserNotifyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ((ActivityGeofence) GeofenceDetailFragment.this.requireActivity()).showUserOrAdminFragment("User");
      }
    });

    customAdminNotifyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ((ActivityGeofence) GeofenceDetailFragment.this.requireActivity()).showUserOrAdminFragment("Admin");
      }
    });

    // set buttons
    customUserNotifyButton.setEnabled(geofence.notifyUser());
    customAdminNotifyButton.setEnabled(geofence.notifyAdmin());

    // In create mode, NEXT selects and enables tab 1 and hides the keyboard only when a name is
    // present; otherwise the name field shows an error.
    if (isCreating) {
      saveButton.setText("NEXT");
      saveButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (GeofenceDetailFragment.this.hasGeofenceName()) {
            ((ActivityGeofence) GeofenceDetailFragment.this.requireActivity()).selectTab(1);
            ((ActivityGeofence) GeofenceDetailFragment.this.requireActivity()).enableTab(1);
            AppUtils.hideKeyboard(GeofenceDetailFragment.this.requireActivity());
          } else {
            nameEditText.setError("Geofence name required");
          }

        }
      });
    } else {
      // In edit mode, SAVE hands off to the activity's onSaveClicked; a JSONException from it is
      // printed and nothing else changes.
      saveButton.setText("SAVE");
      saveButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (GeofenceDetailFragment.this.hasGeofenceName()) {
            try {
              ((ActivityGeofence)requireActivity()).onSaveClicked(view);
            } catch (JSONException e) {
              e.printStackTrace();
            }
          } else {
            nameEditText.setError("Geofence name required");
          }
        }
      });
    }
  }
}
