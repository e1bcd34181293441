/*
 * Text view that measures as a square of its larger side and moves its drawing by half the added
 * space to keep the text centred. For example, 60x20 becomes 60x60 with offsetY 40, so the drawing
 * moves down 20.
 */
package app.map.marker;

import android.content.Context;
import android.graphics.Canvas;

import androidx.appcompat.widget.AppCompatTextView;

public class SquareTextView extends AppCompatTextView {

	private int offsetY = 0;
	private int offsetX = 0;

	public SquareTextView(Context context) {
		super(context);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.translate(offsetX / 2, offsetY / 2);
		super.draw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = getMeasuredWidth();
		final int height = getMeasuredHeight();
		final int size = Math.max(width, height);
		if (width > height) {
			offsetY = width - height;
			offsetX = 0;
		} else {
			offsetY = 0;
			offsetX = height - width;
		}
		setMeasuredDimension(size, size);
	}
}
