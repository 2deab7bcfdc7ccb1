/*
 * Builds one UrlTouchImageView page per URL and keeps the live pages in a list. The pager calls
 * instantiateItem and destroyItem as pages come and go, and each destroyed page is released at
 * once. onDestory releases every page still held when the screen closes.
 */
package com.bribetor.ischool.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bribetor.ischool.touchView.UrlTouchImageView;
import com.bribetor.ischool.whiteBoard.GalleryViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the image viewer: one UrlTouchImageView per URL. The page shown hands its image view to
 * the GalleryViewPager, which asks it on every touch whether a swipe may turn the page.
 */
public class UrlPagerAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<String> urls;
	private String from;
	/**
	 * Holds the pages currently in the container: each is added when it is created and removed
	 * when it is destroyed.
	 */
	private List<UrlTouchImageView> pages = new ArrayList<UrlTouchImageView>();

	public UrlPagerAdapter(Context context, ArrayList<String> urls, String from) {
		super();
		this.context = context;
		this.urls = urls;
		this.from = from;
	}

	@Override
	public int getCount() {
		return urls == null ? 0 : urls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		UrlTouchImageView page = new UrlTouchImageView(context);
		page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		page.setUrl(urls.get(position), from);
		container.addView(page, 0);
		pages.add(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		UrlTouchImageView page = (UrlTouchImageView) object;
		container.removeView(page);
		page.onDestroy();
		pages.remove(page);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// After the base call, the primary page's image view is stored in the pager. The container
		// must therefore be a GalleryViewPager, or the cast fails.
		super.setPrimaryItem(container, position, object);
		((GalleryViewPager) container).mCurrentView = ((UrlTouchImageView) object).getImageView();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are their own keys, because instantiateItem returns the view itself.
		return view == object;
	}

	/** 页面销毁时释放各页的GIF和下载 */
	public void onDestory() {
		for (UrlTouchImageView page : pages) {
			page.onDestroy();
		}
		pages.clear();
	}
}
