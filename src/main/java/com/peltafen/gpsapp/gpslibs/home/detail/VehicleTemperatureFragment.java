/*
 * Shows one vehicle's temperature readings for a chosen day in a list that loads page by page. The
 * date picker and the minimum-temperature field only set state: mCalendar and minTemperature. A
 * request is sent only on the search button or the keyboard's Done action. Each request clears the
 * old list, pending page loads and scroll listeners first. It then asks GetDataTemperatureHandler
 * for the selected day's span, given in seconds. A non-empty reply goes to updateDataToView, which
 * shows the first page and pulls later pages from the same reply list.
 */
package com.peltafen.gpsapp.gpslibs.home.detail;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.ToastUtils;
import com.peltafen.gpsapp.base.dialog.AbstractDialogFragment;
import com.peltafen.gpsapp.base.dialog.DialogWaitRequest;
import com.peltafen.gpsapp.base.loadmore.OnLoadMoreListener;
import com.peltafen.gpsapp.config.Setting;
import com.peltafen.gpsapp.config.SharedCache;
import com.peltafen.gpsapp.constant.Constants;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.model.ReportTemperature;
import com.peltafen.gpsapp.model.VehicleOnline;
import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.vehicle.GetDataTemperatureHandler;
import com.peltafen.gpsapp.utils.Utils;
import com.peltafen.gpsapp.utils.annotation.MethodMask;
import com.peltafen.gpsapp.widget.ExtendedEditText;
import com.peltafen.gpsapp.widget.ExtendedTextView;
import com.peltafen.gpsapp.widget.datepicker.DatePickerDialog;
import com.peltafen.gpsapp.widget.image.RecyclingImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VehicleTemperatureFragment extends AbstractDialogFragment
		implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
	/**
	 * Used as the fragment-manager tag when the date picker is shown.
	 */
	private static final String TAG = "DatePickerDialog";

	private MainActivity main;
	private Calendar mCalendar;
	private ExtendedTextView startTimeView, emptyDataAlert;
	private ExtendedEditText minTemperatureInput;
	private VehicleOnline mVehicle;

	private RecyclerView recyclerView;
	private List<ReportTemperature> temperatureData;
	private VehicleTemperatureAdapter mTemperatureAdapter;
	/**
	 * Threshold sent with every request; both paths that start a request set it from the input
	 * first.
	 */
	private double minTemperature;
	/**
	 * Exclusive end, in the full reply list, of the rows copied into temperatureData so far.
	 */
	private int lastIndex;
	/**
	 * Carries the delayed page loads, so that every path that restarts or finishes paging can
	 * cancel them in one call.
	 */
	private final Handler handler = new Handler();

	@MethodMask("newInstance")
	public static VehicleTemperatureFragment newInstance() {
		final VehicleTemperatureFragment fragment = new VehicleTemperatureFragment();
		Bundle args = buildParentArguments(R.string.btn_detail_temperature,
				R.layout.vehicle_temperature_layout);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Keeps this instance and its list, calendar and threshold across activity recreation.
		this.setRetainInstance(true);
	}

	@Override
	public void onInit(View view) {
		super.onInit(view);

		main = (MainActivity) getActivity();
		main.setBackHeader();
		// The vehicle is read once here, and its plate goes into every later request.
		mVehicle = main.getLoginUser().vehicleActice;
		// Starts on the current date; the time of day here is ignored because beginOfDay and
		// endOfDay overwrite it.
		mCalendar = Calendar.getInstance();
		temperatureData = new ArrayList<>();

	}

	@Override
	public void setContent(View view) {

		((RecyclingImageView) view.findViewById(R.id.temperature_bkg))
				.setImageRes(R.drawable.temperature_bkg);

		((LinearLayout) view.findViewById(R.id.temperature_select_time_btn))
				.setOnClickListener(this);

		startTimeView = (ExtendedTextView) view.findViewById(R.id.temperature_select_time);
		startTimeView.setText(
				Utils.formatDate(mCalendar.getTime(), Setting.get().getLocale()));

		minTemperatureInput = (ExtendedEditText) view.findViewById(R.id.min_temperature);
		minTemperatureInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Only the Done action searches; returning false leaves the key event to the
				// default handling.
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					if (!TextUtils
							.isEmpty(minTemperatureInput.getText().toString().trim())) {
						try {
							minTemperature = Double
									.parseDouble(minTemperatureInput.getText().toString().trim());
						} catch (NumberFormatException e) {
							// A partial number such as a lone "-" counts as an empty field.
							minTemperature = Constants.TIME_MIN_TEMPERATURE_SEARCH;
						}
					} else {
						minTemperature = Constants.TIME_MIN_TEMPERATURE_SEARCH;
					}
					getVehicleTemperature();
				}
				return false;
			}
		});

		// This value never reaches a request, since both the Done action and the search button
		// overwrite it before calling getVehicleTemperature.
		minTemperature = 0.0;

		emptyDataAlert = (ExtendedTextView) view.findViewById(R.id.text_empty_data);

		recyclerView = (RecyclerView) view.findViewById(R.id.temperature_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(main));

		((ExtendedTextView) view.findViewById(R.id.temperature_search_btn))
				.setOnClickListener(this);
	}

	private void updateDataToView(final List<ReportTemperature> temperatures) {
		// The first page is at most INDEX_MAX_ON_PAGE rows; a reply shorter than that is shown
		// whole.
		lastIndex = Constants.INDEX_MAX_ON_PAGE;
		if (temperatures.size() < lastIndex) {
			temperatureData.addAll(temperatures);
		} else {
			for (int i = 0; i < lastIndex; i++) {
				temperatureData.add(temperatures.get(i));
			}
		}

		// A new adapter is built for each reply, so no load-more listener from an earlier search
		// stays attached to it.
		mTemperatureAdapter = new VehicleTemperatureAdapter(main, recyclerView, temperatureData);
		recyclerView.setAdapter(mTemperatureAdapter);

		// Pages in the next 15 items after a short delay
		mTemperatureAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mTemperatureAdapter.notifyItemInserted(temperatureData.size() - 1);
						// The list's last entry is dropped before the next page is computed, so
						// the page is copied from the list's new size onward.
						temperatureData.remove(temperatureData.size() - 1);
						// For example, with a page size of 10, 10 rows kept and a reply of 14,
						// lastIndex is 20, clamped to 14, and rows 10 to 13 are added.
						lastIndex = temperatureData.size() + Constants.INDEX_MAX_ON_PAGE;

						if (lastIndex >= temperatures.size()) {
							lastIndex = temperatures.size();
						}
						// This indexing holds only while temperatureData is an exact prefix of the
						// reply list captured in this closure.
						for (int index = temperatureData.size(); index < lastIndex; index++) {
							temperatureData.add(temperatures.get(index));
						}
						mTemperatureAdapter.notifyDataSetChanged();
						mTemperatureAdapter.setLoaded();
						// Any further load-more posts queued during the delay are discarded, so
						// each delay adds one page.
						handler.removeCallbacksAndMessages(null);
					}
				}, 1000);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Going home swaps in the detail screen and still falls through to the superclass
				// handling.
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void selectDateTime(){
		final DatePickerDialog datePickerDialog = DatePickerDialog
				.newInstance(this,
						mCalendar.get(Calendar.YEAR),
						mCalendar.get(Calendar.MONTH),
						mCalendar.get(Calendar.DAY_OF_MONTH),
						false);
		datePickerDialog.show(main.getSupportFragmentManager(), TAG);
	}

	/**
	 * Only the date and its label change here; the user must search again to fetch that day.
	 */
	@Override public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
		mCalendar.set(Calendar.YEAR, year);
		mCalendar.set(Calendar.MONTH, month);
		mCalendar.set(Calendar.DAY_OF_MONTH, day);
		startTimeView.setText(Utils.formatDate(mCalendar.getTime(), Setting.get().getLocale()));
	}

	private long beginOfDay(final Date date) {
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		// Local midnight of the date, shifted by the shared clock offset so that it matches the
		// request's time base.
		return (calendar.getTimeInMillis() + SharedCache.getDeltaTime());
	}

	private long endOfDay(final Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// The last millisecond of the day, shifted the same way; dividing by 1000 later truncates
		// it to the 59th second.
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);

		return (calendar.getTimeInMillis() + SharedCache.getDeltaTime());
	}

	private void getVehicleTemperature() {
		DialogWaitRequest.show(main);
		// The adapter is null before the first reply with data arrives, so the first search skips
		// the notify.
		if (mTemperatureAdapter != null) {
			// The adapter is told the shown rows go away before the list is emptied.
			mTemperatureAdapter.notifyItemRangeRemoved(0, temperatureData.size());
		}
		// Neither a pending page nor an old adapter's scroll listener may load into the new list.
		handler.removeCallbacksAndMessages(null);
		recyclerView.clearOnScrollListeners();
		temperatureData.clear();
		// Both bounds go out in whole seconds, from the selected day's begin and end times divided
		// by 1000.
		new GetDataTemperatureHandler(new OnReponseListener() {
			@Override
			public <T> void updateResult(int msg, T obj) {
				DialogWaitRequest.dismiss(main);
				// A null result is treated as a failed connection: a toast is shown and the
				// empty-data text appears.
				if (obj == null) {
					ToastUtils.showToast(main, R.string.not_connected_server);
					emptyDataAlert.setVisibility(View.VISIBLE);
				} else {
					final GetDataTemperatureHandler.GetDataTemperatureReponse response
							= (GetDataTemperatureHandler.GetDataTemperatureReponse) obj;
					// A reply with a null or empty list shows the empty-data text and keeps the
					// cleared list.
					if (response.temperatures == null || response.temperatures.size() <= 0) {
						emptyDataAlert.setVisibility(View.VISIBLE);
					} else {
						emptyDataAlert.setVisibility(View.GONE);
						updateDataToView(response.temperatures);
					}
				}
			}
		}).getVehicleTemperature(main.getLoginUser(), mVehicle.plate,
				beginOfDay(mCalendar.getTime()) / 1000,
				endOfDay(mCalendar.getTime()) / 1000, minTemperature);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.temperature_select_time_btn:
				selectDateTime();
				break;

			case R.id.temperature_search_btn:
				// Same parsing as the Done action: an empty or unparsable entry falls back to
				// Constants.TIME_MIN_TEMPERATURE_SEARCH.
				if (!TextUtils.isEmpty(minTemperatureInput.getText().toString().trim())) {
					try {
						minTemperature = Double
								.parseDouble(minTemperatureInput.getText().toString().trim());
					} catch (NumberFormatException e) {
						minTemperature = Constants.TIME_MIN_TEMPERATURE_SEARCH;
					}
				} else {
					minTemperature = Constants.TIME_MIN_TEMPERATURE_SEARCH;
				}
				getVehicleTemperature();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back always opens a new detail fragment and does not pop this one.
		main.showFragment(VehicleDetailFragment.newInstance());
	}
}
