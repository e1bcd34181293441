/*
 * Shows a swipeable set of images with a title, a description and a row of indicator dots marking
 * the current page. newInstance stores the drawables and texts in fields. onCreateView binds the
 * views and builds an ImagePagerAdapter that wraps each drawable in one ImageView, and a
 * page-change listener redraws the dots on every selection.
 */
package uk.co.obsania.solacelivetracking;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class ImageSlideFragment extends Fragment {

    /**
     * Defaults to empty so onCreateView works when setImages is never called; setImages replaces
     * it with the caller's list reference.
     */
    private ArrayList<Drawable> images = new ArrayList<>();

    private String title;

    private String description;

    private TextView[] indicatorDots;

    private ViewPager viewPager;

    private TextView titleTextView;

    private TextView descriptionTextView;

    private LinearLayout indicatorArea;

    private void initViews(View view) {

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        indicatorArea = (LinearLayout) view.findViewById(R.id.indicatorArea);
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
    }

    /**
     * Rebuilds every dot on each call rather than recolouring: one TextView per image, all dark
     * gray, then the one at position turns black. With three images and position 1, the area holds
     * three dots and the middle one is black. With no images, no dot is drawn or highlighted.
     */
    private void updateIndicators(Context context, int position) {

        indicatorDots = new TextView[images.size()];

        indicatorArea.removeAllViews();

        for (int i = 0; i < indicatorDots.length; i++) {
            indicatorDots[i] = new TextView(context);
            indicatorDots[i].setText(Html.fromHtml("&#8226"));
            indicatorDots[i].setTextSize(35);
            indicatorDots[i].setTextColor(getResources().getColor(R.color.darkGray));
            indicatorArea.addView(indicatorDots[i]);
        }

        if (indicatorDots.length > 0) {
            indicatorDots[position].setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * The values are kept in fields, not in an arguments bundle.
     */
    public static ImageSlideFragment newInstance(ArrayList<Drawable> images, String title, String description) {
        ImageSlideFragment fragment = new ImageSlideFragment();
        fragment.setImages(images);
        fragment.setTitle(title);
        fragment.setDescription(description);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_about, container, false);
        initViews(view);

        updateIndicators(getContext(), 0);
        titleTextView.setText(title);

        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(getContext(), images);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicators(getContext(), position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setAdapter(imagePagerAdapter);
        // With the limit equal to the image count, ViewPager keeps every page attached instead of
        // destroying the distant ones.
        viewPager.setOffscreenPageLimit(images.size());
        descriptionTextView.setText(description);

        return view;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImages(ArrayList<Drawable> images) {
        this.images = images;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Creates every ImageView up front and returns the same view for a position each time.
     * destroyItem only detaches it, so instantiateItem can add it back later.
     */
    private static class ImagePagerAdapter extends PagerAdapter {

        private final ArrayList<ImageView> imageViews = new ArrayList<>();

        public ImagePagerAdapter(Context context, ArrayList<Drawable> imageDrawables) {
            for (Drawable d : imageDrawables) {
                ImageView v = new ImageView(context);
                v.setImageDrawable(d);
                imageViews.add(v);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView itemView = imageViews.get(position);
            container.addView(itemView);
            return itemView;
        }

        /**
         * The object returned by instantiateItem is the view itself, so an identity comparison is
         * enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (ImageView) object;
        }
    }
}
