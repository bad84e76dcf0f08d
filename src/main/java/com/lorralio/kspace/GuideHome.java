/*
 * Shows a swipeable six-image guide whose images depend on orientation, with a close button and a
 * toggle button. Orientation picks the adapter: portrait pages use the pressed image set and
 * landscape pages the plain one. The toggle flips guideChecked. Closing or pressing back saves
 * that flag under "checkGuide" in the "account" preferences, then either finishes or calls
 * startStudyPopup, depending on isWidget.
 */
package com.lorralio.kspace;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class GuideHome extends LorralioActivity {

	String TAG = "GuideHome";

	/**
	 * Read from the "isWidjet" extra; when true the toggle button is hidden and leaving the guide
	 * just finishes the activity.
	 */
	boolean isWidget = false;
	private ViewPager guidePager;

	private ImageButton seeButton;
	private ImageButton closeButton;

	/**
	 * Starts true and flips on each tap of seeButton; its value at exit is what gets saved.
	 */
	private boolean guideChecked = true;

	/**
	 * Indexed by pager position; six entries, so positions 0 to 5 from either page count fit.
	 */
	private int[] guideImages = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4, R.drawable.guide_5,
			R.drawable.guide_6

	};

	private int[] guideImagesPressed = { R.drawable.guide_1_p, R.drawable.guide_2_p, R.drawable.guide_3_p, R.drawable.guide_4_p,
			R.drawable.guide_5_p, R.drawable.guide_6_p

	};

	/* 태블릿에서는 마지막 슬라이드를 빼고 보여준다 */
	private final int fullPageCount = 6;
	private final int reducedPageCount = 5;

	SharedPreferences prefs3;

	/**
	 * Holds the pager index while the adapter is swapped on rotation.
	 */
	private int currentPage10 = 0;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A new adapter does not keep the visible page, so the index is taken first and reapplied
		// at the end; an orientation that is neither portrait nor landscape keeps the old adapter.
		currentPage10 = guidePager.getCurrentItem();
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			guidePager.setAdapter(new PortraitGuideAdapter());
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			guidePager.setAdapter(new LandscapeGuideAdapter());
		}
		guidePager.setCurrentItem(currentPage10);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edu_guide);
		awaitingEndResponse = false;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isWidget = bundle.getBoolean("isWidjet");
		}
		guidePager = (ViewPager) findViewById(R.id.vp_guide);
		seeButton = (ImageButton) findViewById(R.id.ibGuideSee);
		closeButton = (ImageButton) findViewById(R.id.ibGuideClose);
		seeButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 세로모드
			guidePager.setAdapter(new PortraitGuideAdapter());
		} else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 가로모드
			guidePager.setAdapter(new LandscapeGuideAdapter());
		}
		if (isWidget)
			seeButton.setVisibility(View.GONE);
	}

	/**
	 * Picks the background from the current value before flipping it: from the default true, the
	 * first tap shows guide_closecheck1_btn and leaves false to be saved.
	 */
	private void showNetworkErrorDialog() {
		if (guideChecked)
			seeButton.setBackgroundResource(R.drawable.guide_closecheck1_btn);
		else
			seeButton.setBackgroundResource(R.drawable.guide_closecheck2_btn);

		guideChecked = !guideChecked;

	}

	private void finishGuide() {
		prefs3 = getSharedPreferences("account", MODE_PRIVATE);
		SharedPreferences.Editor editor3 = prefs3.edit();
		editor3.putBoolean("checkGuide", guideChecked);
		// commit writes synchronously, so the flag is stored before the activity moves on.
		editor3.commit();
		if (isWidget)
			finish();
		else {
			startStudyPopup();
		}
	}

	@Override
	public void onBackPressed() {
		// Back takes the same exit path as the close button, so the flag is saved either way.
		finishGuide();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ibGuideClose:
			finishGuide();
			break;
		case R.id.ibGuideSee:
			showNetworkErrorDialog();
			break;
		}
	}

	private class PortraitGuideAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(container.getContext(), R.layout.edu_guide_item, null);
			view.setBackgroundResource(guideImagesPressed[position]);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// On a tablet this gives 5, so position never reaches index 5 of either image array.
			return isTablet() ? reducedPageCount : fullPageCount;
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			// Each page's key object is its own inflated view.
			return v == obj;
		}
	}

	private class LandscapeGuideAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(container.getContext(), R.layout.edu_guide_item, null);
			view.setBackgroundResource(guideImages[position]);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return isTablet() ? reducedPageCount : fullPageCount;
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v == obj;
		}
	}
}
