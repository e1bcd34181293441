/*
 * A LinearLayout that shows text messages as child TextViews, each added at the end and optionally
 * removed after a delay. Removals are posted to a Handler on the main looper. They only act if the
 * view is still a child of this layout, so a message already removed or moved elsewhere is left
 * alone. A message kept indefinitely can later be scheduled for removal with removeAfterTime,
 * using the TextView that postMessage returned.
 */
package uk.co.obsania.solacelivetracking.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import java.util.ArrayList;

public class MessageStackView extends LinearLayout {
    /**
     * ELAPSED_TIME_INFINITE means never remove and is only accepted by postMessage.
     * ELAPSED_TIME_NOW means remove at once and is only accepted by removeAfterTime.
     */
    public static final int ELAPSED_TIME_INFINITE = -1;
    public static final int ELAPSED_TIME_NOW = 0;

    private Handler handler;
    private ArrayList<Runnable> tasks;

    public MessageStackView(Context context) {
        super(context);
        handler = new Handler(Looper.getMainLooper());
        tasks = new ArrayList<>();
    }

    public MessageStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler(Looper.getMainLooper());
        tasks = new ArrayList<>();
    }

    public MessageStackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new Handler(Looper.getMainLooper());
        tasks = new ArrayList<>();
    }

    public MessageStackView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        handler = new Handler(Looper.getMainLooper());
        tasks = new ArrayList<>();
    }

    public TextView postMessage(String message){
        return postMessage(message, MessageStackView.ELAPSED_TIME_INFINITE);
    }

    /**
     * Delays are in milliseconds. Any value below 1 other than -1 is rejected, and this check runs
     * before the null check. addView runs on the calling thread, while the delayed removal always
     * runs on the main thread.
     */
    public TextView postMessage(String message, int elapsedTime){
        if(elapsedTime <= 0 && elapsedTime != MessageStackView.ELAPSED_TIME_INFINITE){
            throw new IllegalArgumentException("Invalid elapsed time: " + elapsedTime);
        }

        if(message == null){
            throw new IllegalArgumentException("Message must be non null");
        }

        final TextView textView = createTextView();
        textView.setText(message);

        addView(textView);

        if(elapsedTime != MessageStackView.ELAPSED_TIME_INFINITE) {
            handler.postDelayed(() -> {
                // Skips a view the caller already removed with removeAfterTime or removeView.
                if(textView.getParent() == MessageStackView.this){
                    MessageStackView.this.removeView(textView);
                }
            }, elapsedTime);
        }

        return textView;
    }

    /**
     * Accepts 0 for immediate removal or a positive delay in milliseconds; -1 is rejected here. A
     * removal already scheduled by postMessage is not cancelled, so whichever fires first removes
     * the view and the other does nothing.
     */
    public void removeAfterTime(TextView view, int elapsedTime){
        if(view == null){
            throw new IllegalArgumentException("Must pass a non null TextView");
        }

        if(view.getParent() != this){
            throw new IllegalArgumentException("TextView must be a child of " + getClass().getSimpleName());
        }

        if(elapsedTime < 0){
            throw new IllegalArgumentException("Invalid elapsed time: " + elapsedTime);
        }

        if(elapsedTime == MessageStackView.ELAPSED_TIME_NOW){
            removeView(view);
        } else {
            handler.postDelayed(() -> {
                if(view.getParent() == MessageStackView.this){
                    MessageStackView.this.removeView(view);
                }
            }, elapsedTime);
        }
    }

    /**
     * Subclasses can override this to style messages. Each view fills the width and wraps to the
     * height of its text.
     */
    protected TextView createTextView(){
        TextView view = new TextView(getContext());
        view.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
