package uk.co.obsania.solacelivetracking;

/**
 * Attribute arrays for the custom views that read their XML attributes by index. Each array is
 * the matching declare-styleable in res/values/attrs.xml, whose attr order is the index order.
 */
public class StyleableIds {

	// 0 border colour, 1 border width, 2 segment colour, 3 corner radius, 4 selected colour,
	// 5 selected index, 6 text size, 7 titles
	public static final int[] segmentControlAttrs = R.styleable.SegmentControl;

	// 2 fill colour
	public static final int[] textProgressViewAttrs = R.styleable.TextProgressView;

	// 0 bottom, 1 end, 2 left, 3 right, 4 start, 5 top drawable
	public static final int[] drawableCompatButtonAttrs = R.styleable.DrawableCompatButton;
}
