package uk.co.obsania.solacelivetracking;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

/**
 * Confirmation dialog fragment that contains a {@link android.widget.SeekBar}.
 *
 * Host Activity must implement {@link SeekBarSource} and {@link SeekBarListener}
 */
public class SeekBarDialogFragment extends DialogFragment {

    /**
     * Both interfaces are taken from the host context in onAttach, so the host Activity must
     * implement them.
     */
    public interface SeekBarSource {
        /**
         * Called by the dialog to retrieve progress information to set the seek bar
         *
         * @return The progress for SeekBar
         */
        int getProgress();

        /**
         * Called by the dialog to retrieve max progress information to set the seek bar
         *
         * @return The max progress for the SeekBar
         */
        int getMax();

        /**
         * Format the text displaying the seek bar progress
         * @param progress The seekbar progress
         * @return A formatted string
         */
        String formatProgress(int progress);
    }

    public interface SeekBarListener {
        /**
         * Called when the user cancels the operation
         */
        void onCancelled();
        /**
         * Called when the user confirms the operation
         */
        void onConfirmed(int numberSelected);
    }

    private SeekBarSource seekBarSource;
    private SeekBarListener seekBarListener;

    private SeekBar seekBar;
    private TextView progressTextView;

    private String title = null;
    private String description = null;
    private String positiveText = null;
    private String negativeText = null;

    private void onPositiveClick(DialogInterface dialog, int which) {
        // The seek bar position at the moment of the click is reported.
        seekBarListener.onConfirmed(seekBar.getProgress());
        dialog.dismiss();
    }

    private void onNegativeClick(DialogInterface dialog, int which) {
        seekBarListener.onCancelled();
        dialog.dismiss();
    }

    /**
     * Sets the color for the positive and negative buttons of the dialog
     *
     * @param dialog The dialog instance
     */
    private void colorButtons(DialogInterface dialog) {
        // After detach there is no context to resolve the colours, so the buttons keep their
        // default colours.
        if (getContext() == null) return;
        AlertDialog alertDialog = (AlertDialog) dialog;
        int positiveColor = ContextCompat.getColor(getContext(), R.color.green);
        int negativeColor = ContextCompat.getColor(getContext(), R.color.red);

        // color the buttons
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(positiveColor);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(negativeColor);
    }

    /**
     * Creates a new instance of the {@link SeekBarDialogFragment}
     *
     * @param title Dialog title
     * @param description Dialog description
     * @param positiveText Positive button text
     * @param negativeText Negative button text
     */
    public static SeekBarDialogFragment newInstance(String title, String description, String positiveText, String negativeText) {
        // The title is always stored, even when null, and onCreate then throws for a null title.
        SeekBarDialogFragment fragment = new SeekBarDialogFragment();
        Bundle bundle = new Bundle();

        // add window title
        bundle.putString("com.solaceglobal.title", title);

        // set the description if non null
        if (description != null) {
            // Null optional texts are left out of the bundle. onCreateDialog then hides the
            // description and falls back to "OK" and "Cancel".
            bundle.putString("com.solaceglobal.description", description);
        }

        // set positive text if non null
        if (positiveText != null) {
            bundle.putString("com.solaceglobal.positiveText", positiveText);
        }

        // set negative text if non null
        if (negativeText != null) {
            bundle.putString("com.solaceglobal.negativeText", negativeText);
        }

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.seek_bar_dialog, null);

        // build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(view)
                .setPositiveButton(positiveText != null ? positiveText : "OK", (dialog, which) -> onPositiveClick(dialog, which))
                .setNegativeButton(negativeText != null ? negativeText : "Cancel", (dialog, which) -> onNegativeClick(dialog, which));

        // init progress bar and description
        seekBar = view.findViewById(R.id.seekBar);
        progressTextView = view.findViewById(R.id.progressTextView);
        TextView descriptionTextView = view.findViewById(R.id.descriptionTextView);

        if (description != null) {
            descriptionTextView.setText(description);
        } else {
            descriptionTextView.setVisibility(View.GONE);
        }

        // set the seekbar max and progress
        seekBar.setMax(seekBarSource.getMax());
        // Max is set first so the progress is not clamped against the previous maximum.
        seekBar.setProgress(seekBarSource.getProgress());

        // The listener is registered after setProgress, so the initial value does not trigger it,
        // and the text is set separately below.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressTextView.setText(seekBarSource.formatProgress(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // initialize the progress text view text
        progressTextView.setText(seekBarSource.formatProgress(seekBarSource.getProgress()));

        // show the dialog
        Dialog dialog = builder.create();
        // Button colours are applied from the show listener, not while the dialog is being built.
        dialog.setOnShowListener(dialogInterface -> colorButtons(dialogInterface));

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // These casts throw ClassCastException if the host does not implement both interfaces.
        seekBarSource = (SeekBarSource) context;
        seekBarListener = (SeekBarListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // Arguments are re-read on every creation, so the texts survive the fragment being
            // recreated.
            title = bundle.getString("com.solaceglobal.title");
            description = bundle.getString("com.solaceglobal.description");
            positiveText = bundle.getString("com.solaceglobal.positiveText");
            negativeText = bundle.getString("com.solaceglobal.negativeText");
        }

        // require that a title has been passed
        if (title == null) {
            throw new IllegalStateException("Require title non null");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The references are cleared so the dialog keeps no hold on a host it has left.
        seekBarSource = null;
        seekBarListener = null;
    }
}
