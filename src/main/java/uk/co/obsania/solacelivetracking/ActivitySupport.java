/*
 * Shows a four-page swipeable support screen. A ViewPager backed by the inner FragmentPagerAdapter
 * supplies one fragment per page, while a shared header (image, title, description) and a row of
 * indicator dots sit outside the pager. onCreate binds the views, sets up the toolbar and draws
 * the header and dots for page 0. It then registers a page-change listener that redraws both when
 * the user lands on another page. Page positions 0 to 3 must line up across the adapter, the
 * indicator array and the listener's switch.
 */
package uk.co.obsania.solacelivetracking;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class ActivitySupport extends ToolbarActivity {

	private ImageView headerImage;
	private TextView titleText;
	private TextView descriptionText;
	private LinearLayout indicatorArea;
	private ViewPager pager;
	private TextView[] indicators;
	private SupportPagerAdapter pagerAdapter;


	/**
	 * Creates page fragments on demand by position: positions 0 to 3 each map to their own
	 * fragment, and any other position falls back to the page-0 fragment.
	 */
	private class SupportPagerAdapter extends FragmentPagerAdapter {

		public SupportPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			switch(position) {
				case 0:
					return SupportEmailFragment.newInstance(ActivitySupport.this, R.color.black);
				case 1:
					return UserGuideFragment.newInstance(ActivitySupport.this, R.color.black);
				case 2:
					return SupportFragment.newInstance(ActivitySupport.this);
				case 3:
					return ReportIssueFragment.newInstance(ActivitySupport.this, R.color.black);
				default:
					return SupportEmailFragment.newInstance(ActivitySupport.this, R.color.black);
			}
		}

		@Override
		public int getCount() {
			// Must equal the size of the indicator array built in updateIndicators and the cases
			// handled in onPageSelected, since the position the pager reports is used to index
			// that array.
			return 4;
		}
	}

	private void bindViews() {
		headerImage = (ImageView) findViewById(R.id.headerImage);
		titleText = (TextView) findViewById(R.id.titleText);
		descriptionText = (TextView) findViewById(R.id.descriptionText);
		indicatorArea = (LinearLayout) findViewById(R.id.indicatorArea);
		pager = (ViewPager) findViewById(R.id.pageContainer);
	}

	/**
	 * Rebuilds the dot row from scratch on every call. removeAllViews clears the previous dots
	 * first so they don't pile up, then four gray dots are added and the one at position is turned
	 * black. position must be 0 to 3, otherwise indexing the array throws.
	 */
	private void updateIndicators(int position) {
		indicators = new TextView[4];
		indicatorArea.removeAllViews();

		for(int i=0; i < indicators.length; i++) {
			indicators[i] = new TextView(ActivitySupport.this);
			indicators[i].setText(Html.fromHtml("&#8226"));
			indicators[i].setTextSize(35);
			indicators[i].setTextColor(getResources().getColor(R.color.darkGray));
			indicatorArea.addView(indicators[i]);
		}

		if(indicators.length > 0) {
			indicators[position].setTextColor(getResources().getColor(R.color.black));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support);

		bindViews();
		initToolbar();
		if(actionBar != null) {
			actionBar.setTitle(getString(R.string.support));
			actionBar.setDisplayHomeAsUpEnabled(true);
			toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.blueDark));
		}

		// ViewPager does not call onPageSelected for the page it starts on, so page 0's dots and
		// header are drawn here by hand, matching case 0 of the listener below.
		updateIndicators(0);
		pagerAdapter = new SupportPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);

		headerImage.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.support_support));
		titleText.setText(getString(R.string.page1_title));
		descriptionText.setText(getString(R.string.page1_header_desc));

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				updateIndicators(position);

				// Each case sets the header for the page whose fragment getItem returns at the
				// same position, so adding or reordering pages means changing both switches
				// together.
				switch(position) {
					case 0:
						headerImage.setImageDrawable(AppCompatResources.getDrawable(ActivitySupport.this, R.drawable.support_support));
						titleText.setText(getString(R.string.page1_title));
						descriptionText.setText(getString(R.string.page1_header_desc));
						break;
					case 1:
						headerImage.setImageDrawable(AppCompatResources.getDrawable(ActivitySupport.this, R.drawable.support_user_guide));
						titleText.setText(getString(R.string.page2_title));
						descriptionText.setText(getString(R.string.page2_header_desc));
						break;
					case 2:
						headerImage.setImageDrawable(AppCompatResources.getDrawable(ActivitySupport.this, R.drawable.support_webinar));
						titleText.setText(R.string.page3_title);
						descriptionText.setText(R.string.page3_header_desc);
						break;
					case 3:
						headerImage.setImageDrawable(AppCompatResources.getDrawable(ActivitySupport.this, R.drawable.support_report));
						titleText.setText(R.string.page4_title);
						descriptionText.setText(R.string.page4_header_desc);
						break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  }
			
			@Override
			public void onPageScrollStateChanged(int state) {  }
        });
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's up arrow is handled like the Back button instead of navigating to a
			// declared parent activity.
			case android.R.id.home:
                onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
