package uk.co.obsania.solacelivetracking.util.messageStackView;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import theme.CacheCleaner;

/**
 * Message stack whose messages are centred. It applies the same theme background and layout
 * transition as its parent, and centres the text of each message view after the parent has styled
 * it.
 */
public class AppCenteredMessageStackView extends AppMessageStackView {

    public AppCenteredMessageStackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppCenteredMessageStackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The parent's setupAppearance is private, so this class keeps its own copy, which
        // reapplies the same settings.
        setupAppearance(context);
    }

    private void setupAppearance(Context context) {
        this.setBackgroundColor(CacheCleaner.getBackgroundColor());
        this.setLayoutTransition(new LayoutTransition());
    }

    @Override
    protected TextView createMessageView() {
        TextView textView = super.createMessageView();
        // Only gravity is changed, so the parent's colour, 12sp size and padding remain.
        textView.setGravity(Gravity.CENTER);
        return textView;
    }
}
