/*
 * Detail screen for one Faq, shown as a single white TextView holding the title, category name and
 * answer. newInstance passes the Faq in the arguments Bundle, and onCreate reads it back before
 * onCreateView uses it.
 */
package app.faq;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class FaqFragment extends Fragment {
    private TextView textView;
    private Faq faq = null;

    public static FaqFragment newInstance(Faq faq) {
        FaqFragment fragment = new FaqFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.solaceglobal.faq", faq);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            faq = bundle.getParcelable("com.solaceglobal.faq");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        textView = new TextView(getContext());
        textView.setBackgroundColor(Color.WHITE);
        // Clickable, so taps on the page are consumed by this view and do not reach views beneath
        // it.
        textView.setClickable(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setGravity(Gravity.CENTER);

        if (faq != null) {
            // getCategory() must be non-null here. For example, title "Reset" with category
            // "Account" gives "Reset (Account):" followed by a blank line and then the answer.
            textView.setText(faq.getTitle() + " (" + faq.getCategory().getName() + "):\n\n" + faq.getAnswer());
        } else {
            // Shown when no Faq was found in the arguments.
            textView.setText("Opps. No FAQ");
        }

        return textView;
    }
}
