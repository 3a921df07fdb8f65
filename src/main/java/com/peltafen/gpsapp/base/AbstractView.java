/*
 * Lightweight view holder that inflates a layout in its constructor and builds it through
 * createPage. createPage runs createTitle and then onCreateView before returning the layout.
 */
package com.peltafen.gpsapp.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public abstract class AbstractView {

	protected View mLayout;
	private int mTitle;
	private Activity main;
	private Object tag;
	
	public AbstractView(Activity main, int title, int resource) {
		this.mTitle = title;
		this.main = main;
		this.mLayout = View.inflate(main, resource, null);
	}

	/**
	 * Khởi tạo page
	 * pager
	 */
	public View createPage() {
		createTitle();
		onCreateView();
		return mLayout;
	}
	
	public void createTitle() {
		
	}
	
	public void onCreateView() {
		
	}

	/**
	 * @return the mLayout
	 */
	public View getLayout() {
		return mLayout;
	}

	/**
	 * @return the mTitle
	 */
	public String getTitle() {
		// A title of -1 means no title and yields an empty string instead of a resource lookup.
		if(mTitle == -1) {
			return "";
		}
		return main.getResources().getString(mTitle);
	}
	
	public  <T>void reload(T tag) {
		
	}

	/**
	 * @return the tag
	 */
	public  <T> T getTag() {
		return (T) tag;
	}

	/**
	 * @param tag the tag to set
	 */
	public  <T>void setTag(T tag) {
		this.tag = tag;
	}

	public Context getContext() {
		return main;
	}
	
}
