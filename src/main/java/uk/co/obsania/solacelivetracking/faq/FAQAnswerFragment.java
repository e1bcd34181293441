/*
 * Shows one FAQ entry as a full-screen block of centred text. The entry travels as a Parcelable in
 * the fragment arguments: newInstance stores it, onCreate reads it back into the faq field, and
 * onCreateView renders it. A fragment made with the bare constructor has no entry and shows the
 * fallback message.
 */
package uk.co.obsania.solacelivetracking.faq;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.faq.Faq;

public class FAQAnswerFragment extends Fragment {
    /**
     * Bundle key shared by newInstance and onCreate; both must use the same string or the entry is
     * not found.
     */
    public static final String FAQ_KEY = "com.solaceglobal.faq";
    private Faq faq = null;
    private TextView textView;

    public static FAQAnswerFragment newInstance( Faq faq ){
        FAQAnswerFragment fragment = new FAQAnswerFragment();
        Bundle args = new Bundle();
        args.putParcelable( FAQ_KEY, faq );
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty public constructor lets the framework recreate the fragment; arguments set by
     * newInstance are kept across that recreation.
     */
    public FAQAnswerFragment() { }

    @Override public void onCreate( Bundle savedInstanceState ){
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if( args != null ){
            this.faq = args.getParcelable( FAQ_KEY );
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        textView = new TextView( getContext() );
        textView.setBackgroundColor( Color.WHITE );
        // Makes the view consume touches so they do not fall through to views beneath this
        // full-screen answer.
        textView.setClickable( true );
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setGravity(Gravity.CENTER);
        if( faq != null ){
            // Text is the title, the category name in brackets, a colon, a blank line, then the
            // answer, e.g. "Refunds (Billing):\n\nAnswer text".
            textView.setText( faq.getTitle() + " (" + faq.getCategory().getName() + "):\n\n" + faq.getAnswer() );
        }else{
            textView.setText( "Opps. No FAQ" );
        }

        return textView;
    }
}
