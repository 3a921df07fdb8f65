/*
 * Shows the user's vehicles as clustered markers on a shared map, with a footer for one selected
 * vehicle and a banner for the latest alert. onInit must run before setContent: it loads the user,
 * the map and the lock-filtered vehicle list that every later step reads. Live server messages
 * update the selected vehicle and append alerts, while the right-hand filter drawer calls
 * onUpdateChange and onUpdateFilterNavigation to re-cluster a subset and refresh its counts.
 * Selecting a vehicle moves it out of the cluster set and draws it on its own; closing the footer
 * puts it back.
 */
package com.peltafen.gpsapp.gpslibs.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.animation.GeneralAnimationUtils;
import com.peltafen.gpsapp.base.AbstractFragment;
import com.peltafen.gpsapp.base.ControllerId;
import com.peltafen.gpsapp.base.ToastUtils;
import com.peltafen.gpsapp.base.cluster.Cluster;
import com.peltafen.gpsapp.base.cluster.ClusterManager;
import com.peltafen.gpsapp.base.dialog.DialogWaitRequest;
import com.peltafen.gpsapp.base.dialog.SimpleDialog;
import com.peltafen.gpsapp.base.map.DoubleMarker;
import com.peltafen.gpsapp.base.map.MapManager;
import com.peltafen.gpsapp.base.menu.NavigationFilterAdapter;
import com.peltafen.gpsapp.config.Configuration;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.alert.AlertFragment;
import com.peltafen.gpsapp.gpslibs.home.detail.VehicleDetailFragment;
import com.peltafen.gpsapp.gpslibs.home.route.RouteHistoryFragment;
import com.peltafen.gpsapp.gpslibs.home.search.VehicleListFragment;
import com.peltafen.gpsapp.model.LockedVehicle;
import com.peltafen.gpsapp.model.Permission;
import com.peltafen.gpsapp.model.VehicleOnline;
import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.vehicle.GetAddressVehicleHandler;
import com.peltafen.gpsapp.protocol.http.vehicle.GetVehicleFeeDetailHandler;
import com.peltafen.gpsapp.protocol.http.vehicle.GetVehicleOnlineDetailHandler;
import com.peltafen.gpsapp.protocol.tcp.BAMessage;
import com.peltafen.gpsapp.protocol.tcp.BAMessageType;
import com.peltafen.gpsapp.protocol.tcp.recv.AlertMessage;
import com.peltafen.gpsapp.sql.bo.AlertHistory;
import com.peltafen.gpsapp.sql.bo.GetLogin;
import com.peltafen.gpsapp.sql.dao.AlertHistoryDAO;
import com.peltafen.gpsapp.utils.annotation.MethodMask;
import com.peltafen.gpsapp.utils.annotation.MethodMaskMessage;
import com.peltafen.gpsapp.widget.button.ButtonIconTextVertical;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Map tracking screen; it is its own listener for its buttons and for taps on clusters and single
 * cluster items.
 */
