/*
 * Shows the view's image clipped to a circle, optionally over a solid circle. Whenever an image is
 * set, init turns the current drawable into a bitmap, wraps it in a shader and recomputes the
 * drawing square. onSizeChanged recomputes that square after layout, and onDraw paints the backing
 * circle first so the image sits on top.
 */
package uk.co.obsania.solacelivetracking.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Customised circular {@link ImageView} that displays an image in a
 * circle, optionally drawing a filled circle behind it
 */
public class CircleShadowImageView extends ImageView {

    /**
     * Width and height in pixels of the bitmap made for a ColorDrawable, which has no intrinsic
     * size; a single colour needs no more.
     */
    private static final int COLORDRAWABLE_DIMENSION = 2;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    // image to render
    private Bitmap mBitmap;
    /**
     * Null when there is no drawable or it could not be turned into a bitmap; onDraw then draws
     * nothing.
     */
    private BitmapShader mBitmapShader;

    // paints used to render image and border
    private Paint mBitmapPaint;
    private Paint mCirclePaint;

    // bounding rect
    private RectF rectF;

    // Colour of the circle drawn behind the bitmap
    private int mCircleColor = Color.TRANSPARENT;
    // The colour of the circles shadow
    private int mShadowColor = Color.BLACK;


    public CircleShadowImageView(Context context) {
        super(context);

        rectF = new RectF();

        mBitmapPaint = new Paint();
        mCirclePaint = new Paint();

        init();
    }


    public CircleShadowImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public CircleShadowImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        rectF = new RectF();

        mBitmapPaint = new Paint();
        mCirclePaint = new Paint();

        init();
    }

    private void init() {
        mBitmap = getBitmapFromDrawable(getDrawable());
        // CLAMP repeats the bitmap's edge pixels wherever the circle reaches past the bitmap,
        // instead of tiling the image.
        mBitmapShader = mBitmap == null ? null
                : new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        mBitmapPaint.setShader(mBitmapShader);
        mBitmapPaint.setAntiAlias(true);

        mBitmapPaint.setShader(mBitmapShader);

        // Initialize circle Paint
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(mCircleColor);

        // The square is recomputed here as well, because the size is still zero during
        // construction and the view may already be laid out when a later image arrives.
        updateRect();

        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets android:src before this class's paints exist; init()
        // then runs from this class's constructor.
        if (mBitmapPaint != null) {
            init();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        init();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        init();
    }

    private Bitmap getBitmapFromDrawable(Drawable drawable) {

        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(COLORDRAWABLE_DIMENSION,
                        COLORDRAWABLE_DIMENSION, BITMAP_CONFIG);
            } else {
                // A drawable without an intrinsic size reports -1 here, which makes createBitmap
                // throw; the catch below turns that into a null bitmap.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }

        // The rect is square, so half its width is the radius; for a 100-pixel square the circles
        // have radius 50 around its centre.
        float radius = rectF.width() * 0.5f;

        // Draw the circle behind the image if it has a colour
        if (mCircleColor != Color.TRANSPARENT) {
            canvas.drawCircle(rectF.centerX(), rectF.centerY(), radius, mCirclePaint);
        }

        // draw image
        canvas.drawCircle(rectF.centerX(), rectF.centerY(), radius, mBitmapPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A zero-by-zero size leaves the previous square unchanged.
        if (getWidth() == 0 && getHeight() == 0) {
            return;
        }

        updateRect();

        invalidate();
    }

    /**
     * Fits the largest square inside the padded content area and centres it along the longer side.
     * For a 200x120 view with 10 pixels of padding all round, the content is 180x100, so size is
     * 100, left is 10 + 40 = 50 and top is 10 + 0 = 10.
     */
    private void updateRect() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();

        int size = Math.min(width, height);

        float left = getPaddingLeft() + (width - size) / 2.0f;
        float top = getPaddingTop() + (height - size) / 2.0f;

        rectF.left = left;
        rectF.right = left + size;

        rectF.top = top;
        rectF.bottom = top + size;
    }

}
