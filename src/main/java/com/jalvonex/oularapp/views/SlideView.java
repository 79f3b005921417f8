/*
 * Builds a paged menu bar by splitting titles into pages of four, each page a horizontal row of
 * TextViews made by one SlideMenuLayout. A ViewPager shows the pages through SlideMenuAdapter. The
 * arrow images step pagerIndex and move the pager. The page change listener stores the shown page
 * in pagerIndex and sets which arrows are visible. Building the menu reports the first title
 * through onMenuChange at once, before the pager is attached.
 */
package com.jalvonex.oularapp.views;

import android.app.Activity;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.oularapp.app_10024.R;

import java.util.ArrayList;

/**
 * Paged menu bar showing up to four titles per page; selections are reported
 * through {@link mSlideView#onMenuChange(String)}.
 */
public class SlideView {
	/**
	 * Current page, shared by the arrow listeners and the page change listener.
	 */
	private int pagerIndex = 0;
	private ArrayList<View> menuViews = null;
	private ViewPager viewPager = null;
	private ImageView imagePrevious = null;
	private ImageView imageNext = null;
	private ArrayList<String> titles;

	private Activity activity;
	public interface mSlideView {
		public abstract void onMenuChange(String menuTag);
	}

	private mSlideView slideView = null;

	public SlideView(Activity act,ArrayList<String> list, mSlideView slideView) {
		this.activity =act;
		// Keeps the caller's list itself; the paging loop below removes the titles of full pages
		// from it.
		this.titles = list;
		this.slideView = slideView;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		
		this.menuViews = new ArrayList<View>();

		// One layout builds every page, so its tab list and counter span all pages. Its
		// constructor reads titles.get(0), so titles must be non-empty.
		SlideMenuLayout menu = new SlideMenuLayout(activity);
		// Example: 10 titles give fullPages 2; two pages of four are cut from the front, and the 2
		// left form a third page. With exactly 8, the list ends empty and no extra page is added.
		if(titles.size()>4){
			int fullPages = titles.size()/4;
			for (int i = 0; i < fullPages; i++) {
				ArrayList<String> title = new ArrayList<String>();
				for (int j = 0; j < 4; j++) {
					title.add(titles.get(0));
					titles.remove(0);
				}
				menuViews.add(menu.getSlideMenuLinerLayout(title, screenWidth));
			}
			if (titles.size() != 0)
				menuViews.add(menu.getSlideMenuLinerLayout(titles, screenWidth));			
		}else{
			menuViews.add(menu.getSlideMenuLinerLayout(titles, screenWidth));
		}
		imagePrevious = (ImageView) activity.findViewById(R.id.ivPreviousButton);
		imageNext = (ImageView) activity.findViewById(R.id.ivNextButton);
		
		imagePrevious.setOnClickListener(new ImagePreviousOnclickListener());
		imageNext.setOnClickListener(new ImageNextOnclickListener());
		
		// The next arrow is shown only when there is more than one page.
		if (menuViews.size() > 1)
			imageNext.setVisibility(View.VISIBLE);
		
		viewPager = (ViewPager) activity.findViewById(R.id.slideMenu);
		
		viewPager.setAdapter(new SlideMenuAdapter());
		viewPager.setOnPageChangeListener(new SlideMenuChangeListener());
	}

	/**
	 * Pages are prebuilt views kept in menuViews; instantiateItem returns the view itself as the
	 * key, so isViewFromObject compares identity.
	 */
	class SlideMenuAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return menuViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(menuViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(menuViews.get(position));
			return menuViews.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, and restoreState ignores its input.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

	}

	class SlideMenuLayout {

		/**
		 * Tabs from every page, used to clear the highlight of all but the clicked one.
		 */
		private ArrayList<TextView> menuList = null;
		private TextView textView = null;
		private Activity activity = null;
		/**
		 * Counts tabs built across all pages, so only the very first tab starts highlighted.
		 */
		int count =0;
		public SlideMenuLayout(Activity a) {
			this.activity = a;			
			menuList = new ArrayList<TextView>();
			slideMenuOnChange(titles.get(0));
		}

		View.OnClickListener SlideMenuOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The tag holds the full title even when the shown text is cut.
				String menuTag = v.getTag().toString();
				if (v.isClickable()) {
					textView = (TextView) v;
					textView.setBackgroundResource(R.drawable.slidebar);
					for (int i = 0; i < menuList.size(); i++) {
						// Clearing compares titles, so another tab with the same title as the
						// clicked one keeps its background.
						if (!menuTag.equals(menuList.get(i).getTag()))
							//菜单栏菜单点击背景	
							menuList.get(i).setBackgroundDrawable(null);
					}

					slideMenuOnChange(menuTag);
				}
			}
		};

		public View getSlideMenuLinerLayout(ArrayList<String> menuTextViews,
				int layoutWidth) {

			LinearLayout menuLinerLayout = new LinearLayout(activity);
			LinearLayout.LayoutParams menuLinerLayoutParames = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			menuLinerLayoutParames.weight = 1.0f;
			menuLinerLayoutParames.gravity = Gravity.CENTER;
			menuLinerLayout.setOrientation(LinearLayout.HORIZONTAL);

			for (int i = 0; i < menuTextViews.size(); i++) {

				TextView tvMenu = new TextView(activity);

				tvMenu.setTag(menuTextViews.get(i));
				
				tvMenu.setLayoutParams(new ViewGroup.LayoutParams((layoutWidth/4),36));		
				tvMenu.setPadding(20, 5, 20, 5);
				
				// titles longer than four characters are truncated
				if (menuTextViews.get(i).length() > 4) {
					tvMenu.setText(menuTextViews.get(i).substring(0, 4));
				} else {
					tvMenu.setText(menuTextViews.get(i));
				}

				tvMenu.setTextColor(Color.WHITE);
				tvMenu.setGravity(Gravity.CENTER);

				
				tvMenu.setOnClickListener(SlideMenuOnClickListener);
				count++;
				if(count==1)
					tvMenu.setBackgroundResource(R.drawable.slidebar);
				// The tab's final layout params come from this call.
				menuLinerLayout.addView(tvMenu, menuLinerLayoutParames);
				menuList.add(tvMenu);
			}

			return menuLinerLayout;
		}

		/**
		 * 轮换菜单OnClick事件
		 */
		public void slideMenuOnChange(String title) {

			// Called for every click and once from the constructor with the first title.
			slideView.onMenuChange(title);
		}
	}

	class SlideMenuChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int page) {

			// Next shows on every page but the last, and previous on
			// every page but the first. With 3 pages, page 0 shows next only, page 1 shows both,
			// and page 2 shows previous only.
			int lastPage = menuViews.size() - 1;
			// Keeps the arrows stepping from the page reached by swiping.
			pagerIndex = page;
			if (page >= 0 && page < lastPage) {
				imageNext.setVisibility(View.VISIBLE);
			} else {
				imageNext.setVisibility(View.INVISIBLE);
			}

			if (page > 0 && page <= lastPage) {
				imagePrevious.setVisibility(View.VISIBLE);
			} else {
				imagePrevious.setVisibility(View.INVISIBLE);
			}
		}
	}

	class ImageNextOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// onPageSelected then updates arrow visibility for the new page.
			pagerIndex++;
			viewPager.setCurrentItem(pagerIndex);
		}
	}

	class ImagePreviousOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Steps back one page; the page change listener then sets the arrows.
			pagerIndex--;
			viewPager.setCurrentItem(pagerIndex);
		}
	}
}
