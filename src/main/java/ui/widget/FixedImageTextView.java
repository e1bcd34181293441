/*
 * Composite view that inflates a layout holding a text view and an image view into itself and
 * exposes both for callers to fill in. Every constructor funnels into the three-argument one,
 * which runs init, so the getters return the children found there once construction ends.
 */
package ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import uk.co.obsania.solacelivetracking.R;

public class FixedImageTextView extends ConstraintLayout
{
	private TextView textView;

	private ImageView imageView;

	public FixedImageTextView(Context context)
	{
		this(context, null);
	}

	public FixedImageTextView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public FixedImageTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		init(context);
	}

	public TextView getTextView()
	{
		return textView;
	}

	public ImageView getImageView()
	{
		return imageView;
	}

	public void init(Context context)
	{
		View.inflate(context, R.layout.fixed_image_text_view, this);

		textView = (TextView) findViewById(R.id.textView);
		imageView = (ImageView) findViewById(R.id.imageView);

		TypedValue outValue = new TypedValue();
		// With resolveRefs true, outValue.resourceId receives the drawable the theme points to,
		// giving this view touch feedback as its background.
		getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		setBackgroundResource(outValue.resourceId);
	}
}
