/*
 * Footer panel that shows one vehicle's live status: plate, update time, engine, door, air
 * conditioner, speed and address. The constructor inflates the layout, binds the text views and
 * shows the address-waiting text. updateCarinfoToView fills everything except the address. The
 * address is set separately through updateAddress, or reset with addressDefaultEmpty or
 * addressWaiting. getFomartAddress turns an address lookup response into the display string passed
 * to updateAddress.
 */
package com.peltafen.gpsapp.gpslibs.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.config.Setting;
import com.peltafen.gpsapp.config.SharedCache;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.model.BAAddress;
import com.peltafen.gpsapp.model.VehicleOnline;
import com.peltafen.gpsapp.protocol.http.vehicle.GetAddressVehicleHandler;
import com.peltafen.gpsapp.utils.Utils;
import com.peltafen.gpsapp.widget.ExtendedTextView;
import com.peltafen.gpsapp.widget.ImageTextViewLayout;

public class FooterInfoCarLayout extends LinearLayout {
	private MainActivity main;
	private ExtendedTextView vehiclePlate;
	private ExtendedTextView vehicleUpdateTime;
	private ExtendedTextView vehicleState;
	private ExtendedTextView vehicleAddress;
	private ExtendedTextView openState;
	private ExtendedTextView airConditioner;
	private ExtendedTextView velocity;

	@SuppressLint("InflateParams") public FooterInfoCarLayout(Context context) {
		super(context);
		// The context must be a MainActivity or this cast throws. The stored activity supplies
		// string resources for every later update.
		main = (MainActivity) context;
		final LayoutInflater inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.tracking_footer_info_layout, null);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(layout);
		initView(layout);
	}



	private void initView(View layout) {
		vehiclePlate = (ExtendedTextView) layout.findViewById(R.id.tracking_vehicle_plate);
		vehiclePlate.setSingleLine();
		vehiclePlate.setBold();
		vehicleUpdateTime = (ExtendedTextView) layout.findViewById(R.id.tracking_vehicle_update_time);
		vehicleUpdateTime.setSingleLine();
		vehicleState = (ExtendedTextView) layout.findViewById(R.id.tracking_vehicle_state);
		vehicleAddress = (ExtendedTextView) layout.findViewById(R.id.tracking_vehicle_address);
		// Sets the waiting text before any address lookup has answered.
		addressWaiting();
		openState = (ExtendedTextView) layout.findViewById(R.id.tracking_vehicle_open_state);
		airConditioner = (ExtendedTextView) layout.findViewById(R.id.tracking_vehicle_air_conditioner);
		velocity = (ExtendedTextView) layout.findViewById(R.id.tracking_vehicle_velocity);
		ImageTextViewLayout driverName = (ImageTextViewLayout) layout.findViewById(R.id.tracking_driver_name);
		// The driver-name row in the layout is always hidden in this panel.
		driverName.setVisibility(View.GONE);
	}



	@SuppressLint("SetTextI18n")
	public void updateCarinfoToView(VehicleOnline vehicleOnline) {
		vehiclePlate.setText(vehicleOnline.privateCode);
		// The vehicle time is scaled by 1000 into milliseconds, and the long literal makes the
		// product a long, before subtracting the cached delta. For example, vehicleTime 1,000
		// gives 1,000,000 ms minus SharedCache.getDeltaTime().
		long timeUpdate = vehicleOnline.vehicleTime * 1000L - SharedCache.getDeltaTime();
		vehicleUpdateTime.setText(Utils.formatDateTime(timeUpdate, Setting.get().getLocale()));
		// Each status cell is a label line, a newline, then the value. engineState, doorOpen and
		// airConditionerOn each return a string resource id that is resolved here.
		vehicleState.setText(main.getResources().getString(R.string.vehicle_engine_label) + "\n"
		                     + main.getResources().getString(vehicleOnline.engineState()));
		openState.setText(main.getResources().getString(R.string.vehicle_door_label) + "\n"
		                  + main.getResources().getString(vehicleOnline.doorOpen()));
		airConditioner.setText(main.getResources().getString(R.string.vehicle_conditioner_label) + "\n"
		                       + main.getResources().getString(vehicleOnline.airConditionerOn()));
		velocity.setText(main.getResources().getString(R.string.vehicle_velocity_label) + "\n"
		                 + vehicleOnline.velocity + "km/h");
	}

	/**
	 * Passes the five address parts of the lookup response, plus the activity, to
	 * BAAddress.getAddress, which builds the returned string.
	 */
	public String getFomartAddress(GetAddressVehicleHandler.GetAddressVehicleReponse res) {
		return BAAddress.getAddress(
										res.building,
										res.road,
										res.commune,
										res.district,
										res.province,
										main);
	}

	/**
	 * The address must be non-null, since it is trimmed before the check. A blank or
	 * whitespace-only address shows the empty-address text instead.
	 */
	public void updateAddress(String address) {
		if (TextUtils.isEmpty(address.trim())) {
			addressDefaultEmpty();
		} else {
			// Single-line mode is never turned off afterward, so once a real address has been
			// shown, the placeholder texts also display on one line.
			vehicleAddress.setSingleLine();
			vehicleAddress.setText(address);
		}
	}

	public void addressDefaultEmpty() {
		vehicleAddress.setText(main.getResources().getString(R.string.vehicle_detail_address_empty));
	}

	public void addressWaiting() {
		vehicleAddress.setText(main.getResources().getString(R.string.vehicle_detail_address_waiting));
	}
}
