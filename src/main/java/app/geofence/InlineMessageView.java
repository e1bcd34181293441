/*
 * A layout that holds transient text messages. Each call adds a new TextView, which can optionally
 * be removed after a delay. Adding is posted to a main-thread Handler, so showMessage can be
 * called from any thread, but the returned view becomes a child only once that post runs. Removals
 * check the view's parent first, so a message that has already been removed is left alone.
 */
package app.geofence;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import java.util.ArrayList;

public class InlineMessageView extends LinearLayout {

    private Handler handler = new Handler(Looper.getMainLooper());
    private ArrayList<Runnable> pendingRunnables = new ArrayList<>();

    public InlineMessageView(Context context) {
        super(context);
    }

    public InlineMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InlineMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Override this to change the message styling; each message gets full width and a height that
     * wraps its text.
     */
    protected TextView createMessageView() {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return textView;
    }

    public TextView showMessage(String message) {
        return showMessageFor(message, -1);
    }

    /**
     * Shows a message and removes it after the given time in milliseconds; -1 keeps it shown
     */
    public TextView showMessageFor(String message, int elapsedTime) {
        // Accepts positive delays or exactly -1; 0 and other negative values throw.
        if(elapsedTime <= 0 && elapsedTime != -1) {
            throw new IllegalArgumentException("Invalid elapsed time: " + elapsedTime);
        }

        if(message == null) {
            throw new IllegalArgumentException("Message must be non null");
        }

        final TextView textView = createMessageView();
        textView.setText(message);

        // Posting instead of adding directly keeps the view change on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                addView(textView);
            }
        });
        if(elapsedTime != -1) {
            // The removal goes through the same handler after the add, so with a positive delay it
            // runs after the view is attached.
            handler.postDelayed(() -> hideMessage(textView), elapsedTime);
        }

        return textView;
    }

    private void hideMessage(TextView textView) {
        if(textView.getParent() == this) {
            removeView(textView);
        }
    }

    private void hideMessageDelayed(TextView textView) {
        if(textView.getParent() == this) {
            removeView(textView);
        }
    }

    /**
     * showMessageFor attaches its view through a posted runnable. Calling this straight after it,
     * before that runnable has run, fails the parent check and throws.
     */
    public void removeMessage(TextView textView, int elapsedTime) {
        if(textView == null) {
            throw new IllegalArgumentException("Must pass a non null TextView");
        }
        if(textView.getParent() != this) {
            throw new IllegalArgumentException("TextView must be a child of " + this.getClass().getSimpleName());
        }
        if(elapsedTime < 0) {
            throw new IllegalArgumentException("Invalid elapsed time: " + elapsedTime);
        }

        // A delay of 0 removes the view at once on the calling thread; a positive delay posts the
        // removal to the main thread.
        if(elapsedTime == 0) {
            removeView(textView);
        } else {
            handler.postDelayed(() -> hideMessageDelayed(textView), elapsedTime);
        }
    }
}
