/*
 * Shows the logged-in user's vehicles in a searchable list, marks locked ones, sorts it and
 * refreshes fee notices from the server on a timer. setContent merges the user's vehicle and lock
 * lists into mVehicleLists, sorts them, hands them to VehicleListAdapter and starts polling. Each
 * poll runs getHasFeeNotice on the UI thread, copies notice fields onto vehicles with matching
 * plates and refreshes the adapter. Typing in the search view filters by plate and swaps in an
 * adapter over the result. onStop cancels and drops the Timer, and onResume then schedules a fresh
 * one that fetches at once.
 */
package com.peltafen.gpsapp.gpslibs.home.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.AbstractFragment;
import com.peltafen.gpsapp.base.ControllerId;
import com.peltafen.gpsapp.base.ToastUtils;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.home.TrackingFragment;
import com.peltafen.gpsapp.model.LockedVehicle;
import com.peltafen.gpsapp.model.VehicleHasNotice;
import com.peltafen.gpsapp.model.VehicleOnline;
import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.vehicle.GetVehicleListHasFeeNoticeHandler;
import com.peltafen.gpsapp.protocol.tcp.BAMessage;
import com.peltafen.gpsapp.protocol.tcp.BAMessageType;
import com.peltafen.gpsapp.sql.bo.GetLogin;
import com.peltafen.gpsapp.utils.annotation.MethodMask;
import com.peltafen.gpsapp.widget.ExtendedTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class VehicleListFragment extends AbstractFragment implements TextWatcher, TextView.OnEditorActionListener {

	private RecyclerView recyclerView;
	private VehicleListAdapter adapter;
	private ExtendedTextView alertView;
	private MainActivity main;
	private GetLogin mUser;
	/**
	 * The master list; search results are separate lists holding the same VehicleOnline objects,
	 * except an empty query, which returns this list itself.
	 */
	private ArrayList<VehicleOnline> mVehicleLists;
	private ArrayList<LockedVehicle> mListLock;
	/**
	 * Time of the last onStop, or of onInit before any stop, which onResume compares against the
	 * polling period.
	 */
	private long timeStartOnStop;
	private Timer timer;

    @MethodMask("newInstance")
    public static VehicleListFragment newInstance() {
        VehicleListFragment f = new VehicleListFragment();
        Bundle bundle = buildParentArguments(ControllerId.VEHICLE_LIST_FRAGMENT,
                                             R.string.vehicle_list_title,
                                             R.layout.vehicle_listview_layout,
                                             R.menu.search);
        f.setArguments(bundle);
        return f;
    }

	@Override
    public void onInit(View view) {
		super.onInit(view);
		main = (MainActivity) getActivity();
		main.setBackHeader();
		mUser = main.getLoginUser();
		timeStartOnStop = 0;
		// Created here so that the first onResume finds a non-null timer.
		timer = new Timer();
		// Starting the clock at creation means the first onResume, whose timer setContent has just
		// started, does not schedule polling a second time.
		timeStartOnStop = System.currentTimeMillis();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// android.R.id.home is the toolbar's up button; it goes back to TrackingFragment the
			// same way as the back key.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
		searchView.setQueryHint(getString(R.string.search_bar_hit));
		// search_src_text is the SearchView's inner EditText. Registering this fragment on it
		// drives filtering in onTextChanged and keyboard hiding in onEditorAction.
		EditText autocomplete = (EditText) searchView.findViewById(R.id.search_src_text);
		autocomplete.setHintTextColor(ContextCompat.getColor(main,R.color.white_full));
		autocomplete.setCursorVisible(true);
		autocomplete.addTextChangedListener(this);
		autocomplete.setOnEditorActionListener(this);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	public void setContent(View view){
        recyclerView = (RecyclerView) view.findViewById(R.id.listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(main));
        alertView = (ExtendedTextView) view.findViewById(R.id.alert);
		mListLock = new ArrayList<LockedVehicle>();
		// Copied into a fresh list so that updateListVehicle clearing mListLock leaves the user's
		// own lock list intact.
		if(mUser.vehicleLockMaps.size() > 0){
			mListLock.addAll(mUser.vehicleLockMaps);
		}
		mVehicleLists = new ArrayList<>();
		updateVehicleLocks(mUser.vehiclesMaps);
		// Sorted after the lock merge, by lost-GSM state and then by private code.
		Collections.sort(mVehicleLists, new SortListVehicle());
        adapter = new VehicleListAdapter(main, mVehicleLists);
		recyclerView.setAdapter(adapter);
		callAsynchronousTask();
	}

	private void getHasFeeNotice(){
		GetVehicleListHasFeeNoticeHandler handler = new GetVehicleListHasFeeNoticeHandler(new OnReponseListener() {
			@Override
			public <T> void updateResult(int messageid, T response) {
				if (response == null) {
					ToastUtils.showToast(main, R.string.not_connected_server);
				} else {
					GetVehicleListHasFeeNoticeHandler.GetVehicleListHasFeeNoticeResponse reponse = (GetVehicleListHasFeeNoticeHandler.GetVehicleListHasFeeNoticeResponse) response;
					// Each notice is matched against every vehicle by plate, ignoring case, and
					// fields are copied onto the shared vehicle objects. Because a filtered
					// adapter holds those same objects, the refresh shows even while a search is
					// active.
					if(reponse.vehicleHasNotice != null && reponse.vehicleHasNotice.size() > 0 && mVehicleLists.size() > 0){
						for(VehicleHasNotice notice : reponse.vehicleHasNotice){
							for(VehicleOnline online : mVehicleLists){
								if(notice.vehiclePlate.equalsIgnoreCase(online.plate)){
									online.messageId = notice.messageId;
									online.reasonOfActive = notice.reasonOfActive;
									online.outOfFeeDate = notice.outOfFeeDate;
									online.maturityDate = notice.maturityDate;
									online.messageFee = notice.feeMessage;
								}
							}
						}
						adapter.notifyDataSetChanged();
						recyclerView.refreshDrawableState();
					}

				}

			}
		});
		handler.getVehicleListHasFeeNotice(mUser.userId);
	}
	// polls the fee notices every periodGetFeeStatus minutes
	private void callAsynchronousTask() {
		// A period of 0 turns polling off. Returning here also keeps Timer.schedule from rejecting
		// a zero period.
		if(mUser.companyConfig.periodGetFeeStatus == 0) return;
		try {
			if (timer == null) {
				timer = new Timer();
			}
			long delay = 0;
			// For example, a periodGetFeeStatus of 5 gives 5 * 60 * 1000 = 300000 ms; with delay
			// 0, the first fetch runs right away.
			long period = mUser.companyConfig.periodGetFeeStatus * 60 * 1000;
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the Timer's own thread, so the work moves to the UI
					// thread, where getHasFeeNotice touches the adapter and views.
					main.runOnUiThread(new Runnable() {
						public void run() {
							getHasFeeNotice();
						}
					});
				}
			}, delay, period);
		} catch (Exception e) {
		}
	}
	/**
	 * With locks present, each vehicle is checked against every lock by plate, ignoring case, and
	 * only a LOCK status and its reason are copied. Every vehicle is appended whether or not it
	 * matched; with no locks, the list is copied as is.
	 */
	private void updateVehicleLocks(List<VehicleOnline> vehicleLocations){
		if(mListLock.size() > 0){
			for(VehicleOnline online : vehicleLocations){
				for(LockedVehicle lockedVehicle : mListLock){
					if(online.plate.equalsIgnoreCase(lockedVehicle.lockVehiclePlate)){
						if(lockedVehicle.lockStatus == LockedVehicle.LockStatus.LOCK.ordinal()){
							online.lockStatus = lockedVehicle.lockStatus;
							online.reasonLocked = lockedVehicle.reasonLocked;
						}
					}
				}
				mVehicleLists.add(online);
			}
		}else{
			mVehicleLists.addAll(vehicleLocations);
		}
	}

	/**
	 * A non-empty query keeps vehicles whose plate contains it, compared in upper case under the
	 * default locale; for example, "ab" matches "51AB-123". An empty query returns the same list
	 * instance.
	 */
	public ArrayList<VehicleOnline> filter(ArrayList<VehicleOnline> models, String query) {
		ArrayList<VehicleOnline> filteredModelList = new ArrayList<>();
		if (!query.isEmpty()) {
			VehicleOnline model;
			for (int i = 0; i < models.size(); i++) {
				model = models.get(i);
				query = query.toUpperCase(Locale.getDefault());
				final String txt = model.plate.toUpperCase(Locale.getDefault());
				if (txt.contains(query)) {
					filteredModelList.add(model);
				}
			}
			return filteredModelList;
		}
		return models;
	}

	/**
	 * Refills mListLock and mVehicleLists in place, so the adapter built in setContent, which
	 * holds mVehicleLists, sees the new data. The list is then re-sorted and redrawn.
	 */
	public void updateListVehicle(List<VehicleOnline> mVehicleLocations, List<LockedVehicle> mListLockVehicle){
		mVehicleLists.clear();
		mListLock.clear();
		mListLock.addAll(mListLockVehicle);
		updateVehicleLocks(mVehicleLocations);
		Collections.sort(mVehicleLists, new SortListVehicle());
		adapter.notifyDataSetChanged();
		recyclerView.refreshDrawableState();
	}

	@Override
	public void onReceivedMessage(BAMessage msg) {
		// Only ALERT_MESSAGE is handled, by passing it to the activity; other types are ignored.
		switch ((BAMessageType) msg.messageType) {
		case ALERT_MESSAGE:
			main.doAlertMessage(msg);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		main.hiddenKeyboardForView();
		// Returning false leaves the editor action to its default handling after the keyboard is
		// hidden.
		return false;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		ArrayList<VehicleOnline> listSerach = filter(mVehicleLists, s.toString());
		// The no-result alert appears only once at least two characters are typed; a single
		// unmatched character just shows an empty list.
		if(s.length() > 1 && listSerach.size() == 0){
			alertView.setVisibility(View.VISIBLE);
		}else{
			alertView.setVisibility(View.GONE);
		}
		// A new adapter over the filtered list is swapped in and mVehicleLists stays untouched.
		// Clearing the query gets mVehicleLists back from filter, which restores the full list.
		adapter = new VehicleListAdapter(main, listSerach);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		long timeOnReusme = System.currentTimeMillis();
		// onStop nulls the timer, so callAsynchronousTask creates a fresh one and polling goes on,
		// however soon the user comes back. A cancelled Timer cannot be reused.
		if (timer == null || (timeOnReusme - timeStartOnStop) >= mUser.companyConfig.periodGetFeeStatus * 60 * 1000) {
			callAsynchronousTask();
		}
	}

	@Override
	public void onStop() {
		// Recorded so onResume can measure how long the fragment was away.
		timeStartOnStop = System.currentTimeMillis();
		if (timer != null) {
			timer.cancel();
			// a cancelled Timer cannot be rescheduled
			timer = null;
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Runs the stop logic first so the timer is cancelled and dropped before destruction; a
		// second call finds it null and only updates the stop time.
		onStop();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Stops polling before handing the screen back to TrackingFragment.
		if(timer != null) timer.cancel();
		main.showFragment(TrackingFragment.newInstance());
	}

	/**
	 * Vehicles that have lost GSM sort after those that have not, and ties fall back to
	 * privateCode order. For example, with arg0 lost and arg1 not, the result is +1, so arg1 comes
	 * first.
	 */
	private class SortListVehicle implements Comparator<VehicleOnline> {
        @Override
        public int compare(VehicleOnline arg0, VehicleOnline arg1) {
			int changeValue = 0;
			if(!arg1.isLostGSM(mUser) && arg0.isLostGSM(mUser)){
				changeValue = +1;
			}else if(arg1.isLostGSM(mUser) && !arg0.isLostGSM(mUser)){
				changeValue = -1;
			}
            if(changeValue == 0){
                return arg0.privateCode.compareTo(arg1.privateCode);
            }
            return changeValue;
        }
    }
}
