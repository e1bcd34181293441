/*
 * Shows a configurable alert dialog with a title, an optional description, an optional text field,
 * an optional single-choice list and up to three buttons. Plain values travel through the fragment
 * arguments bundle built by AlertDialogConfig and are read back in onCreateDialog. Listeners and
 * the edit-text setup stay in createdConfig, which only newInstance sets. Each button runs its
 * listener and then dismiss, which hides the keyboard and clears createdConfig; detaching clears
 * it too. Listeners receive this fragment, so they can read the result through getFieldText and
 * getSelectedIndex.
 */
package com.jalverex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.obsania.solacelivetracking.R;

public class NDaysPastDialogFragment extends DialogFragment {
  
  /**
   * Default button text colours, used when the config gives no colour string.
   */
  private static final int GREEN_COLOR = Color.parseColor("#00796B");
  private static final int RED_COLOR = Color.parseColor("#AE1335");
  private static final int BLUE_COLOR = Color.parseColor("#0277BD");
  
  private TextView titleTextView;
  private TextView descriptionTextView;
  private EditText editText;
  private RecyclerView recyclerView;
  
  /**
   * Holds the listeners and edit-text setup, which are not stored in the bundle. It is null once
   * removeCallbacks runs or when the instance was not built by newInstance, and then no listener
   * runs and the text field stays hidden.
   */
  private AlertDialogConfig createdConfig;
  
  /**
   * Removes any fragment already shown under the same tag in the same transaction before show adds
   * and commits this one, so a repeated call replaces the earlier dialog rather than stacking a
   * second one.
   */
  public void showIn(AppCompatActivity appCompatActivity, String tag) {
    FragmentTransaction transaction = appCompatActivity.getSupportFragmentManager().beginTransaction();
    Fragment fragment = appCompatActivity.getSupportFragmentManager().findFragmentByTag(tag);
    
    if (fragment != null) {
      transaction.remove(fragment);
    }
    
    this.show(transaction, tag);
  }
  
  /**
   * Uses the class simple name as the tag, so each dialog shown this way replaces the previous
   * one; the tag is returned for later lookup.
   */
  public String showIn(AppCompatActivity appCompatActivity) {
    String tag = NDaysPastDialogFragment.class.getSimpleName();
    
    showIn(appCompatActivity, tag);
    
    return tag;
  }
  
  public static NDaysPastDialogFragment newInstance(AlertDialogConfig alertDialogConfig) {
    if (alertDialogConfig == null) {
      throw new IllegalArgumentException("Require config");
    }
    
    // The title is checked here so a missing one fails when the caller builds the fragment, and
    // not only later when the dialog is created.
    if (alertDialogConfig.title.obj == null) {
      throw new IllegalArgumentException("Require title");
    }
    
    NDaysPastDialogFragment nDaysPastDialogFragment = new NDaysPastDialogFragment();
    nDaysPastDialogFragment.setArguments(alertDialogConfig.getBundle());
    nDaysPastDialogFragment.createdConfig = alertDialogConfig;
    
    return nDaysPastDialogFragment;
  }
  
  /**
   * Drops the references to caller listeners and the config; after this, button clicks only
   * dismiss.
   */
  private void removeCallbacks() {
    if (createdConfig != null) {
      createdConfig.onPositiveClickListener = null;
      createdConfig.onNegativeClickListener = null;
      createdConfig.onNeutralClickListener = null;
      createdConfig.editTextConfiguration = null;
      createdConfig = null;
    }
  }
  
