/*
 * Generic support page showing a description, a button title and a click listener supplied through
 * newInstance. The values live only in fields, and onCreateView copies them into the views found
 * in fragment_support_page.
 */
package uk.co.obsania.solacelivetracking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

public class SupportPageFragment extends Fragment
{
    private ProgressBar progressBar;
    private TextView descriptionText;
    private ConstraintLayout buttonLayout;
    private ImageView buttonImage;
    private TextView buttonText;

    private String          mDescription;
    private String          mButtonTitle;
    private View.OnClickListener mButtonListener;

    /**
     * A fragment built with this constructor alone has null text and no listener unless the
     * setters run before onCreateView.
     */
    public SupportPageFragment() {}

    public static SupportPageFragment newInstance(String description, String buttonTitle, View.OnClickListener buttonClick)
    {
        SupportPageFragment fragment = new SupportPageFragment();
        fragment.setDescription(description);
        fragment.setButtonTitle(buttonTitle);
        fragment.setButtonListener(buttonClick);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_support_page, container, false);
        connectIds(rootView);

        // The fields are read only here, so setters called after the view exists don't change what
        // is shown.
        descriptionText.setText(mDescription);
        buttonText.setText(mButtonTitle);
        buttonLayout.setOnClickListener(mButtonListener);

        return rootView;
    }

    private void connectIds(View rootView)
    {
        this.descriptionText = rootView.findViewById(R.id.descriptionText);
        this.buttonLayout    = rootView.findViewById(R.id.buttonLayout);
        this.buttonImage     = rootView.findViewById(R.id.buttonImage);
        this.buttonText      = rootView.findViewById(R.id.buttonText);
        this.progressBar     = rootView.findViewById(R.id.progressBar);
    }

    public void setDescription(String description)
    {
        mDescription = description;
    }

    public void setButtonTitle(String title)
    {
        mButtonTitle = title;
    }

    public void setButtonListener(View.OnClickListener listener)
    {
        mButtonListener = listener;
    }
}
