/*
 * Edits the admin or user notification text of the geofence held by the activity's
 * GeofenceViewModel, showing the four placeholder tokens as coloured chips inside the text field.
 * onCreateView reads the role flag, placeholder strings, chip colours and current geofence.
 * onViewCreated fills the field before it attaches the TextWatcher, so the initial fill is not
 * written back. Each later edit writes the plain text into the geofence and refreshes a preview
 * with sample values. Chip buttons insert placeholders at the cursor, and Save posts the geofence
 * and closes the screen.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.AppUtils;
import app.geofence.GeofenceViewModel;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.obsania.solacelivetracking.model.GeoFence;

public class GeofenceCustomNotifyTextFragment extends Fragment {

    private TextView titleTextView, labelTextView, previewTitleTextView, previewTextView;
    private EditText notifyEditText;
    private Chip userNameChip, eventTypeChip, geofenceNameChip, locationNameChip;
    private Button saveButton;
    private GeoFence geoFence;
    private GeofenceViewModel viewModel;
    /**
     * Read from the "isAdmin" argument and false when no arguments are set. It selects which of
     * the geofence's two notification texts is loaded, edited and saved.
     */
    private boolean isAdmin;
    private String userNameReplacementText, eventTypeReplacementText,
            geofenceNameReplacementText, locationNameReplacementText;

    /**
     * These hold colour resource IDs, not colour values. They are passed to
     * setChipBackgroundColorResource for both the chip buttons and the chips drawn in the text.
     */
    private int userNameColor, eventTypeColor, geofenceNameColor, locationNameColor;

    private void bindViews(View view) {

        titleTextView = view.findViewById(R.id.customNotifTextTitle);
        labelTextView = view.findViewById(R.id.editTextLabel);
        notifyEditText = view.findViewById(R.id.notifyEditText);
        saveButton = view.findViewById(R.id.btnSave);
        previewTitleTextView = view.findViewById(R.id.notificationPreviewTitle);
        previewTextView = view.findViewById(R.id.notificationPreviewText);
        userNameChip = view.findViewById(R.id.userNameChip);
        eventTypeChip = view.findViewById(R.id.eventTypeChip);
        geofenceNameChip = view.findViewById(R.id.geofenceNameChip);
        locationNameChip = view.findViewById(R.id.locationNameChip);
    }

    /**
     * Builds an image span that draws the text as a chip. The bounds are set to the drawable's
     * intrinsic size because an ImageSpan measures and draws its drawable by its bounds. The
     * underlying characters stay in the text, so toString still returns the placeholder.
     */
    private ImageSpan createChipSpan(String text, int color) {

        ChipDrawable chipDrawable = ChipDrawable.createFromResource(getContext(), R.xml.chip);

        chipDrawable.setText(text);

        chipDrawable.setChipBackgroundColorResource(color);

        chipDrawable.setBounds(0, 0, chipDrawable.getIntrinsicWidth(), chipDrawable.getIntrinsicHeight());

        return new ImageSpan(chipDrawable);

    }
    
    /**
     * Maps the tapped chip button to its placeholder text and colour, comparing by reference. Any
     * other view falls back to empty text.
     */
    private void onChipClicked(View view) {

        String text;
        int color;

        if (view == userNameChip) {
           text = userNameReplacementText;
           color = userNameColor;
       } else if (view == eventTypeChip) {
           text = eventTypeReplacementText;
           color = eventTypeColor;
       } else if (view == geofenceNameChip) {
           text = geofenceNameReplacementText;
           color = geofenceNameColor;
       } else if (view == locationNameChip) {
           text = locationNameReplacementText;
           color = locationNameColor;
       } else {
           text = "";
           color = Color.BLACK;
       }

        insertChip(text, color);
    }

    /**
     * Puts a chip span over every existing occurrence of the four placeholders. It is used for
     * text that is loaded rather than inserted through a chip button.
     */
    private void replaceChipsInText() {
        Editable s = notifyEditText.getText();

        highlightMatches(s, userNameReplacementText, userNameColor);
        highlightMatches(s, eventTypeReplacementText, eventTypeColor);
        highlightMatches(s, geofenceNameReplacementText, geofenceNameColor);
        highlightMatches(s, locationNameReplacementText, locationNameColor);

        notifyEditText.setText(s);
    }
    
    /**
     * Picks the starting text for the current role. It uses the saved text if there is one;
     * otherwise it fills the default template with the geofence name, or with the geofence-name
     * placeholder when the geofence has no name. The admin template takes user name, event type
     * and name, while the user template takes only event type and name.
     */
    private void updateNotificationText() {

        String notificationText;

        if (isAdmin) {

            if (geoFence.getAdminNotificationText() != null) {
                notificationText = geoFence.getAdminNotificationText();
            } else if (geoFence.getName() != null) {
                notificationText = getString(R.string.geofenceDefaultAdminNotifText, userNameReplacementText, eventTypeReplacementText, geoFence.getName());
            } else {
                notificationText = getString(R.string.geofenceDefaultAdminNotifText, userNameReplacementText, eventTypeReplacementText, geofenceNameReplacementText);
            }

            labelTextView.setText(R.string.geofenceCustomNotifyTextLabelAdmin);

        } else {

            if (geoFence.getUserNotificationText() != null) {
                notificationText = geoFence.getUserNotificationText();
            } else if (geoFence.getName() != null) {
                notificationText = getString(R.string.geofenceDefaultUserNotifText, eventTypeReplacementText, geoFence.getName());
            } else {
                notificationText = getString(R.string.geofenceDefaultUserNotifText, eventTypeReplacementText, geofenceNameReplacementText);
            }

            labelTextView.setText(R.string.geofenceCustomNotifyTextLabelUser);
        }

        notifyEditText.setText(notificationText);

        // This call has to follow setText, because the spans are applied to the text that was just
        // loaded.
        replaceChipsInText();
        // An unnamed geofence is titled "My Geofence", the same name previewText substitutes.
        previewTitleTextView.setText("Geofence: " + (geoFence.getName() != null ? geoFence.getName() : "My Geofence"));
        previewTextView.setText(previewText(notifyEditText.getText()));
    }

    /**
     * String.valueOf on the Editable keeps only the characters, so the chip spans are dropped and
     * the placeholders are stored as plain text.
     */
    private void saveNotificationText() {

        String text = String.valueOf(notifyEditText.getText());

        if (isAdmin) {
            geoFence.setAdminNotificationText(text);
        } else {
            geoFence.setUserNotificationText(text);
        }
    }

    /**
     * Gives each chip button its colour and routes its taps to onChipClicked.
     */
    private void setupChips() {

        userNameChip.setChipBackgroundColorResource(userNameColor);
        userNameChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChipClicked(v);
            }
        });

        eventTypeChip.setChipBackgroundColorResource(eventTypeColor);
        eventTypeChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChipClicked(v);
            }
        });

        geofenceNameChip.setChipBackgroundColorResource(geofenceNameColor);
        geofenceNameChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChipClicked(v);
            }
        });

        locationNameChip.setChipBackgroundColorResource(locationNameColor);
        locationNameChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChipClicked(v);
            }
        });
    }

    /**
     * Inserts the placeholder at the cursor and spans exactly the inserted characters.
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the chip. The insert fires
     * the TextWatcher, which stores the text and refreshes the preview.
     */
    private void insertChip(String text, int color) {

        int cursorIndex = notifyEditText.getSelectionStart();

        ImageSpan span = createChipSpan(text, color);
        notifyEditText.getText().insert(cursorIndex, text);
        notifyEditText.getText().setSpan(span, cursorIndex, cursorIndex + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Spans every match of toMatch with a chip showing the same text. All start positions are
     * collected before any span is set, and each span covers toMatch.length() characters from its
     * start. For example, a six-character placeholder found at 0 and 20 gets spans over 0 to 6 and
     * 20 to 26.
     */
    private void highlightMatches(Editable editable, String toMatch, int color) {
        Pattern pattern = Pattern.compile(toMatch);
        Matcher matcher = pattern.matcher(editable);

        ArrayList<Integer> arrStart = new ArrayList<>();

        while (matcher.find()) {
            arrStart.add(matcher.start());
        }

        for(int i = 0; i <= arrStart.size()-1; i++) {

            ImageSpan span = createChipSpan(toMatch, color);
            editable.setSpan(span, arrStart.get(i), arrStart.get(i) + toMatch.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
    }

    /**
     * Replaces each placeholder in turn with a sample value to show what a recipient would read.
     * Only the string is used, so the chip spans play no part.
     */
    private String previewText(Editable editable) {

        String userName = editable.toString().replace(userNameReplacementText, "Joe Bloggs");
        String eventType = userName.replace(eventTypeReplacementText, "entered");
        String geofenceName = eventType.replace(geofenceNameReplacementText, geoFence.getName() != null ? geoFence.getName() : "My Geofence");
        String location = geofenceName.replace(locationNameReplacementText, "My Location");

        return location;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getArguments() != null) {
            isAdmin = getArguments().getBoolean("isAdmin");
        }

        userNameReplacementText = getString(R.string.userNameReplacementText);
        eventTypeReplacementText = getString(R.string.eventTypeReplacementText);
        geofenceNameReplacementText = getString(R.string.geofenceNameReplacementText);
        locationNameReplacementText = getString(R.string.locationNameReplacementText);
        userNameColor = R.color.green;
        eventTypeColor = R.color.blue;
        geofenceNameColor = R.color.red;
        locationNameColor = R.color.purpleColour;

        // Scoped to the activity, so this fragment shares the view model, and its current
        // geofence, with other fragments of the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(GeofenceViewModel.class);
        // Read once here; all later edits are written to this same object.
        geoFence = viewModel.getCurrentGeofenceData().getValue();

        return inflater.inflate(R.layout.fragment_geofence_custom_notify_text, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        bindViews(view);

        if (isAdmin) {
            titleTextView.setText("Admin custom notification text");
        } else {
            titleTextView.setText("User custom notification text");
        }

        // Runs before the watcher is added, so filling the field does not trigger the write-back
        // in afterTextChanged.
        updateNotificationText();
        
        notifyEditText.addTextChangedListener(new TextWatcher() {
            // Range of a chip whose last character is being deleted. beforeTextChanged records it
            // and onTextChanged uses it; -1 means no range is pending.
            private int spanStart = -1, spanLength = -1;

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

                // Changes that start at index 0 return here, so the chip clean-up does not run for
                // them.
                if (start == 0) {
                    return;
                }

                // When deleting the end of a chip, remember the chip's range and drop its span
                if (count > after) {

                    Spanned text = notifyEditText.getText();
                    // End of the deleted range. A chip whose span ends exactly here is the one
                    // losing its last character.
                    int end = start + count;

                    ImageSpan[] spans = text.getSpans(end, end, ImageSpan.class);

                    if (spans != null && spans.length != 0) {

                        for (ImageSpan span : spans) {

                            if (notifyEditText.getText().getSpanEnd(span) == end) {
                                spanStart = notifyEditText.getText().getSpanStart(span);
                                spanLength = notifyEditText.getText().getSpanEnd(span) - spanStart;
                                notifyEditText.getText().removeSpan(span);
                            }
                        }
                    }
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Example: a chip spans 4 to 10 and backspace removes character 9.
                // beforeTextChanged sees start 9 and count 1, so end 10 matches the span end and
                // it records start 4 and length 6. Here start is 9, so end = max(4, 9) = 9, and
                // characters 4 to 9 are removed, which leaves nothing of the chip.
                if (spanLength > -1 && spanStart != -1) {

                    // Remove the rest of the chip text whose end was just deleted
                    if (count < before) {

                        int chipStart = spanStart;
                        int end = Math.max(chipStart, start);

                        if (chipStart >= 0 && end <= notifyEditText.getText().length()) {
                            // Cleared before replace, because replace fires this watcher again and
                            // a still-pending range would be applied a second time.
                            spanLength = -1;
                            spanStart = -1;
                            notifyEditText.getText().replace(chipStart, end, "");
                        }
                    }
                }
            }

            // Writes the plain text into the geofence on every change, so the edit is held there
            // even before Save is pressed.
            @Override
            public void afterTextChanged(Editable s) {

                //update the geofence

                if (isAdmin) {
                    geoFence.setAdminNotificationText(s.toString());
                } else {
                    geoFence.setUserNotificationText(s.toString());
                }

                previewTextView.setText(previewText(s));
            }
        });

        setupChips();

        // Save stores the text again for the current role, posts the geofence through the view
        // model, then pops this fragment and hides the keyboard.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNotificationText();
                viewModel.postGeofence(geoFence);

                getActivity().getSupportFragmentManager().popBackStack();
                AppUtils.hideKeyboard(requireActivity());
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }
}
