/*
 * A row or column of equal-weight TextView segments, built from a titles attribute. The selected
 * segment is marked by swapping two colours: it has selectedColour behind segmentColour text, and
 * the others have the reverse. Clicks on segments come back through onClick to selectIndex, which
 * restyles the old and new segment and notifies registered SegmentListeners. onSizeChanged feeds
 * updatePaths. That fills the bounds onDraw uses to clip to a rounded rectangle and dispatchDraw
 * uses to stroke the border over the children. Title updates restyle segments in place and add or
 * remove views only for the difference in count.
 */
package com.jalverex.android.segmentControl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ui.segment.SegmentListener;

import java.util.ArrayDeque;
import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.R;

public class SegmentControl extends LinearLayout implements View.OnClickListener {

	private int selectedColour = 0xFFFFFFFF;
	private int segmentColour = 0xFF0000FF;
	private int selectedIndex = 0;
	private int textSize = 15;
	private int borderStrokeWidth = 0;
	private int borderColour = 0xFFFFFFFF;
	private int cornerRadius = 20;

	private RectF innerBounds = new RectF();
	private RectF outerBounds = new RectF();
	private Paint borderPaint = new Paint();
	private Path clipPath = new Path();
	private ArrayDeque<SegmentListener> selectionListeners = new ArrayDeque<>();

	private ArrayList<TextView> segments = new ArrayList<>();

	public SegmentControl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SegmentControl(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);

		// Attributes are read before setupSegments because validation and styling use
		// selectedIndex, the colours and textSize. A missing or empty title array throws out of
		// the constructor, and finally still recycles the TypedArray.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentControl);