public class TrackingFragment extends AbstractFragment implements
		View.OnClickListener,
		ClusterManager.OnClusterClickListener<VehicleOnline>,
		ClusterManager.OnClusterItemClickListener<VehicleOnline> {

	private MainActivity main;
	private ClusterManager<VehicleOnline> mClusterManager;
	private MapManager mMap;
	private ImageView satelliteBtn;
	private LinearLayout alertLayout;
	private AlertShortLayout alertShortLayout;
	private FooterInfoCarLayout carInfoLayout;
	/**
	 * The vehicle shown in the footer; a freshly constructed VehicleOnline stands for no
	 * selection, and mUser.vehicleActice is kept in step with it.
	 */
	private VehicleOnline mCarActive;
	private GetLogin mUser;
	private AlertHistoryDAO alertHistoryDAO;
	/**
	 * Vehicles left after dropping those with a matching locked entry; every cluster and filter is
	 * built from this list.
	 */
	private List<VehicleOnline> mVehicleList;
	/**
	 * Unread alerts loaded in setContent plus one for each alert message received since, shown on
	 * the alert banner.
	 */
	private int countAlert;
	private RelativeLayout layoutVehicleInfo;

	/**
	 * Positions of the filter drawer entries; the same values arrive as messageId in
	 * onUpdateChange and index the adapter items in onUpdateFilterNavigation.
	 */
	private static final int MENU_FILTER_ALL = 0;
	private static final int MENU_TURN_OFF = 1;
	private static final int MENU_TURN_ON = 2;
	private static final int AIR_CONDITOONER_OFF = 3;
	private static final int AIR_CONDITOONER_ON = 4;
	private static final int CAR_MOVE = 5;
	private static final int CAR_STOP = 6;
	private static final int CAR_LOST_GPS = 7;

	/**
	 * Packs the controller id, title, layout and filter menu into the arguments that the base
	 * fragment reads.
	 */
	@MethodMask("newInstance") public static TrackingFragment newInstance() {
		TrackingFragment fragment = new TrackingFragment();
		fragment.setArguments(buildParentArguments(ControllerId.TRACKING_FRAGMENT,
				R.string.tracking_fragment_title, R.layout.tracking_layout,
				R.menu.filter));
		return fragment;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override public void onInit(View v) {
		main = (MainActivity) getActivity();
		main.setMenuHeader();
		mUser = main.getLoginUser();
		mMap = main.getMapManager();
		// Without a map instance the app is restarted and every other field stays unset, so
		// setContent returns at once in that case.
		if (mMap.googleMap == null) {
			main.onRestartApp();
			return;
		}
		mClusterManager = new ClusterManager<>(main, mMap);
		mVehicleList = new ArrayList<>();
		fillterVehicleList(mUser.vehiclesMaps);
		alertHistoryDAO = new AlertHistoryDAO(main);
		// Starts with an empty selection and keeps the user's previously active vehicle only when
		// it has a real id, so reopening the screen restores the footer.
		mCarActive = new VehicleOnline();
		if (mUser != null && mUser.vehicleActice != null
				&& mUser.vehicleActice.vehicleId != -1) {
			mCarActive = mUser.vehicleActice;
		}
	}

	@Override public void setContent(View v) {
		// Guard matching onInit: when the map was missing, none of the fields below were set.
		if (mMap.googleMap == null) {
			return;
		}
		alertShortLayout = new AlertShortLayout(main);
		alertLayout = (LinearLayout) v.findViewById(R.id.alert_message_layout);
		alertLayout.setOnClickListener(this);
		alertLayout.addView(alertShortLayout);
		ArrayList<AlertHistory> alertList =
				alertHistoryDAO.getAlertListNotRead(mUser.userName);
		// The DAO list is read with its last element taken as the newest unread alert; with none,
		// the banner is hidden and the map drops its top padding.
		countAlert = alertList.size();
		if (countAlert > 0) {
			showAlertContent(alertList.get(countAlert - 1));
		} else {
			alertLayout.setVisibility(View.GONE);
			mMap.setNonePaddingMap();
		}

		layoutVehicleInfo = (RelativeLayout) v.findViewById(R.id.footer_vehicle_layout);
		layoutVehicleInfo.setVisibility(View.GONE);
		LinearLayout carinfoLayout = (LinearLayout) v.findViewById(R.id.tracking_carinfo_layout);
		carInfoLayout = new FooterInfoCarLayout(main);
		carinfoLayout.addView(carInfoLayout);

		ImageView btn_location = (ImageView) v.findViewById(R.id.tracking_location_btn);
		btn_location.setOnClickListener(this);
		ImageView btn_find = (ImageView) v.findViewById(R.id.tracking_search_btn);
		btn_find.setOnClickListener(this);
		satelliteBtn = (ImageView) v.findViewById(R.id.tracking_satellite_btn);
		satelliteBtn.setOnClickListener(this);
		// Map type and button tint follow the stored satellite setting, so the screen opens in the
		// mode last chosen with the satellite button.
		if (Configuration.isConfigMapSatellite()) {
			mMap.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			satelliteBtn.setColorFilter(ContextCompat.getColor(main, R.color.main_bg));
		} else {
			mMap.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			satelliteBtn.setColorFilter(ContextCompat.getColor(main, R.color.gray_main));
		}

		ButtonIconTextVertical btnHistory =
				(ButtonIconTextVertical) v.findViewById(R.id.btn_view_tracking);
		btnHistory.setOnClickListener(this);

		// The route history button is shown only with permission 6
		boolean isPermission = false;
		for (Permission p : mUser.permissionsList) {
			if (p.permissionID == 6) {
				isPermission = true;
			}
		}
		if (isPermission) {
			btnHistory.setVisibility(View.VISIBLE);
		} else {
			btnHistory.setVisibility(View.GONE);
		}

		ButtonIconTextVertical btnDetail =
				(ButtonIconTextVertical) v.findViewById(R.id.btn_vehicle_detail);
		btnDetail.setOnClickListener(this);

		// Clears everything drawn before, then either restores the footer for the remembered
		// vehicle or clusters the whole list and fits the camera to it.
		mMap.googleMap.clear();
		if (mCarActive.vehicleId != -1) {
			// Looks the vehicle up by id so the footer gets the list's own instance, which
			// showVehicleFooter later removes from a copy of the list; if no id matches, neither
			// footer nor clusters are drawn.
			for (VehicleOnline v1 : mVehicleList) {
				if (v1.vehicleId == mCarActive.vehicleId) {
					showVehicleFooter(v1);
					break;
				}
			}
		} else {
			setUpClusterer(mVehicleList, true);
		}
		// The cluster manager handles both camera-idle and marker-tap events, re-clustering when
		// the camera settles and routing taps back to onClusterClick and onClusterItemClick.
		mMap.googleMap.setOnCameraIdleListener(mClusterManager);
		mMap.googleMap.setOnMarkerClickListener(mClusterManager);
		mClusterManager.setOnClusterClickListener(this);
		mClusterManager.setOnClusterItemClickListener(this);

		main.setCheckedItemNavigationFilter(MENU_FILTER_ALL);
		main.setCheckedItemNavigation(MainActivity.MENU_TRACKING);
	}

	/**
	 * Opens the store app page for the package through a market URI, falling back to the web store
	 * page when no installed app can handle that URI.
	 */
	public void showAppCHPlay(String appPackageName) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("market://details?id=" + appPackageName));
			main.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			main.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}

	/**
	 * A vehicle is dropped when any lock entry whose plate matches it ignoring case has LOCK
	 * status; with no lock entries the incoming list itself becomes mVehicleList instead of a
	 * copy.
	 */
	private void fillterVehicleList(List<VehicleOnline> models) {
		if (mUser.vehicleLockMaps.size() <= 0) {
			mVehicleList = models;
		} else {
			for (VehicleOnline v : models) {
				boolean isAdd = true;
				for (LockedVehicle lock : mUser.vehicleLockMaps) {
					if (lock.lockVehiclePlate.equalsIgnoreCase(v.plate)) {
						if (lock.lockStatus == LockedVehicle.LockStatus.LOCK.ordinal()) {
							isAdd = false;
						}
					}
				}
				if (isAdd) {
					// Adds to the empty list created in onInit, so that list must exist before
					// this method runs.
					mVehicleList.add(v);
				}
			}
		}
	}

	private void showAlertContent(AlertHistory alert) {
		if (alertLayout.getVisibility() != View.VISIBLE) {
			alertLayout.setVisibility(View.VISIBLE);
		}
		// The banner shows one alert together with the running total in countAlert.
		alertShortLayout.updateAlertToView(alert, countAlert);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		if (i == R.id.menu_filter) {
			main.openMenuRight();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only alert and vehicle-online messages are handled; other message types are ignored.
	 */
	@Override public void onReceivedMessage(BAMessage baMessage) {
		switch ((BAMessageType) baMessage.messageType) {
			case ALERT_MESSAGE:
				doAlertMessage(baMessage);
				break;
			case VEHICLE_ONLINE:
				doVehicleOnlineMessage(baMessage);
				break;
		}
	}

	@MethodMaskMessage(index = BAMessageType.ALERT_MESSAGE)
	public void doAlertMessage(BAMessage baMessage) {
		AlertMessage msg = (AlertMessage) baMessage.receivedData;
		AlertHistory alert = new AlertHistory();
		alert.onUpdateAlert(msg, mUser.userName);
		countAlert++;
		showAlertContent(alert);
		alertHistoryDAO.insertAlertHistory(alert);
	}

	@MethodMaskMessage(index = BAMessageType.VEHICLE_ONLINE)
	public void doVehicleOnlineMessage(BAMessage baMessage) {
		VehicleOnline message = (VehicleOnline) baMessage.receivedData;
		// Only a message whose plate equals the selected vehicle's plate, compared
		// case-sensitively, updates the footer, address, camera and footer marker; every message
		// still animates its own marker below.
		if (mCarActive.vehicleId != -1 && message.plate.equals(mCarActive.plate)) {
			mCarActive = VehicleOnline.updateVehicle(mCarActive, message);
			carInfoLayout.updateCarinfoToView(mCarActive);
			requestVehicleAddress(mCarActive.currentLocation);
			mMap.setPaddingWithFooter();
			mMap.moveCenterCameraNoZoom(mCarActive.currentLocation);
			// Failure to redraw the icon is swallowed so the marker move animation still runs.
			try {
				mCarActive.markerCar.setIcon(BitmapDescriptorFactory.fromBitmap(mMap
						.getMarkerBitmapFromView(mCarActive, false, false)));
			} catch (Exception ex) {
			}
			mCarActive.animateMarkerMove();
		}
		message.animateMarkerMove();
	}

	private void hideVehicleFooter() {
		// Returns at once when the footer is already hidden, so the extra calls in onUpdateChange
		// and onClusterItemClick do nothing then.
		if (layoutVehicleInfo.getVisibility() == View.GONE) {
			return;
		}
		mCarActive.removeMarker();
		mCarActive = new VehicleOnline();
		mUser.vehicleActice = new VehicleOnline();
		// Puts the previously selected vehicle back among the clusters without moving the camera,
		// and drops the back-press hook so back falls through to the default.
		setUpClusterer(mVehicleList, false);
		GeneralAnimationUtils.startTopToBottom(main, layoutVehicleInfo);
		mMap.setActionMapEnable(true);
		main.setOnBackPressedListener(null);
	}

	/**
	 * Map gestures are switched off while the camera flies to the vehicle; on cancel only gestures
	 * come back, leaving mCarActive set but the footer hidden.
	 */
	private void showVehicleFooter(VehicleOnline v) {
		mCarActive = v;
		mMap.setPaddingWithFooter();
		mMap.setActionMapEnable(false);
		mMap.moveCenterCamera(mCarActive.currentLocation, new GoogleMap.CancelableCallback() {

			@Override public void onFinish() {
				// Clusters a copy of the list without the selected vehicle, whose separate marker
				// is drawn by DoubleMarker instead.
				List<VehicleOnline> tmp = new ArrayList<>(mVehicleList);
				tmp.remove(mCarActive);
				setUpClusterer(tmp, false);
				mUser.vehicleActice = mCarActive;
				new DoubleMarker().drawMarkerActive(mMap, mCarActive);
				GeneralAnimationUtils.startBottomToTop(main, layoutVehicleInfo);
				carInfoLayout.updateCarinfoToView(mCarActive);
				mMap.setActionMapEnable(true);
				// Registers this fragment so that back closes the footer before leaving the
				// screen.
				main.setOnBackPressedListener(TrackingFragment.this);
				requestVehicleAddress(mCarActive.currentLocation);
			}

			@Override public void onCancel() {
				mMap.setActionMapEnable(true);
			}
		});
	}

	/**
	 * Requests the address of the active vehicle at the given location.
	 */
	private void requestVehicleAddress(final LatLng location) {
		// Shows a waiting state first; the vehicle captured here is compared by identity with
		// mCarActive when the reply arrives.
		carInfoLayout.addressWaiting();
		final VehicleOnline vehicle = mCarActive;
		GetAddressVehicleHandler getAddressVehicle =
				new GetAddressVehicleHandler(new OnReponseListener() {
					@Override public <T> void updateResult(int type, T obj) {
						// A reply that comes after another vehicle was selected, or the footer
						// was closed, belongs to no vehicle shown.
						if (vehicle != mCarActive) {
							return;
						}
						if (obj == null) {
							carInfoLayout.addressDefaultEmpty();
							return;
						}
						GetAddressVehicleHandler.GetAddressVehicleReponse response =
								((GetAddressVehicleHandler.GetAddressVehicleReponse) obj);
						mCarActive.address = carInfoLayout.getFomartAddress(response);
						carInfoLayout.updateAddress(mCarActive.address);
						// Remembers which location the stored address belongs to.
						mCarActive.addressLocation = location;
					}
				});
		getAddressVehicle.getAddressVehicle(location);
	}

	/**
	 * Replaces every cluster item with the given vehicles; with isReloadCamera the camera is
	 * fitted to all their locations and clustering follows from the camera-idle listener,
	 * otherwise cluster() redraws at the current camera.
	 */
	public void setUpClusterer(List<VehicleOnline> vehicles, boolean isReloadCamera) {
		ArrayList<LatLng> latlngs = new ArrayList<>();
		mClusterManager.clearItems();
		for (VehicleOnline v : vehicles) {
			mClusterManager.addItem(v);
			latlngs.add(v.currentLocation);
		}
		mMap.setPaddingNotFooter();
		if (isReloadCamera) {
			mMap.zoomBoundCameraByLatLngs(latlngs);
		} else {
			mClusterManager.cluster();
		}
	}

	/**
	 * Fetches the selected vehicle's detail behind a wait dialog that is dismissed on any reply.
	 */
	private void getDetailVehicle() {
		DialogWaitRequest.show(main);
		GetVehicleOnlineDetailHandler getVehicleDetail =
				new GetVehicleOnlineDetailHandler(new OnReponseListener() {
					@Override public <T> void updateResult(int type, T obj) {
						DialogWaitRequest.dismiss(main);
						Integer message = R.string.not_connected_server;
						if (obj == null) {
							ToastUtils.showToast(main, message);
							return;
						}
						GetVehicleOnlineDetailHandler.GetVehicleDetailReponseModel res =
								(GetVehicleOnlineDetailHandler.GetVehicleDetailReponseModel) obj;
						// A reply missing either part counts as a failure and gets the same
						// not-connected toast as no reply.
						if (res.vehicleHTN == null || res.vehicleNL == null) {
							ToastUtils.showToast(main, message);
							return;
						}
						// The detail is attached to mCarActive before the detail screen opens.
						mCarActive.vehicleDetail = res;
						main.showFragment(VehicleDetailFragment.newInstance());
					}
				});
		getVehicleDetail.getVehicleDetail(mUser.userId, mCarActive.plate);
	}

	/**
	 * Closes the drawer and the footer first, so the selection is already cleared when the loop
	 * compares ids against mCarActive.
	 */
	@Override public synchronized <T> void onUpdateChange(int messageId, T object) {
		main.hideMenuRight();
		hideVehicleFooter();
		if (messageId == MENU_FILTER_ALL) {
			setUpClusterer(mVehicleList, true);
			main.setCheckedItemNavigationFilter(MENU_FILTER_ALL);
		} else {
			List<VehicleOnline> temp = new ArrayList<>();
			for (VehicleOnline v : mVehicleList) {
				// Vehicles faster than the company threshold count as moving and the rest as
				// stopped; with a threshold of 5, velocity 6 is moving and 5 is stopped.
				int defaultMaxVelocityGray = mUser.companyConfig.defaultMaxVelocityGray;
				if (messageId == MENU_TURN_OFF) {
					if (v.isEngineOff() && !v.isLostGSM(mUser)
							&& v.vehicleId != mCarActive.vehicleId) {
						temp.add(v);
					}
				} else if (messageId == MENU_TURN_ON) {
					if (v.isEngineOn() && !v.isLostGSM(mUser)
							&& v.vehicleId != mCarActive.vehicleId) {
						temp.add(v);
					}
				} else if (messageId == AIR_CONDITOONER_OFF) {
					if (v.isAirConditionerOff() && !v.isLostGSM(mUser)
							&& v.vehicleId != mCarActive.vehicleId) {
						temp.add(v);
					}
				} else if (messageId == AIR_CONDITOONER_ON) {
					if (v.isAirConditionerOn() && !v.isLostGSM(mUser)
							&& v.vehicleId != mCarActive.vehicleId) {
						temp.add(v);
					}
				} else if (messageId == CAR_MOVE) {
					if (v.velocity > defaultMaxVelocityGray && !v.isLostGSM(mUser)
							&& v.vehicleId != mCarActive.vehicleId) {
						temp.add(v);
					}
				} else if (messageId == CAR_STOP) {
					if (v.velocity <= defaultMaxVelocityGray && !v.isLostGSM(mUser)
							&& v.vehicleId != mCarActive.vehicleId) {
						temp.add(v);
					}
				} else if (messageId == CAR_LOST_GPS && v.isLostGSM(mUser)
						|| messageId == CAR_LOST_GPS && v.isLostGPS(mUser)
								&& v.vehicleId != mCarActive.vehicleId) {
					temp.add(v);
				}
			}
			if (layoutVehicleInfo.getVisibility() == View.VISIBLE) {
				hideVehicleFooter();
			}
			// Fits the camera to the filtered subset; an empty subset leaves no clusters on the
			// map.
			setUpClusterer(temp, true);
		}
	}

	/**
	 * Refreshes the counts beside each drawer entry using the same tests as onUpdateChange but
	 * without the selected-vehicle exclusion.
	 */
	@Override public void onUpdateFilterNavigation(View v) {
		if (v.getId() == R.id.drawer_right_list) {
			List<VehicleOnline> temp = new ArrayList<>(mVehicleList);
			NavigationFilterAdapter adapter = (NavigationFilterAdapter) ((ListView) v).getAdapter();
			// Counts are reset first so repeated refreshes do not pile up.
			adapter.resetCount();
			adapter.getMenuItem(MENU_FILTER_ALL).count = mVehicleList.size();
			// A vehicle can count under several entries, for example engine on, air conditioner
			// off and moving at once.
			for (VehicleOnline vehicle : temp) {
				int defaultMaxVelocityGray = mUser.companyConfig.defaultMaxVelocityGray;
				if (vehicle.isEngineOff() && !vehicle.isLostGSM(mUser)) {
					adapter.getMenuItem(MENU_TURN_OFF).count++;
				}
				if (vehicle.isEngineOn() && !vehicle.isLostGSM(mUser)) {
					adapter.getMenuItem(MENU_TURN_ON).count++;
				}
				if (vehicle.isAirConditionerOff() && !vehicle.isLostGSM(mUser)) {
					adapter.getMenuItem(AIR_CONDITOONER_OFF).count++;
				}
				if (vehicle.isAirConditionerOn() && !vehicle.isLostGSM(mUser)) {
					adapter.getMenuItem(AIR_CONDITOONER_ON).count++;
				}
				if (vehicle.velocity > defaultMaxVelocityGray && !vehicle.isLostGSM(mUser)) {
					adapter.getMenuItem(CAR_MOVE).count++;
				}
				if (vehicle.velocity <= defaultMaxVelocityGray && !vehicle.isLostGSM(mUser)) {
					adapter.getMenuItem(CAR_STOP).count++;
				}
				// Unlike the other entries, this one counts a vehicle that lost either GSM or GPS.
				if (vehicle.isLostGSM(mUser)|| vehicle.isLostGPS(mUser)) {
					adapter.getMenuItem(CAR_LOST_GPS).count++;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Zooms to fit all vehicles in the tapped cluster; errors are swallowed and the tap is
	 * reported as handled either way.
	 */
	@Override public boolean onClusterClick(Cluster<VehicleOnline> cluster) {
		try {
			ArrayList<LatLng> latlngs = new ArrayList<>();
			for (VehicleOnline v : cluster.getItems()) {
				latlngs.add(v.currentLocation);
			}
			mMap.zoomBoundCameraByLatLngs(latlngs);
		} catch (Exception ex) {
		}
		return true;
	}

	@Override public boolean onClusterItemClick(VehicleOnline item) {
		// A locked vehicle only shows its lock reason in a dialog and returns false.
		if (item.lockStatus == LockedVehicle.LockStatus.LOCK.ordinal()) {
			new SimpleDialog(main, item.reasonLocked).show();
			return false;
		} else if (item.messageId == 0
				|| item.messageId == 1
				|| item.messageId == 2
				|| item.messageId == 4) {
			hideVehicleFooter();
			showVehicleFooter(item);
		} else {
			DialogWaitRequest.show(main);
			new GetVehicleFeeDetailHandler(new OnReponseListener() {
				@Override public <T> void updateResult(int type, T obj) {
					DialogWaitRequest.dismiss(main);
					if (obj == null) {
						ToastUtils.showToast(main, R.string.not_connected_server);
					} else {
						GetVehicleFeeDetailHandler.GetVehicleFeeDetailReponse response =
								(GetVehicleFeeDetailHandler.GetVehicleFeeDetailReponse) obj;
						if (!TextUtils.isEmpty(response.feeMessage)) {
							new SimpleDialog(main, response.feeMessage).show();
						} else {
							new SimpleDialog(main, R.string.not_server_infor).show();
						}
					}
				}
			}).getVehicleFeeDetail(mUser.userId, item.plate);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tracking_location_btn) {
			mMap.moveToMyLocation();
		} else if (id == R.id.alert_message_layout) {
			main.showFragment(AlertFragment.newInstance());
		} else if (id == R.id.tracking_search_btn) {
			main.showFragment(VehicleListFragment.newInstance());
		} else if (id == R.id.btn_view_tracking) {
			// With messageId 2 the history button shows the fee message instead of opening route
			// history, falling back to a toast rather than the dialog used for cluster taps.
			if (mCarActive.messageId == 2) {
				DialogWaitRequest.show(main);
				new GetVehicleFeeDetailHandler(new OnReponseListener() {
					@Override
					public <T> void updateResult(int type, T obj) {
						DialogWaitRequest.dismiss(main);
						if (obj == null) {
							ToastUtils.showToast(main, R.string.not_connected_server);
						} else {
							GetVehicleFeeDetailHandler.GetVehicleFeeDetailReponse response =
									(GetVehicleFeeDetailHandler.GetVehicleFeeDetailReponse) obj;
							if (!TextUtils.isEmpty(response.feeMessage)) {
								new SimpleDialog(main, response.feeMessage).show();
							} else {
								ToastUtils.showToast(main, R.string.not_server_infor);
							}
						}
					}
				}).getVehicleFeeDetail(main.getLoginUser().userId, mCarActive.plate);
			} else {
				// Cluster items are cleared before the route history screen opens.
				mClusterManager.clearItems();
				main.showFragment(RouteHistoryFragment.newInstance());
			}
		} else if (id == R.id.btn_vehicle_detail) {
			getDetailVehicle();
		} else if (id == R.id.tracking_satellite_btn) {
			// Flips the stored satellite setting and keeps the map type and button tint matching
			// it, hybrid with the main tint and normal with the gray one.
			if (Configuration.isConfigMapSatellite()) {
				satelliteBtn.setColorFilter(ContextCompat.getColor(main, R.color.gray_main));
				mMap.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				Configuration.setConfigMapSatellite(false);
			} else {
				satelliteBtn.setColorFilter(ContextCompat.getColor(main, R.color.main_bg));
				mMap.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				Configuration.setConfigMapSatellite(true);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// While the footer is open, back only closes it and the screen stays open.
		if (layoutVehicleInfo.getVisibility() == View.VISIBLE) {
			hideVehicleFooter();
			return;
		} else {
			main.hideMenuRight();
			super.onBackPressed();
		}

	}
}
