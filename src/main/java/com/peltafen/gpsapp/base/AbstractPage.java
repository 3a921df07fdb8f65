/*
 * Base for screens built as plain views rather than fragments. The constructor registers the
 * page's controller with FlowController and inflates its layout. Values for the page are stored in
 * and read back from FlowController under that controller. showPage builds the page through
 * createPage and places the layout in the activity's content panel.
 */
package com.peltafen.gpsapp.base;

import android.view.View;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.exception.FTExceptions;

public abstract class AbstractPage implements OnBackPressedListener {
	
	private IControllerPage mControllerId;
	private BaseActivity main;
	
	protected View mLayout;
	protected String mTitle = "";
	private boolean isVisibleProgressBar = false;
	public AbstractPage(BaseActivity main, IControllerPage controllerId, int resource) {
		this.main = main;
		this.mControllerId = controllerId;
		FlowController.get().setController(controllerId);
		this.mLayout = View.inflate(main, resource, null);
	}
	
	public abstract void setContent();

	/**
	 * Khởi tạo page
	 * pager
	 * @param value
	 */
	public <T>void showPage(T value) {
		setValue(value);
		createPage();
	}
	
	/**
	 * Khởi tạo page
	 * page
	 */
	public void createPage() {
		// After setVisibleProgressBar has refreshed title and header, the next createPage skips
		// them once and then clears the flag.
		if(!isVisibleProgressBar) {
			setTitle();
			
			setHeader();
		}
		
		setBack();
		if(mLayout == null) {
			setContentView();
		}
	
		setContent();
		isVisibleProgressBar = false;
	}

	protected void setContentView() {
		
	}

	/**
	 * Khởi tạo page sau khi đã
	 * instance new page
	 */
	public void showPage() {
		createPage();
		main.addFrameContent(mLayout);
	}
	
	
	public void setBack() {
		main.setOnBackPressedListener(this);
	}

	public <T> void updatePages(T value) {
		 setValue(value);
	}
	
	public View getLayout() {
		return mLayout;
	}

	public String getTitle() {
		return mTitle;
	}
	
	public void reload() {
		if(mLayout != null) {
			mLayout.invalidate();
		}
	}

	public void setTitle() {

	}


	public void setHeader() {

	}
	
	/**
	 * This is an unchecked cast: a wrong type fails with ClassCastException where the result is
	 * assigned.
	 */
	public <T> T getValue() {
		return (T) FlowController.get().getValues(mControllerId);
	}
	
	public <T> T getValue(IControllerPage controllerPage) {
		return (T) FlowController.get().getValues(controllerPage);
	}

	public void setValue(Object objs) {
		FlowController.get().setValues(mControllerId, objs);
	}
	
	/**
	 * Posts to the UI thread, so it may be called from background threads. The same error message
	 * is shown whatever the exception.
	 */
	public void handleException(FTExceptions e) {
		main.runOnUiThread(new Runnable() {
			
			
			public void run() {
				ToastUtils.showToast(main, R.string.error_alert);
			}
		});
	}

	public void setVisibleProgressBar(boolean visibleProgressBar) {
		isVisibleProgressBar = true;
		
		setTitle();
		
		setHeader();
	}
	
}
