/*
 * An EditText that shows a search icon on the left and, while it holds text, a clear icon on the
 * right; releasing a touch over the clear icon empties the field. It watches its own text changes
 * to swap the compound drawables, and its touch listener expects that swap to have placed the
 * clear icon.
 */
package com.jalverex.android.search;

import app.geofence.AppUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import uk.co.obsania.solacelivetracking.R;

public class SearchView extends EditText implements TextWatcher {

	private Drawable clearIcon;
	private Drawable searchIcon;

	public SearchView(Context context) {
		this(context, null);
	}

	public SearchView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setup(context);
	}

	private void setup(Context context){
		this.addTextChangedListener(this);

		searchIcon = new ScaleDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_search),
		                               Gravity.CENTER, 0.4f, 0.4f);
		clearIcon = new ScaleDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_circle_cross),
		                              Gravity.CENTER, 0.5f, 0.5f);
		// A ScaleDrawable draws nothing at level 0, so both icons need a non-zero level to appear.
		searchIcon.setLevel(1);
		clearIcon.setLevel(1);

		this.setOnTouchListener(new OnTouchListener() {
			final int DRAWABLE_LEFT = 0;
			final int DRAWABLE_TOP = 1;
			final int DRAWABLE_RIGHT = 2;
			final int DRAWABLE_BOTTOM = 3;
			@Override public boolean onTouch(View v, MotionEvent event) {
				// With empty text, touches fall through to normal EditText handling. Non-empty
				// text is the case in which onTextChanged has attached clearIcon on the right.
				if (getText().toString().isEmpty()) return false;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Touch released over the right-hand clear icon
					int left = getRight() - getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width();
					// Event x is relative to this view, so adding getLeft() puts it in the same
					// parent coordinates as getRight(). For example, with left 20, right 320 and a
					// 48-wide icon, the threshold is 272, and a release at x 260 maps to 280 and
					// clears.
					if (event.getX() + getLeft() >= left) {
						setText("");
						v.performClick();
						return true;
					}
				}
				v.performClick();
				return false;
			}
		});
		this.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);
		this.setCompoundDrawablePadding((int)AppUtils.dpToPxScaled(context, 10.0f));
		this.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	// region TextWatcher interface
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(s.toString().isEmpty())
			this.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);
		else this.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, clearIcon, null);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
	// endregion
}
