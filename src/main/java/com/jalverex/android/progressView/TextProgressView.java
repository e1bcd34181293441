/*
 * Draws a filled oval whose size follows the inherited progress value and centres an auto-sizing
 * TextView inside it. The constructor reads the fill colour from XML and then builds the paint and
 * the label. onFrameChanged takes the oval bounds from the inherited rect. onMeasure and onLayout
 * size the label to the square that fits in a circle whose radius is progress times half the
 * smaller content side. onDraw paints the oval before the label is drawn.
 */
package com.jalverex.android.progressView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import uk.co.obsania.solacelivetracking.R;

public class TextProgressView extends ProgressView {

	public TextView label;
	protected Paint fillPaint = new Paint();

	private RectF ovalBounds = new RectF();

	public TextProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyAttributes(context, attrs);
		initView(context);
	}

	private void initView(Context context){
		this.fillPaint.setAntiAlias(true);
		this.fillPaint.setStyle(Paint.Style.FILL);

		label = new TextView(context);
		// These zero-size params are only a placeholder; the label's real size and position come
		// from the explicit measure and layout calls below.
		label.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
		// Uniform auto-sizing from 1 to 1000 sp in 1 sp steps lets the text scale to whatever
		// square onMeasure and onLayout give the label.
		TextViewCompat.setAutoSizeTextTypeWithDefaults(label, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(label,
				1, 1000, 1, TypedValue.COMPLEX_UNIT_SP);
		label.setGravity(Gravity.CENTER);
		addView(label);
	}

	private void applyAttributes(Context context, AttributeSet attributeSet){

		TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.TextProgressView);

		try {
			// Opaque white when unset.
			fillPaint.setColor(a.getColor(R.styleable.TextProgressView_pv6_fillColour, 0xFFFFFFFF));
		} finally {
			// Recycling in finally releases the TypedArray even if reading the colour throws.
			a.recycle();
		}
	}

	@Override protected void onFrameChanged(float width, float height) {
		// Runs first so the oval is taken from the bounds it leaves. The inset is half the smaller
		// side times (1 - progress) times 0.5. With a 200x100 view and progress 0.5: 50 *
		// 0.5 * 0.5 = 12.5 on each edge.
		super.onFrameChanged(width, height);
		float inset = (0.5f * Math.min(width, height)) * (1 - progress) * 0.5f;
		ovalBounds.left = rect.left + inset;
		ovalBounds.top = rect.top + inset;
		ovalBounds.right = rect.right - inset;
		ovalBounds.bottom = rect.bottom - inset;
	}

	@Override protected void onDraw(Canvas canvas) {
		// The oval goes down first, so the label, drawn afterwards as a child, sits on top of it.
		canvas.drawOval(ovalBounds, fillPaint);
		super.onDraw(canvas);
	}

	@Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		float side = 0.5f * Math
				.min(((float) (right - left) - (getPaddingLeft() + getPaddingRight())),
				             ((float) (bottom - top) - (getPaddingTop() + getPaddingBottom())));
		// Half the side of the square inscribed in the progress circle
		double rectSide = ((side * progress * 1.0) / Math.sqrt(2));
		// This overrides wherever super.onLayout placed the label, centring it on the full view
		// rather than the padded area. With a 200x100 view, no padding and progress 0.5: side 50,
		// rectSide 25 / 1.414 = 17.68, giving bounds 82, 32, 117, 67 after flooring.
		label.layout(
				(int) Math.floor(getWidth() * 0.5f - rectSide),
				(int) Math.floor(getHeight() * 0.5f - rectSide),
				(int) Math.floor(getWidth() * 0.5f + rectSide),
				(int) Math.floor(getHeight() * 0.5f + rectSide));

	}

	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wSpec = MeasureSpec.getMode(widthMeasureSpec);
		int  wSize = MeasureSpec.getSize(widthMeasureSpec);
		int hSpec = MeasureSpec.getMode(heightMeasureSpec);
		int  hSize = MeasureSpec.getSize(heightMeasureSpec);

		if (wSpec != MeasureSpec.EXACTLY) {
			if (wSpec == MeasureSpec.AT_MOST) {
				wSize = Math.min(0, wSize);
			} else {
				wSize = 0;
			}
		}

		if (hSpec != MeasureSpec.EXACTLY) {
			if (hSpec == MeasureSpec.AT_MOST) {
				hSize = Math.min(0, hSize);
			} else {
				hSize = 0;
			}
		}

		float side = 0.5f * Math
				.min(((float) wSize - (getPaddingLeft() + getPaddingRight())),
				             ((float) hSize - (getPaddingTop() + getPaddingBottom())));
		double rectSide = ((side * progress * 1.0) / Math.sqrt(2));
		// The label is measured as an exact square of side floor(2 * rectSide), matching the
		// square onLayout places.
		label.measure(
		MeasureSpec.makeMeasureSpec((int)Math.floor(rectSide * 2), MeasureSpec.EXACTLY),
		MeasureSpec.makeMeasureSpec((int)Math.floor(rectSide * 2), MeasureSpec.EXACTLY));

		setMeasuredDimension(wSize, hSize);
	}

	public void setInteriorColour(int colour){
		// Redraws only when the colour actually changes.
		if(fillPaint.getColor() != colour) {
			fillPaint.setColor(colour);
			invalidate();
		}
	}
}