  @Override
  public void onDetach() {
    removeCallbacks();
    
    super.onDetach();
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Rebuilds a fresh config from the arguments, so only bundled values are available here;
    // listeners come from createdConfig.
    AlertDialogConfig config = AlertDialogConfig.from(getArguments());
    
    if (config.title.obj == null) {
      throw new IllegalStateException("Require title");
    }
    
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    View view = getActivity().getLayoutInflater().inflate(R.layout.alert_dialog, null);
    connectIds(view);
    
    titleTextView.setText(config.title.obj);
    
    if (config.description.obj != null) {
      descriptionTextView.setVisibility(View.VISIBLE);
      descriptionTextView.setText(config.description.obj);
    } else {
      descriptionTextView.setVisibility(View.GONE);
    }
    
    if (createdConfig == null || createdConfig.editTextConfiguration == null) {
      editText.setVisibility(View.GONE);
    } else {
      editText.setVisibility(View.VISIBLE);
      createdConfig.editTextConfiguration.configureEditText(editText);
      
      // Deferred with post so focus and the soft keyboard are requested after the view is attached
      // to the dialog window.
      editText.post(() -> {
        editText.requestFocus();
        
        InputMethodManager inputManager = (InputMethodManager)
            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
      });
    }
    
    // At least one button label is required, otherwise creation fails here.
    if (config.positiveText.obj == null && config.negativeText.obj == null && config.neutralText.obj == null) {
      throw new IllegalStateException("Require one of: positive, negative, neutral");
    }
    
    if (config.positiveText.obj != null) {
      builder.setPositiveButton(config.positiveText.obj, (dialog, which) -> {
        // The listener runs before dismiss because dismiss clears createdConfig; reversing the
        // order would drop the callback.
        if (createdConfig != null && createdConfig.onPositiveClickListener != null) {
          createdConfig.onPositiveClickListener.onClick(this);
        }

        dismiss();
      });
    }
    
    if (config.negativeText.obj != null) {
      builder.setNegativeButton(config.negativeText.obj, (dialog, which) -> {
        if (createdConfig != null && createdConfig.onNegativeClickListener != null) {
          createdConfig.onNegativeClickListener.onClick(this);
        }
        
        dismiss();
      });
    }
    
    if (config.neutralText.obj != null) {
      builder.setNeutralButton(config.neutralText.obj, (dialog, which) -> {
        if (createdConfig != null && createdConfig.onNeutralClickListener != null) {
          createdConfig.onNeutralClickListener.onClick(this);
        }
        
        dismiss();
      });
    }
    
    // Defaults to the first option when the bundle holds no index, as when from reads the -1
    // default and turns it into null.
    int selectedIndex = 0;
    if (config.singleChoiceOptions.obj != null) {
      if (config.singleChoiceIndex.obj != null) {
        selectedIndex = config.singleChoiceIndex.obj;
      }
      
      // No outer callback is passed, so the choice is read later through getSelectedIndex. An
      // empty options array makes the adapter constructor throw.
      DialogAdapter dialogAdapter = new DialogAdapter(null,
                                                      Arrays.asList(config.singleChoiceOptions.obj),
                                                      selectedIndex);
      recyclerView.setAdapter(dialogAdapter);
      recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
      recyclerView.setVisibility(View.VISIBLE);
    } else {
      recyclerView.setVisibility(View.GONE);
    }
    
    AlertDialog alertDialog = builder.setView(view).create();
    // Colours are applied in the show listener because getButton only returns the dialog's buttons
    // once it has been shown. Color.parseColor throws on a string it cannot parse.
    alertDialog.setOnShowListener(dialogInterface -> {
      AlertDialog dialog = (AlertDialog) dialogInterface;
      
      int positiveColor = config.positiveTextColor.obj == null ? GREEN_COLOR : Color.parseColor(config.positiveTextColor.obj);
      int negativeColor = config.negativeTextColor.obj == null ? RED_COLOR : Color.parseColor(config.negativeTextColor.obj);
      int neutralColor = config.neutralTextColor.obj == null ? BLUE_COLOR : Color.parseColor(config.neutralTextColor.obj);
      
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(positiveColor);
      dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(negativeColor);
      dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(neutralColor);
    });
    
    return alertDialog;
  }
  
