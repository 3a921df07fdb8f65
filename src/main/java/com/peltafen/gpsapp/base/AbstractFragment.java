/*
 * Base fragment for screens hosted in a BaseActivity. A screen's controller id, title, layout,
 * options menu and next-fragment flag travel in the arguments Bundle built by buildParentArguments
 * and are read back in onCreate. onCreateView inflates the layout, and onActivityCreated runs the
 * subclass hooks in a fixed order and registers the fragment as the activity's back handler.
 * Navigation and dialogs are delegated to the host activity, and most remaining public methods are
 * empty hooks for subclasses to override.
 */
package com.peltafen.gpsapp.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.peltafen.gpsapp.base.dialog.AbstractDialog;
import com.peltafen.gpsapp.protocol.tcp.BAMessage;
import com.peltafen.gpsapp.utils.LogFile;
import com.google.android.gms.maps.GoogleMap;

public abstract class AbstractFragment	extends Fragment	implements OnBackPressedListener{


	protected int mControllerId;

	protected boolean isViewed = false;

	protected int titleId = HIDDEN_MENU_ID;
	private int resourceId;

	private boolean isActivityCreated;

	protected Menu menu;

	private BaseActivity mBaseActivity;

	protected boolean isNextFragment;
	/**
	 * -1 also marks "no title", because setTitle compares titleId against this same value.
	 */
	public static final int HIDDEN_MENU_ID = -1;
	private int menuId = HIDDEN_MENU_ID;
	protected static Bundle buildParentArguments(IControllerPage id, int title, int resource)  {
		return buildParentArguments(id, title, resource, HIDDEN_MENU_ID, false);
	}
	protected static Bundle buildParentArguments(IControllerPage id, int title, int resource, int menuId)  {
		return buildParentArguments(id, title, resource, menuId, false);
	}

	/**
	 * The keys must match those read in onCreate. The shorter overloads default menuId to
	 * HIDDEN_MENU_ID and isNextFragment to false.
	 */
	protected static Bundle buildParentArguments(IControllerPage id, int title, int resource, int menuId, boolean isNextFragment)  {
		Bundle args = new Bundle();
		args.putInt("ControllerId", id.getId());
		args.putInt("title", title);
		args.putInt("resource", resource);
		args.putInt("menuId", menuId);
		args.putBoolean("isNextFragment", isNextFragment);
		return args;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a BaseActivity; any other host throws
		// ClassCastException here.
		mBaseActivity = (BaseActivity) activity;
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mBaseActivity = (BaseActivity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If no arguments were set, getArguments() is null and the first read throws. The
		// exception is only logged, which leaves titleId and menuId at HIDDEN_MENU_ID and
		// resourceId at 0.
		try {
			this.mControllerId = getArguments().getInt("ControllerId");
			this.titleId       = getArguments().getInt("title");
			this.resourceId    = getArguments().getInt("resource");
			this.menuId        = getArguments().getInt("menuId");
			this.isNextFragment= getArguments().getBoolean("isNextFragment");
		} catch (Exception e) {
			LogFile.e("", e);
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// resourceId must name a layout, supplied through buildParentArguments.
		View view = inflater.inflate(resourceId, container, false);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Order seen by subclasses: back listener registered, keyboard hidden, onInit, title,
		// setContent, then isViewed set true before onViewedContent.
		super.onActivityCreated(savedInstanceState);
		isActivityCreated = true;
		mBaseActivity.setOnBackPressedListener(this);
		mBaseActivity.hiddenKeyboardForView();
		// The framework calls onCreateOptionsMenu, which inflates menuId, only when a real menu id
		// was given.
		this.setHasOptionsMenu(menuId != HIDDEN_MENU_ID);
		onInit(getView());

		setTitle();

		setContent(getView());

		getView().setOnTouchListener(new HideKeyboardOnTouch(mBaseActivity));
		// Set before onViewedContent so that hook, and any caller of isViewed, sees the content as
		// shown.
		isViewed = true;
		onViewedContent(getView());
		LogFile.e("Giao diện hiện tại: "+getClass().getSimpleName());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(menuId, menu);
		super.onCreateOptionsMenu(menu, inflater);
		this.menu = menu;
	}

	protected abstract void setContent(View view);

	public void setTitle() {
		if (titleId != HIDDEN_MENU_ID){
			getActivity().setTitle(titleId);

		}
	}


	public int getControllerId() {
		return mControllerId;
	}

	public void onInit(View view) {

	}

	public void onUpdateFilterNavigation(View view) {

	}
	/**
	 * nextFragment and backFragment behave the same: both replace the current fragment through the
	 * activity, and neither adds to a back stack.
	 */
	public void nextFragment(AbstractFragment fragment) {
		mBaseActivity.showFragment(fragment);
	}

	public void backFragment(AbstractFragment fragment) {
		mBaseActivity.showFragment(fragment);
	}

	public BaseActivity getBaseActivity() {
		return mBaseActivity;
	}

	/**
	 * These default hooks are synchronized on the fragment instance. Because synchronized is not
	 * inherited, an override must declare it again to keep the lock.
	 */
	public synchronized <T>void onReceivedMessage(BAMessage baMessage) {

	}

	public boolean isActivityCreated() {
		return isActivityCreated;
	}

	public Menu getMenu() {
		return menu;
	}
	// TODO CAP NHAT LAI SU THAY DOI PAGE
	public synchronized <T>void onUpdateChange(int key, T objects) {

	}
	// TODO CAP NHAT LAI SU THAY DOI PAGE
	public synchronized <T>void onUpdateChange(T objects) {

	}

	public synchronized <T>void onPerformNavigation(int navigation, T objects) {

	}
	public synchronized <T>void onPerformNavigation() {

	}

	public void showActiveDialog(AbstractDialog abstractDialog) {
		mBaseActivity.showDialog(abstractDialog);
	}

	public void dismissActiveDialog() {
		mBaseActivity.dismissDialog();
	}
	public boolean isViewed() {
		return isViewed;
	}
	public void onLocationChanged(Location location) {
		
	}
	public void onMapReady(GoogleMap googleMap) {
		
	}
	public void onMapLoaded() {
		
	}

	public void onViewedContent(View view) {

	}

	public void onBackPressed() {

	}

	public void onChangeNetwork(NetworkInfo.State state) {

	}
}
