/*
 * Builds a three-column table of country details inside an inflated layout, with one row per
 * entry: a marker icon, the detail type name and the risk name. The constructor runs initView
 * first, so the container field exists before populate adds rows. getCategoryKey chooses the
 * marker icon key. Three specific detail type ids each map to a fixed key, and every other entry
 * uses its own category id.
 */
package uk.co.obsania.solacelivetracking.customUI.view;

import app.geofence.AppUtils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.CountryDetails;

public class CountryReportTableView extends LinearLayout {

    private LinearLayout container;

    public CountryReportTableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountryReportTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Returns the key that populate passes to AppUtils.getTypedMarkerIconRes. The three id
     * comparisons go through toString, so a null detail type id throws before the category id
     * fallback is reached.
     */
    private String getCategoryKey(CountryDetails d) {
        // Printing to standard output has no effect on the returned key.
        System.out.println(d.getCategoryId());
        if (d.getCountryDetailTypeId().toString().equals("b72e7623-b284-4eed-b492-c68d046d96c7")) {
            System.out.println("b72e7623-b284-4eed-b492-c68d046d96c7");
            return "13fde0e8958e4cc6ac25ba00d2b4f25a";
        } else if (d.getCountryDetailTypeId().toString().equals("22e1aefd-ead7-4f53-af41-d3533fbadc02")) {
            System.out.println("136d87c6e2824548946df6010d247786");
            return "136d87c6e2824548946df6010d247786";
        } else if (d.getCountryDetailTypeId().toString().equals("c39d1f51-5b9b-46da-a1b4-3e7f01f17965")) {
            System.out.println("8469fe9e528e4fa4a9b1d67bd45ac3cb");
            return "8469fe9e528e4fa4a9b1d67bd45ac3cb";
        }
        return d.getCategoryId().toString();
    }

    /**
     * Inflates the table layout into this view and keeps its row container. findViewById returns
     * null if the layout has no view with that id.
     */
    private void initView(Context c) {
        View.inflate(c, R.layout.country_report_table_view, this);
        container = findViewById(R.id.container);
    }

    /**
     * Appends rows without removing earlier ones, so calling it twice shows every entry twice. An
     * empty list adds nothing.
     */
    public void populate(Context c, ArrayList<CountryDetails> countryDetails) {
        for (CountryDetails d : countryDetails) {
            LinearLayout ll = new LinearLayout(getContext());
            ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ll.setOrientation(HORIZONTAL);
            ll.setGravity(Gravity.CENTER_HORIZONTAL);
            // A weight sum of 3 with three children of weight 1 gives each column a third of the
            // row width.
            ll.setWeightSum(3f);

            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT, 1f);
            // Every row except the last gets a 2px bottom margin, which leaves a gap between rows.
            // lastIndexOf compares with equals, so an entry equal to the final one also gets no
            // bottom margin.
            if (countryDetails.lastIndexOf(d) != countryDetails.size() - 1) {
                // The 2px right margin separates the icon column from the label column.
                imageLayoutParams.setMargins(0, 0, 2, 2);
            } else {
                imageLayoutParams.setMargins(0, 0, 2, 0);
            }
            ImageView iv = new ImageView(c);
            iv.setLayoutParams(imageLayoutParams);
            // The icon carries the spoken description of both type and risk. Both text columns are
            // marked not important for accessibility, so a screen reader announces each row once.
            iv.setContentDescription(d.getCountryDetailTypeName() + ", " + d.getRiskName());
            // The icon resource is chosen from the category key and the risk id together.
            iv.setImageResource(AppUtils.getTypedMarkerIconRes(c, getCategoryKey(d), d.getRiskId().toString()));
            iv.setBackgroundColor(Color.WHITE);
            ll.addView(iv);

            LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT, 1f);
            if (countryDetails.lastIndexOf(d) != countryDetails.size() - 1) {
                labelLayoutParams.setMargins(0, 0, 0, 2);
            } else {
                labelLayoutParams.setMargins(0, 0, 0, 0);
            }
            TextView labelTxtV = new TextView(c);
            labelTxtV.setLayoutParams(labelLayoutParams);
            labelTxtV.setText(d.getCountryDetailTypeName());
            labelTxtV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
            labelTxtV.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            labelTxtV.setGravity(Gravity.CENTER);
            labelTxtV.setBackgroundColor(Color.WHITE);
            ll.addView(labelTxtV);

            LinearLayout.LayoutParams valueLayoutParams = new LinearLayout.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT, 1f);
            if (countryDetails.lastIndexOf(d) != countryDetails.size() - 1) {
                // The 2px left margin separates the value column from the label column.
                valueLayoutParams.setMargins(2, 0, 0, 2);
            } else {
                valueLayoutParams.setMargins(2, 0, 0, 0);
            }
            TextView txtV = new TextView(c);
            txtV.setLayoutParams(valueLayoutParams);
            txtV.setText(d.getRiskName());
            txtV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
            txtV.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            txtV.setGravity(Gravity.CENTER);
            txtV.setBackgroundColor(Color.WHITE);
            ll.addView(txtV);

            container.addView(ll);
        }
    }
}
