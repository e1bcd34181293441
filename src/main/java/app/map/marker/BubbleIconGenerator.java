/*
 * Renders a text bubble view into a Bitmap for use as a map marker icon. The constructor inflates
 * a layout whose first child is a RotationLayout holding a text view, then applies style 1: a
 * white bubble with dark text. The style, background, content view and text appearance calls
 * change that view tree in place. makeIcon then measures, lays out and draws the tree at its
 * natural size, so a change only shows in bitmaps made after it. makeIconWithText sets the text
 * first and then draws.
 */
package app.map.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.maps.android.R;
import com.google.maps.android.ui.RotationLayout;

public class BubbleIconGenerator {

    private final Context context;
    private ViewGroup container;
    private RotationLayout rotationLayout;
    private View contentView;
    private TextView textView;
    private TintedBubbleDrawable bubble;
    private int rotation;

    private float anchorU = 0.5f;
    private float anchorV = 1f;
    
    public BubbleIconGenerator(Context context) {
        this.context = context;

        bubble = new TintedBubbleDrawable(context);

        container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.amu_text_bubble, null);
        rotationLayout = (RotationLayout) container.getChildAt(0);
        contentView = textView = rotationLayout.findViewById(R.id.amu_text);
        applyStyle(1);
    }

    /**
     * Styles 3 to 7 map to fixed opaque ARGB colours. Any other style, including 1 and 2, falls
     * back to white.
     */
    private static int colorForStyle(int style) {
        switch (style) {
            case 3:
                return 0xffcc0000;
            case 4:
                return 0xff0099cc;
            case 5:
                return 0xff669900;
            case 6:
                return 0xff9933cc;
            case 7:
                return 0xffff8800;
        }
        return Color.WHITE;
    }

    /**
     * The coloured bubbles of styles 3 to 7 get the light text appearance. Every other style,
     * which colorForStyle draws white, gets dark text.
     */
    private static int textStyleForStyle(int style) {
        switch (style) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return R.style.amu_Bubble_TextAppearance_Light;
        }
        return R.style.amu_Bubble_TextAppearance_Dark;
    }

    public Bitmap makeIcon() {
        // An UNSPECIFIED spec of size 0 lets the container take its wrap size in both directions.
        // The same spec serves for width and height.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        container.measure(width, width);

        int measuredWidth = container.getMeasuredWidth();
        int measuredHeight = container.getMeasuredHeight();

        container.layout(0, 0, measuredWidth, measuredHeight);
        int r = rotation;
        int width2;
        int height;
        // A quarter turn (1 or 3) swaps the bitmap's sides. For example, a 120x40 bubble gives a
        // 40x120 bitmap.
        if (r == 1 || r == 3) {
            width2 = container.getMeasuredHeight();
            height = container.getMeasuredWidth();
        } else {
        	width2 = measuredWidth;
            height = measuredHeight;
        }
        Bitmap bitmap = Bitmap.createBitmap(width2, height, Bitmap.Config.ARGB_8888);
        // Clearing to transparent keeps the area outside the bubble shape see-through.
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);
        float f = 0f;
        switch (rotation) {
            case 0:
                break;
            case 1:
                // Translating by the bitmap width before rotating 90 degrees brings the turned
                // drawing back inside the bitmap. Case 3 does the same with the height and 270
                // degrees, and case 2 turns about the centre.
                canvas.translate(width2, 0);
                f = 90.0f;
                canvas.rotate(f);
                break;
            case 2:
                canvas.rotate((float) 180.0, width2 / 2, height / 2);
                break;
            case 3:
                canvas.translate(0, height);
                f = (float) 270.0;
                canvas.rotate(f);
                break;
        }
        container.draw(canvas);
        return bitmap;
    }

    public Bitmap makeIconWithText(CharSequence charSequence) {
        // textView is null when the content view has no TextView with the amu_text id. The text is
        // then dropped and the icon is drawn as it is.
        if (textView != null) {
            textView.setText(charSequence);
        }
        return makeIcon();
    }

    /**
     * The background's own padding becomes the container's padding, which keeps the content inside
     * the bubble edges. A null background resets the padding to zero.
     */
    public void setBackground(Drawable background) {
        container.setBackgroundDrawable(background);
        if (background != null) {
            Rect rect = new Rect();
            background.getPadding(rect);
            container.setPadding(rect.left, rect.top, rect.right, rect.bottom);
        } else {
        	container.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * The argument goes straight to setTintColor, so it is read as an ARGB colour, which is what
     * applyStyle supplies.
     */
    public void setStyle(int style) {
        bubble.setTintColor(style);
        setBackground(bubble);
    }

    /**
     * Replaces the rotation layout's content. textView is looked up again by id, so later text
     * calls reach the new view or do nothing.
     */
    public void setContentView(View view) {
        rotationLayout.removeAllViews();
        rotationLayout.addView(view);
        contentView = view;
        View viewById = rotationLayout.findViewById(R.id.amu_text);
        textView = viewById instanceof TextView ? (TextView) viewById : null;
    }

    public void applyStyle(int style) {
        setStyle(colorForStyle(style));
        setTextAppearance(context, textStyleForStyle(style));
    }

    public void setTextAppearanceRes(int resId) {
        setTextAppearance(context, resId);
    }

    public void setTextAppearance(Context context, int resId) {
        if (textView != null) {
            textView.setTextAppearance(context, resId);
        }
    }

}