  @Override
  public void dismiss() {
    // onFinish runs before the framework dismisses, so the focused view and the dialog window
    // still exist for hiding the keyboard.
    onFinish();
    
    super.dismiss();
  }
  
  private void connectIds(View view) {
    titleTextView = view.findViewById(R.id.titleTextView);
    descriptionTextView = view.findViewById(R.id.descriptionTextView);
    editText = view.findViewById(R.id.editText);
    recyclerView = view.findViewById(R.id.recyclerView);
  }
  
  private void onFinish() {
    // The keyboard is only handled when the text field was shown; a null dialog or no focused view
    // skips hiding it.
    if (editText.getVisibility() == View.VISIBLE) {
      View focus = getDialog() == null ? null : getDialog().getCurrentFocus();
      if (focus != null) {
        InputMethodManager inputManager = (InputMethodManager)
            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        
        inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        focus.clearFocus();
      }
    }
    
    removeCallbacks();
  }
  
  /**
   * Requires onCreateDialog to have run, since editText is set only by connectIds.
   */
  public String getFieldText() {
    return editText.getText().toString();
  }
  
  /**
   * Returns -1 when no options list was set, otherwise the adapter's current selection, which
   * starts at the configured index.
   */
  public int getSelectedIndex() {
    if (recyclerView.getAdapter() instanceof DialogAdapter) {
      return ((DialogAdapter) recyclerView.getAdapter()).getSelectedIndex();
    }
    
    return -1;
  }
  
  /**
   * Builder for the dialog: the BundleItem fields are written to and read from the arguments
   * Bundle by key, while the three listeners and the edit-text setup are held only in memory.
   */
  public static class AlertDialogConfig {
    
    private BundleItem<String> title = new BundleItem<>("title");
    private BundleItem<String> description = new BundleItem<>("description");
    private BundleItem<String> positiveText = new BundleItem<>("positiveText");
    private BundleItem<String> positiveTextColor = new BundleItem<>("positiveTextColor");
    private BundleItem<String> negativeText = new BundleItem<>("negativeText");
    private BundleItem<String> negativeTextColor = new BundleItem<>("negativeTextColor");
    private BundleItem<String> neutralText = new BundleItem<>("neutralText");
    private BundleItem<String> neutralTextColor = new BundleItem<>("neutralTextColor");
    
    private BundleItem<String[]> singleChoiceOptions = new BundleItem<>("singleChoiceOptions");
    private BundleItem<Integer> singleChoiceIndex = new BundleItem<>("singleChoiceIndex");
  
  
    private AlertDialogOnClickListener onPositiveClickListener = null;
    private AlertDialogOnClickListener onNegativeClickListener = null;
    private AlertDialogOnClickListener onNeutralClickListener = null;
    private EditTextConfiguration editTextConfiguration = null;
    
    /**
     * Lists the string items in one place so getBundle and from handle the same keys; a new string
     * field must be added here to survive the bundle.
     */
    private List<BundleItem<String>> stringItems() {
      List<BundleItem<String>> list = new ArrayList<>();
      list.add(title);
      list.add(description);
      list.add(positiveText);
      list.add(positiveTextColor);
      list.add(negativeText);
      list.add(negativeTextColor);
      list.add(neutralText);
      list.add(neutralTextColor);
      
      return list;
    }
    
    public Bundle getBundle() {
      Bundle bundle = new Bundle();
      
      for (BundleItem<String> item : stringItems()) {
        bundle.putString(item.identifier, item.obj);
      }
  
      bundle.putStringArray(singleChoiceOptions.identifier, singleChoiceOptions.obj);
  
      // The index is written only when set. from reads a missing index as -1 and maps it back to
      // null, so -1 itself cannot be a stored choice.
      if (singleChoiceIndex.obj != null) {
        bundle.putInt(singleChoiceIndex.identifier, singleChoiceIndex.obj);
      }
      
      return bundle;
    }
    
