/*
 * Custom view that draws a filled, opaque coloured circle with a category icon centred on it.
 * setCountry picks a drawable from the country detail's category id, falling back to its detail
 * type id, then decodes it to an 80 by 80 bitmap and builds the circle paint from the given
 * colour. onDraw reads the bitmap and paint that only setCountry assigns, so setCountry must be
 * called before the view first draws.
 */
package ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.Colour;
import uk.co.obsania.solacelivetracking.model.CountryDetails;

public class CountryIconView extends View
{
	private ImageView iconView;
	private Paint circlePaint;
	private Bitmap bitmap;

	public CountryIconView(Context context)
	{
		this(context, null);
	}

	public CountryIconView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Clears the will-not-draw flag so the framework calls onDraw for this view.
		setWillNotDraw(false);
	}

	public void setCountry(CountryDetails countryDetails, Colour colour)
	{
		int iconResId;

		// The category id's string form must match a known id exactly; a match selects its
		// drawable directly.
		switch (countryDetails.getCategoryId().toString())
		{
			case "f70c0ec1-33bf-491f-9bfe-b471643a9e96":
				iconResId = R.drawable.category_f70c0ec133bf491f9bfeb471643a9e96;
				break;
			case "303ad966-c46f-421d-aa65-e1fd60f92d43":
				iconResId = R.drawable.category_303ad966c46f421daa65e1fd60f92d43;
				break;
			case "e3587250-c5dd-4b6c-9f36-31a771546a2b":
				iconResId = R.drawable.category_e3587250c5dd4b6c9f3631a771546a2b;
				break;
			case "136d87c6-e282-4548-946d-f6010d247786":
				iconResId = R.drawable.category_136d87c6e2824548946df6010d247786;
				break;
			case "13fde0e8-958e-4cc6-ac25-ba00d2b4f25a":
				iconResId = R.drawable.category_13fde0e8958e4cc6ac25ba00d2b4f25a;
				break;
			case "2c7c68c5-0586-4b99-be47-a072fb738043":
				iconResId = R.drawable.category_2c7c68c505864b99be47a072fb738043;
				break;
			case "a5e1678b-ecc4-4685-b3c2-723eddbe52f2":
				iconResId = R.drawable.category_a5e1678becc44685b3c2723eddbe52f2;
				break;
			case "c39d1f51-5b9b-46da-a1b4-3e7f01f17965":
				iconResId = R.drawable.category_8469fe9e528e4fa4a9b1d67bd45ac3cb;
				break;
			// The listed id and every unmatched id share the default branch, which chooses by
			// detail type id: two known type ids reuse existing category drawables, anything else
			// gets a further drawable.
			case "68647e3c-583c-11ec-bf63-0242ac130002":
			default:
				if (countryDetails.getCountryDetailTypeId().toString().equals("b72e7623-b284-4eed-b492-c68d046d96c7"))
					iconResId = R.drawable.category_13fde0e8958e4cc6ac25ba00d2b4f25a;
				else if (countryDetails.getCountryDetailTypeId().toString().equals("22e1aefd-ead7-4f53-af41-d3533fbadc02"))
					iconResId = R.drawable.category_136d87c6e2824548946df6010d247786;
				else
					iconResId = R.drawable.category_0126618d5bf5f8169ae3e34476ae4e0d;
				break;
		}

		iconView = new ImageView(getContext());
		iconView.setImageDrawable(AppCompatResources.getDrawable(getContext(), iconResId));

		Bitmap b = BitmapFactory.decodeResource(getResources(),iconResId);
		// Scaled to a fixed 80 by 80 pixels regardless of view size; filter false skips smoothing
		// during scaling.
		bitmap = Bitmap.createScaledBitmap(b, 80, 80, false);

		circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.FILL);
		// Alpha is fixed at 255, so only the colour's red, green and blue parts are used and the
		// circle is opaque.
		circlePaint.setColor(Color.argb(255, colour.getColourRed(), colour.getColourGreen(), colour.getColourBlue()));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		float width = getWidth();
		float height = getHeight();
		// The radius comes from the width alone; a view 120 wide and 200 high gets a circle of
		// radius 60 centred at (60, 100).
		float radius = width / 2f;

		canvas.drawCircle(width / 2f, height / 2f, radius, circlePaint);
		// Centres the 80-pixel bitmap; with the 120 by 200 view above it lands at offsets 20 and
		// 60.
		canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2f, (height - bitmap.getHeight()) / 2f, circlePaint);
	}
}
