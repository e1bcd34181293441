/*
 * Builds a card for one travel-safety guideline: a title strip and icon backdrop tinted with the
 * guideline's severity colour, a category icon and name, a summary, and a details block. The view
 * stays empty until init is called after construction. init inflates the layout, binds its
 * children through connectIds, then fills them. splitText calls extractUrl repeatedly to cut the
 * details text into alternating plain and link pieces. initDescTexts turns each piece into a
 * TextView and makes the link pieces open through an ACTION_VIEW intent.
 */
package uk.co.obsania.solacelivetracking.customUI.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.regex.Pattern;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.Colour;
import uk.co.obsania.solacelivetracking.model.tripSafe.TravelSafeGuideline;
import uk.co.obsania.solacelivetracking.util.Utilities;

public class SafetyMeasureView extends LinearLayout {

    /**
     * Kept from the constructor. initDescTexts uses this one, not the Context passed to init, to
     * build its TextViews and start link intents.
     */
    private Context context;
    private ImageView iconImageView, iconBackground;

    private TextView titleTextView, summaryTextView, descriptionTextView;
    private ConstraintLayout titleLayout;
    private LinearLayout contentLayout;

    public SafetyMeasureView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Call once after construction, before the view is shown. Inflating with this view as root
     * attaches safety_measure_view beneath it, so connectIds can then find the children. Every
     * field used below stays null until connectIds returns, which is why binding comes first.
     */
    public void init(Context context, TravelSafeGuideline guideline) {
        connectIds(inflate(context, R.layout.safety_measure_view, this));

        Colour colour = Utilities.getColourFromLevel(guideline.getSeverity());

        // Alpha 255 makes the severity colour fully opaque. The same colour fills the title strip
        // and tints the icon backdrop.
        titleLayout.setBackgroundColor(Color.argb(255, colour.getColourRed(), colour.getColourGreen(), colour.getColourBlue()));
        iconBackground.setColorFilter(Color.argb(255, colour.getColourRed(), colour.getColourGreen(), colour.getColourBlue()));

        // The category id picks the icon. A null id would throw NullPointerException, since a
        // switch on a String dereferences it.
        iconImageView.setImageDrawable(getDrawable(context, guideline.getCategory().getId()));
        titleTextView.setText(guideline.getCategory().getName());
        summaryTextView.setText(guideline.getSummary());

        LinearLayout layout = initDescTexts(splitText(guideline.getDetails()));
        // Indents the whole details block by 30 dp on the left only.
        layout.setPadding(Utilities.dpToPx(30), 0, 0, 0);
        contentLayout.addView(layout);
    }

    private void connectIds(View v) {
        titleLayout = v.findViewById(R.id.titleLayout);
        titleTextView = v.findViewById(R.id.titleTextView);

        iconBackground = v.findViewById(R.id.iconBackground);
        iconImageView = v.findViewById(R.id.iconImageView);

        // The R.id.parent container is where init appends the generated details block.
        contentLayout = v.findViewById(R.id.parent);

        summaryTextView = v.findViewById(R.id.summaryTextView);
        descriptionTextView = v.findViewById(R.id.descriptionTextView);
    }

    /**
     * Maps each known category id to its icon. Any other id gets the question-mark fallback.
     */
    private Drawable getDrawable(Context context, String id) {
        switch (id) {
            case "government_measures":
                return ContextCompat.getDrawable(context, R.drawable.quarantine_white);
            case "public_transportation":
                return ContextCompat.getDrawable(context, R.drawable.public_transport_white);
            case "restrictions_in_place":
                return ContextCompat.getDrawable(context, R.drawable.test_white);
            case "shops":
                return ContextCompat.getDrawable(context, R.drawable.shop_white);
            case "restaurants":
                return ContextCompat.getDrawable(context, R.drawable.restaurant_white);
            case "bars":
                return ContextCompat.getDrawable(context, R.drawable.bar_white);
            case "nightclubs":
                return ContextCompat.getDrawable(context, R.drawable.nightclub);
            case "use_of_mask":
                return ContextCompat.getDrawable(context, R.drawable.mask_white);
            default:
                return ContextCompat.getDrawable(context, R.drawable.ic_question_mark);
        }
    }

    protected String extractUrl(String details) {
        int urlStart = details.indexOf("http");
        if (urlStart == -1) {
            return "";
        }

        String url = details.substring(urlStart);
        int urlEnd = url.indexOf(" ");
        if (urlEnd != -1) {
            url = url.replace(url.substring(urlEnd), "");
        }

        return url;
    }

    /**
     * Stacks one TextView per piece vertically, in array order. A piece containing "http" anywhere
     * is shown in blue. On tap, the whole piece is passed to Uri.parse as the target of an
     * ACTION_VIEW intent.
     */
    protected LinearLayout initDescTexts(String[] array) {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        for (String text : array) {
            TextView textView = new TextView(context);
            textView.setText(text);
            if (text.contains("http")) {
                textView.setTextColor(Color.BLUE);
                textView.setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
                    context.startActivity(intent);
                });
            }

            layout.addView(textView);
        }

        return layout;
    }

    protected String[] splitText(String details) {
        ArrayList<String> array = new ArrayList<>();
        if (details.contains("http")) {
            while (details.contains("http")) {
                String url = extractUrl(details);
                // Pattern.quote makes dots and other regex characters in the URL match literally.
                String[] textSections = details.split(Pattern.quote(url), 2);

                // With a limit of 2 only the first occurrence is cut, so fewer than two parts means
                // the URL was not split off, and details is emptied to end the loop.
                if (textSections.length < 2) {
                    array.add(textSections[0]);
                    array.add(url);
                    details = "";
                } else {
                    array.add(textSections[0]);
                    array.add(url);
                    details = textSections[1];
                }
            }

            if (!details.isEmpty()) {
                array.add(details);
            }
        } else {
            // Without any link, the whole text is one piece.
            array.add(details);
        }

        return array.toArray(new String[0]);
    }
}