		try {
			this.selectedColour = a.getColor(R.styleable.SegmentControl_sc4_selectedColour, 0xFFFFFFFF);
			this.segmentColour = a.getColor(R.styleable.SegmentControl_sc2_segmentColour, 0xFF0000FF);
			this.selectedIndex = a.getInteger(R.styleable.SegmentControl_sc5_selectedIndex, 0);
			this.textSize = a.getInteger(R.styleable.SegmentControl_sc6_textSize, 15);
			this.borderStrokeWidth = a.getDimensionPixelSize(R.styleable.SegmentControl_sc1_borderWidth, 0);
			this.borderColour = a.getColor(R.styleable.SegmentControl_sc0_borderColour, 0xFFFFFFFF);
			// cornerRadius and textSize are plain integers, not dimensions: textSize is applied as
			// sp and cornerRadius as pixels when drawing.
			this.cornerRadius = a.getInteger(R.styleable.SegmentControl_sc3_cornerRadius, 20);

			setupSegments(context, a.getTextArray(R.styleable.SegmentControl_sc7_titles));
		}
		finally {
				a.recycle();
			}
	}

	private void addSegment(Context context, CharSequence text, int index){
		TextView segment = new TextView(context);
		styleSegment(segment, text, index);
		segment.setLayoutParams(getSegmentLayoutParams());
		segment.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
		segment.setGravity(Gravity.CENTER);
		segment.setOnClickListener(this);

		segments.add(segment);
		addView(segment);
	}

	private void validateTitles(CharSequence[] titles, int segment){
		if(titles == null) throw new IllegalArgumentException(
				"Must provide string array for " + SegmentControl.class.getSimpleName() + " titles");
		if(titles.length < 1) throw new IllegalArgumentException("Require at least one title");
		// The index must lie in 0..length-1: with three titles, 3 or -1 is rejected.
		if(segment < 0 || segment > titles.length - 1) throw new IllegalArgumentException(
				"Selected index was invalid. got " + segment + ", require 0-" + (titles.length - 1));
	}

	private void setupSegments(Context context, CharSequence[] titles){
		validateTitles(titles, this.selectedIndex);

		// A LinearLayout skips onDraw by default; turning that off lets onDraw install the rounded
		// clip.
		this.setWillNotDraw(false);
		this.setGravity(Gravity.CENTER);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderColour);
		borderPaint.setStrokeWidth(borderStrokeWidth);

		addSegments(context, titles);
	}

	private LinearLayout.LayoutParams getSegmentLayoutParams(){
		// Zero length along the orientation with weight 1 gives every segment an equal share of
		// the control.
		if(getOrientation() == LinearLayout.VERTICAL)
			return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
		else if(getOrientation() == LinearLayout.HORIZONTAL)
			return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		else throw new UnsupportedOperationException("Unsupported orientation");
	}

	private void styleSegment(TextView segment, CharSequence title, int index){
		boolean selected = index == this.selectedIndex;

		segment.setText(title);
		if(selected) styleSelected(segment);
		else styleUnselected(segment);
	}

	private void addSegments(Context context, CharSequence[] titles){
		for (int i = 0; i < titles.length; i++) {
			addSegment(context, titles[i], i);
		}
	}

	private void updatePaths(int w, int h){
		float left = (float) getPaddingLeft(),
				top = (float) getPaddingTop(),
				right = (float) w - getPaddingRight(),
				bottom = (float) h - getPaddingBottom();

		this.outerBounds.left = left;
		this.outerBounds.top = top;
		this.outerBounds.right = right;
		this.outerBounds.bottom = bottom;

		// Inset by half the stroke so the border is drawn fully inside the view
		float indent = borderStrokeWidth * 0.5f;
		this.innerBounds.left = left + indent;
		this.innerBounds.top = top + indent;
		this.innerBounds.right = right - indent;
		this.innerBounds.bottom = bottom - indent;

		clipPath.reset();
		// The clip follows the outer edge, so its radius is the border radius plus the half-stroke
		// inset. With a 200x60 view, no padding, stroke 4 and radius 20: outer 0,0,200,60, inner
		// 2,2,198,58, clip radius 22.
		clipPath.addRoundRect(outerBounds, cornerRadius + indent, cornerRadius + indent, Path.Direction.CW);
	}

	public void addSelectionListener(SegmentListener listener){
		selectionListeners.add(listener);
	}

	public void styleSelected(TextView segment){
		segment.setBackgroundColor(this.selectedColour);
		segment.setTextColor(segmentColour);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The border is stroked after the children, so it sits on top of the segment backgrounds.
		super.dispatchDraw(canvas);

		if (borderStrokeWidth > 0)
			canvas.drawRoundRect(innerBounds, cornerRadius, cornerRadius, borderPaint);

	}

	public void styleUnselected(TextView segment){
		segment.setBackgroundColor(this.segmentColour);
		segment.setTextColor(this.selectedColour);
	}

	public void selectIndex(int index, boolean callback){
		// The index is checked against the current segment count. Selecting the current index does
		// nothing and notifies no one. Listeners run in the order they were added, and only when
		// callback is true.
		if(index < 0 || index > segments.size() - 1) throw new IllegalArgumentException(
				"Selected index was invalid. got " + index + ", require 0-" + (segments.size() - 1));
		if(this.selectedIndex != index) {
			int oldIndex = this.selectedIndex;
			this.selectedIndex = index;
			styleUnselected(segments.get(oldIndex));
			styleSelected(segments.get(this.selectedIndex));
			if (callback) for (SegmentListener l : selectionListeners)
				l.onSelectionChanged(this, oldIndex, index);
		}
	}

	public int getBorderColour(){
		return this.borderColour;
	}

	public int getBorderStrokeWidth(){
		return this.borderStrokeWidth;
	}

	public int getCornerRadius(){
		return this.cornerRadius;
	}

	public int getSegmentColour(){
		return this.segmentColour;
	}

	public ArrayList<TextView> getSegments(){
		return this.segments;
	}

	public int getSelectedColour(){
		return this.selectedColour;
	}

	public int getSelectedIndex(){
		return this.selectedIndex;
	}

	public int getTextSize(){
		return this.textSize;
	}

	public void updateSegments(CharSequence[] titles, int selected){
		validateTitles(titles, selected);
		// selectedIndex is set before restyling so styleSegment marks the new selection; no
		// listener is notified here.
		this.selectedIndex = selected;

		if(titles.length == segments.size()){
			for(int i = 0; i < titles.length; i++){
				styleSegment(segments.get(i), titles[i], i);
			}
		}
		else if(titles.length > segments.size()){
			for(int i = 0; i < segments.size(); i++){
				styleSegment(segments.get(i), titles[i], i);
			}
			for(int i = segments.size(); i < titles.length; i++){
				addSegment(getContext(), titles[i], i);
			}
		}
		else{
			for(int i = 0; i < titles.length; i++){
				styleSegment(segments.get(i), titles[i], i);
			}
			// Removes from the end backwards so earlier indices stay valid: going from five
			// segments to three removes index 4, then 3.
			for(int i = segments.size() - 1; i > titles.length - 1; i--){
				removeView(segments.get(i));
				segments.remove(i);
			}
		}
	}

	// region View.OnClickListener interface
	@Override public void onClick(View v) {
		try{
			TextView segment = (TextView) v;
			int index = segments.indexOf(segment);
			// Any clicked view that is not one of the segments, or not a TextView, ends in an
			// IllegalStateException.
			if(index == -1) throw new IllegalStateException("TextView is not a segment");
			selectIndex(index, true);
		}
		catch(ClassCastException e) {
			throw new IllegalStateException(SegmentControl.class.getSimpleName() +
					                                " should only " +
					                                "respond to " +
					                                "segment " +
					                                "click events");
		}
	}
	//endregion

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The clip stays on the canvas for the children and border drawn afterwards in
		// dispatchDraw; a radius of zero or less leaves them unclipped.
		if(cornerRadius > 0) canvas.clipPath(clipPath);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		updatePaths(w, h);
	}

	public void setBorderColour(int colour){
		if(this.borderColour != colour){
			this.borderColour = colour;
			this.borderPaint.setColor(colour);
			invalidate();
		}
	}

	public void setBorderStrokeWidth(int width){
		if(this.borderStrokeWidth != width){
			this.borderStrokeWidth = width;
			this.borderPaint.setStrokeWidth(width);
			// Stroke width changes both the inner bounds and the clip radius, so both are
			// recomputed from the current size.
			updatePaths(getWidth(), getHeight());
			invalidate();
			requestLayout();
		}
	}

	public void setCornerRadius(int radius){
		if(this.cornerRadius != radius){
			this.cornerRadius = radius;
			// Only the clip is rebuilt; innerBounds depends on the stroke alone, and dispatchDraw
			// reads cornerRadius directly.
			this.clipPath.reset();
			clipPath.addRoundRect(outerBounds, cornerRadius + this.borderStrokeWidth * 0.5f, cornerRadius +
					this.borderStrokeWidth * 0.5f, Path.Direction.CW);
			invalidate();
		}
	}

	@Override
	public void setOrientation(int orientation){
		if(getOrientation() != orientation) {
			super.setOrientation(orientation);
			// segments is still null while the parent constructor runs.
			if (segments == null) return;
			for (TextView segment : segments)
				segment.setLayoutParams(getSegmentLayoutParams());
			if (segments.size() > 0) requestLayout();
		}
	}

	public void setSegmentColour(int colour){
		if(this.segmentColour != colour){
			this.segmentColour = colour;
			for(int i = 0; i < segments.size(); i++){
				TextView segment = segments.get(i);
				// The selected segment uses segmentColour for its text and the rest use it for
				// their background, so only that property changes per segment.
				if(i == selectedIndex) segment.setTextColor(colour);
				else segment.setBackgroundColor(colour);
			}
		}
	}

	public void setSelectedColour(int colour){
		if(this.selectedColour != colour){
			this.selectedColour = colour;
			for(int i = 0; i < segments.size(); i++){
				TextView segment = segments.get(i);
				// selectedColour is the selected segment's background and the others' text colour.
				if(i == selectedIndex) segment.setBackgroundColor(colour);
				else segment.setTextColor(colour);
			}
		}
	}

	public void setSelectedIndex(int index){
		// Unlike selectIndex(index, false), this notifies listeners when the index changes.
		selectIndex(index, true);
	}

	public void setTextSize(int textSize){
		if(this.textSize != textSize){
			this.textSize = textSize;
			for(TextView segment : segments){
				segment.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			}
		}
	}

	public void setTitles(String[] titles){
		// Keeps the current selection, so a title array no longer than selectedIndex is rejected
		// by validateTitles: with index 2, two titles throw.
		updateSegments(titles, this.selectedIndex);
	}
}
