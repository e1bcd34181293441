/*
 * Message stack view that shows timed text messages in theme colours. Every constructor applies
 * the CacheCleaner background colour and a LayoutTransition, so adding and removing messages is
 * animated. createMessageView gives each new TextView the theme text colour, 12sp text and 8dp
 * padding. createErrorMessage and createSuccessMessage show a message through showMessageFor for
 * onScreenTime and then recolour it, red or green with white text.
 */
package uk.co.obsania.solacelivetracking.util.messageStackView;

import app.geofence.AppUtils;
import app.geofence.InlineMessageView;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import theme.CacheCleaner;

import uk.co.obsania.solacelivetracking.R;

public class AppMessageStackView extends InlineMessageView {

    public AppMessageStackView(Context context) {
        super(context);
        // This constructor does not chain to the others, so it applies the appearance itself.
        setupAppearance(context);
    }

    public AppMessageStackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppMessageStackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAppearance(context);
    }

    private void setupAppearance(Context context) {
        this.setBackgroundColor(CacheCleaner.getBackgroundColor());
        this.setLayoutTransition(new LayoutTransition());
    }

    /**
     * Applies a success message style with green background and white text.
     *
     * @param messageView The message to set the style on
     */
    public static void applySuccessStyle(TextView messageView) {
        messageView.setBackgroundColor(ContextCompat.getColor(messageView.getContext(), R.color.green));
        messageView.setTextColor(Color.WHITE);
    }

    /**
     * Applies a error message style with red background and white text.
     *
     * @param messageView The message to set the style on
     */
    public static void applyErrorStyle(TextView messageView) {
        messageView.setBackgroundColor(ContextCompat.getColor(messageView.getContext(), R.color.red));
        messageView.setTextColor(Color.WHITE);
    }

    @Override
    protected TextView createMessageView() {
        TextView textView = super.createMessageView();
        textView.setTextColor(CacheCleaner.getTextColor());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The cast drops any fractional pixel, and the same value pads all four sides.
        int padding = (int) AppUtils.dpToPxScaled(this.getContext(), 8);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    public TextView createErrorMessage(String message, int onScreenTime) {
        TextView textView = this.showMessageFor(message, onScreenTime);
        // The style is applied after the view is built, so it overrides the theme text colour that
        // createMessageView set.
        this.applyErrorStyle(textView);
        return textView;
    }

    public TextView createSuccessMessage(String message, int onScreenTime) {
        TextView textView = this.showMessageFor(message, onScreenTime);
        // The style is applied after the view is built, so it overrides the theme text colour that
        // createMessageView set.
        this.applySuccessStyle(textView);
        return textView;
    }
}