    /**
     * A missing string key yields null, which onCreateDialog treats as not set.
     */
    public static AlertDialogConfig from(Bundle bundle) {
      AlertDialogConfig config = new AlertDialogConfig();
      
      for (BundleItem<String> item : config.stringItems()) {
        item.obj = bundle.getString(item.identifier);
      }
  
      config.singleChoiceOptions.obj = bundle.getStringArray(config.singleChoiceOptions.identifier);
      config.singleChoiceIndex.obj = bundle.getInt(config.singleChoiceIndex.identifier, -1);
  
      if (config.singleChoiceIndex.obj == -1) {
        config.singleChoiceIndex.obj = null;
      }
      
      return config;
    }
  
    public AlertDialogConfig setTitle(String title) {
      this.title.obj = title;
      return this;
    }
  
    public AlertDialogConfig setDescription(String description) {
      this.description.obj = description;
      return this;
    }
  
    public AlertDialogConfig setPositiveText(String positiveText) {
      this.positiveText.obj = positiveText;
      return this;
    }
  
    public AlertDialogConfig setPositiveTextColor(String positiveTextColor) {
      this.positiveTextColor.obj = positiveTextColor;
      return this;
    }
  
    public AlertDialogConfig setNegativeText(String negativeText) {
      this.negativeText.obj = negativeText;
      return this;
    }
  
    public AlertDialogConfig setNegativeTextColor(String negativeTextColor) {
      this.negativeTextColor.obj = negativeTextColor;
      return this;
    }
  
    public AlertDialogConfig setNeutralText(String neutralText) {
      this.neutralText.obj = neutralText;
      return this;
    }
  
    public AlertDialogConfig setNeutralTextColor(String neutralTextColor) {
      this.neutralTextColor.obj = neutralTextColor;
      return this;
    }
    
    /**
     * Both values are set together and the index must fall within the array. For example, index 2
     * with three options passes, while any index with an empty array throws.
     */
    public AlertDialogConfig setSingleChoiceOptions(int selectedIndex, String[] options) {
      if (selectedIndex < 0 || selectedIndex >= options.length) {
        throw new IllegalArgumentException("Invalid index: " + selectedIndex);
      }
      
      this.singleChoiceIndex.obj = selectedIndex;
      this.singleChoiceOptions.obj = options;
      
      return this;
    }
    
    public AlertDialogConfig setOnPositiveClickListener(AlertDialogOnClickListener onClickListener) {
      this.onPositiveClickListener = onClickListener;
      return this;
    }
  
    public AlertDialogConfig setOnNegativeClickListener(AlertDialogOnClickListener onClickListener) {
      this.onNegativeClickListener = onClickListener;
      return this;
    }
  
    public AlertDialogConfig setOnNeutralClickListener(AlertDialogOnClickListener onClickListener) {
      this.onNeutralClickListener = onClickListener;
      return this;
    }
  
    public AlertDialogConfig setEditTextConfiguration(EditTextConfiguration editTextConfiguration) {
      this.editTextConfiguration = editTextConfiguration;
      return this;
    }
  }
  
  /**
   * Pairs a value with the Bundle key it is saved under.
   */
  private static class BundleItem<T> {
    public T obj;
    // Used as lookup in the bundle
    public final String identifier;
    
    public BundleItem(String identifier) {
      this.identifier = identifier;
    }
    
    public BundleItem(T obj, String identifier) {
      this.obj = obj;
      this.identifier = identifier;
    }
  }
  
  /**
   * Receives the fragment so a listener can read getFieldText or getSelectedIndex before dismiss
   * runs.
   */
  public interface AlertDialogOnClickListener {
    void onClick(NDaysPastDialogFragment dialog);
  }
  
  /**
   * Called from onCreateDialog to set up the text field, which is shown only when this
   * configuration is present.
   */
  public interface EditTextConfiguration {
    void configureEditText(EditText editText);
  }
}
