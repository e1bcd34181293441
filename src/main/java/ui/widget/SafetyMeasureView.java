/*
 * Vertical layout that shows one travel safety guideline: a title bar and icon backing tinted by
 * the guideline's severity colour, a summary, and details whose web links become separate blue
 * clickable lines. bind inflates the layout into this view, looks up its children and fills them.
 * The details text is cut into plain and link pieces by splitByLinks, which relies on extractUrl;
 * buildDescriptionViews turns each piece into a text view, and link views open through the context
 * stored at construction.
 */
package ui.widget;

import app.geofence.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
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

public class SafetyMeasureView extends LinearLayout
{
	private ConstraintLayout titleLayout;
	private TextView titleTextView;
	private ImageView iconBackground;
	private ImageView iconImageView;
	private LinearLayout parentLayout;
	private TextView summaryTextView;
	private TextView descriptionTextView;

	private Context context;

	public SafetyMeasureView(Context context)
	{
		super(context);

		this.context = context;
	}

	private void bindViews(View view)
	{
		titleLayout = view.findViewById(R.id.titleLayout);
		titleTextView = view.findViewById(R.id.titleTextView);
		iconBackground = view.findViewById(R.id.iconBackground);
		iconImageView = view.findViewById(R.id.iconImageView);
		parentLayout = view.findViewById(R.id.parent);
		summaryTextView = view.findViewById(R.id.summaryTextView);
		descriptionTextView = view.findViewById(R.id.descriptionTextView);
	}

	/**
	 * Maps a category id to a white icon; unknown ids keep the question mark.
	 */
	private Drawable iconFor(Context context, String category)
	{
		int resId = R.drawable.ic_question_mark;

		switch (category)
		{
			case "government_measures":
				resId = R.drawable.quarantine_white;
				break;
			case "use_of_mask":
				resId = R.drawable.mask_white;
				break;
			case "restrictions_in_place":
				resId = R.drawable.test_white;
				break;
			case "public_transportation":
				resId = R.drawable.public_transport_white;
				break;
			case "bars":
				resId = R.drawable.bar_white;
				break;
			case "restaurants":
				resId = R.drawable.restaurant_white;
				break;
			case "shops":
				resId = R.drawable.shop_white;
				break;
			case "nightclubs":
				resId = R.drawable.nightclub;
				break;
		}

		return ContextCompat.getDrawable(context, resId);
	}

	private void openLink(String link, View view)
	{
		// Hands the link to whichever app handles a view intent for its URI.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		context.startActivity(intent);
	}

	/**
	 * A link starts at the first "http" and runs to the next space or the end; for "ab http1 c",
	 * start is 3, remaining is "http1 c", end is 5, giving "http1". Text without "http" yields an
	 * empty string.
	 */
	protected String extractUrl(String text)
	{
		int start = text.indexOf("http");

		if (start == -1)
			return "";

		String remaining = text.substring(start);

		int end = remaining.indexOf(" ");

		if (end == -1)
			return remaining;

		// The link ends at the first space
		String link = remaining.substring(0, end);
		return link;
	}

	public void bind(Context context, TravelSafeGuideline guideline)
	{
		// Inflating with this view as root attaches the layout here and returns this view, so
		// bindViews searches this view's children.
		View view = View.inflate(context, R.layout.safety_measure_view, this);
		bindViews(view);

		Colour colour = AppUtils.getRiskColour(guideline.getSeverity());

		titleLayout.setBackgroundColor(Color.argb(255, colour.getColourRed(), colour.getColourGreen(),
			colour.getColourBlue()));

		// The same opaque severity colour tints both the title bar and the icon's backing image.
		iconBackground.setColorFilter(Color.argb(255, colour.getColourRed(), colour.getColourGreen(),
			colour.getColourBlue()));
		iconImageView.setImageDrawable(iconFor(context, guideline.getCategory().getId()));

		titleTextView.setText(guideline.getCategory().getName());
		summaryTextView.setText(guideline.getSummary());

		String details = guideline.getDetails();

		String[] parts = splitByLinks(details);

		LinearLayout detailsView = buildDescriptionViews(parts);
		// Converts 30 dp to pixels for a left indent on the details.
		detailsView.setPadding(AppUtils.dpToPxSystem(30), 0, 0, 0);

		parentLayout.addView(detailsView);
	}

	protected LinearLayout buildDescriptionViews(String[] parts)
	{
		LinearLayout container = new LinearLayout(context);
		container.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));
		container.setOrientation(VERTICAL);

		for (String part : parts)
		{
			TextView textView = new TextView(context);
			textView.setText(part);

			// Plain pieces from splitByLinks never contain "http", so this picks out exactly the
			// link pieces; the lambda captures its own part.
			if (part.contains("http"))
			{
				textView.setTextColor(Color.BLUE);
				textView.setOnClickListener(view -> openLink(part, view));
			}

			container.addView(textView);
		}

		return container;
	}

	/**
	 * Alternates plain text and links in order, keeping surrounding spaces: "a http1 b" gives "a
	 * ", "http1", " b". Text starting with a link keeps an empty leading piece.
	 */
	protected String[] splitByLinks(String text)
	{
		ArrayList<String> parts = new ArrayList();

		if (text.contains("http"))
		{
			String current = text;

			while (current.contains("http"))
			{
				String link = extractUrl(current);

				// split takes a regex, so the link is quoted literally. Only the first occurrence
				// splits, so everything after it stays in the second piece.
				String[] strs = current.split(Pattern.quote(link), 2);

				// Fewer than two pieces means the link did not split the text; the remains and
				// link are recorded and the loop ends.
				if (strs.length < 2)
				{
					parts.add(strs.length > 0 ? strs[0] : "");
					parts.add(link);
					current = "";
				}
				else
				{
					parts.add(strs[0]);
					parts.add(link);
					current = strs[1];
				}
			}

			// Adds trailing text after the last link only when non-empty; "a http1" ends with
			// nothing to add.
			if (!current.isEmpty())
				parts.add(current);
		}
		else
		{
			// Text with no link, including empty text, becomes a single piece.
			parts.add(text);
		}

		return parts.toArray(new String[0]);
	}
}
