/*
 * Shows a 15-second SOS countdown. Each time the fragment starts, a new timer drains a progress
 * ring and updates a seconds label, and when time runs out the host is told through
 * SosActionListener. The host must implement that interface, which onAttach checks. The cancel and
 * SOS-now buttons stop the timer first and then forward the click to the host. While the fragment
 * is resumed, the status bar takes the layout's background colour, and the earlier colour is
 * restored on pause.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.AppUtils;
import app.geofence.TouchBlockingFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalverex.android.progressView.TextProgressView;

public class SosFragment extends TouchBlockingFragment {
    private TextProgressView progressView;
    private ConstraintLayout layout;
    private SosActionListener listener;
    private CountDownTimer timer;
    /**
     * Null means there is no colour to restore; it is set only when the background is a plain
     * ColorDrawable.
     */
    private Integer savedStatusBarColor = null;

    public interface SosActionListener {
        void onCountdownFinished();

        void cancelButtonClicked(View view);

        void sosNowButtonClicked(View view);
    }

    private void onCancelClicked(View v) {
        if (timer != null)
            timer.cancel();

        listener.cancelButtonClicked(v);
    }

    private void onSosClicked(View v) {
        if (timer != null)
            timer.cancel();

        listener.sosNowButtonClicked(v);
    }

    /**
     * The number is drawn at 100dp and the "seconds" line at 24dp.
     */
    private void showCountdown(int seconds) {
        String countdownString = seconds + "";
        String countdownLabelString = countdownString + "\nseconds";

        SpannableString ss = new SpannableString(countdownLabelString);
        ss.setSpan(new AbsoluteSizeSpan(100, true), 0, countdownString.length(), 0);
        // The small span covers the newline plus the 7 letters of "seconds". For "15\nseconds", 10
        // characters long, the large span is 0–2 and the small span is 2–10.
        ss.setSpan(new AbsoluteSizeSpan(24, true), countdownLabelString.length() - 7 - 1, countdownLabelString.length(), 0);
        progressView.label.setText(ss);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.fragment_sos, container, false);

        view.findViewById(R.id.cancelButton).setOnClickListener(v -> onCancelClicked(v));
        view.findViewById(R.id.sosButton).setOnClickListener(v -> onSosClicked(v));
        layout = view.findViewById(R.id.constraintLayout);
        progressView = view.findViewById(R.id.progressView);
        progressView.label.setTextColor(Color.WHITE);
        // Shows the full count before the timer starts in onStart.
        showCountdown(15);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs for 15 000 ms and ticks every 25 ms, so the ring moves smoothly.
        timer = new CountDownTimer(15_000, 25) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Fraction of time elapsed. With 6 000 ms left it is 9 000 / 15 000 = 0.6, so the
                // ring is set to 0.4 remaining.
                float progress = (((float) 15_000 - millisUntilFinished) / ((float) 15_000));
                progress = Math.min(progress, 1.0f);
                progressView.setProgress(1.0f - progress, false);

                // Adding 1 000 and then dividing by 1 000 as integers shows floor(ms/1000)+1. So
                // 14 990 ms left shows 15 and 500 ms left shows 1; 0 appears only in onFinish.
                long seconds = millisUntilFinished + 1000;
                seconds = Math.max((int) Math.ceil(seconds), 0) / 1000;

                showCountdown((int) seconds);
            }

            @Override
            public void onFinish() {
                // The label is set to 0 before the host is notified, because ticks may stop before
                // the count reaches zero.
                showCountdown(0);
                listener.onCountdownFinished();
            }
        };
        timer.start();
    }

    @Override
    public void onResume() {
        super.onResume();

        Window window = getActivity().getWindow();
        // The window must draw its own system bar backgrounds for setStatusBarColor to take
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        Drawable backgroudDrawable = layout.getBackground();
        if (backgroudDrawable instanceof ColorDrawable) {
            int color = ((ColorDrawable) backgroudDrawable).getColor();
            color = AppUtils.parseHexColour(AppUtils.formatHexColour(color));

            // The previous colour is saved only when a new one is applied, so onPause restores
            // only what was changed here.
            savedStatusBarColor = window.getStatusBarColor();
            window.setStatusBarColor(color);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (savedStatusBarColor != null) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(savedStatusBarColor);
        }

        // Cleared so that a later pause does not restore an old colour.
        savedStatusBarColor = null;
    }

    @Override
    public void onStop() {
        super.onStop();

        // The timer is cancelled on stop, and onStart builds a new one, so coming back restarts
        // the countdown at 15 seconds.
        timer.cancel();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // The failure is rethrown as a ClassCastException whose message reads "Context must
            // implement SosActionListener to use SosFragment".
            listener = (SosActionListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();

            throw new ClassCastException(
                    Context.class.getSimpleName() + " must implement " + SosActionListener.class.getSimpleName() +
                            " to use " + SosFragment.class.getSimpleName());
        }
    }
}
