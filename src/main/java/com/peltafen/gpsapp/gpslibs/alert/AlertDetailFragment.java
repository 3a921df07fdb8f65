/*
 * Shows one stored alert for a vehicle plate and alert ID, with the matching vehicle's driver name
 * and the alert's time and content. newInstance packs the arguments and onCreate reads them back.
 * onInit caches the activity, and setContent uses both to load the alert from AlertHistoryDAO and
 * find the vehicle in the logged-in user's vehicle list. Depending on the vehicle's state, tapping
 * the location opens live tracking, shows a lock reason or asks the server for a fee message. The
 * delete item removes the alert, and back returns to the alert list.
 */
package com.peltafen.gpsapp.gpslibs.alert;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.AbstractFragment;
import com.peltafen.gpsapp.base.ControllerId;
import com.peltafen.gpsapp.base.ToastUtils;
import com.peltafen.gpsapp.base.dialog.DialogWaitRequest;
import com.peltafen.gpsapp.base.dialog.SimpleDialog;
import com.peltafen.gpsapp.config.Setting;
import com.peltafen.gpsapp.config.SharedCache;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.home.TrackingFragment;
import com.peltafen.gpsapp.model.LockedVehicle;
import com.peltafen.gpsapp.model.VehicleOnline;
import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.vehicle.GetVehicleFeeDetailHandler;
import com.peltafen.gpsapp.sql.bo.AlertHistory;
import com.peltafen.gpsapp.sql.dao.AlertHistoryDAO;
import com.peltafen.gpsapp.utils.Utils;
import com.peltafen.gpsapp.utils.annotation.MethodMask;
import com.peltafen.gpsapp.widget.ExtendedTextView;
import com.peltafen.gpsapp.widget.ImageTextViewLayout;

public class AlertDetailFragment extends AbstractFragment implements View.OnClickListener {
    /**
     * Starts empty so the field is non-null before onCreate reads the argument.
     */
    private String vehiclePlate = "";
    private int alertID;
    private MainActivity main;
    private AlertHistory alertHistory;
    private VehicleOnline vehicleOnline;

    @MethodMask("newInstance")
    public static AlertDetailFragment newInstance(String vehiclePlate, int alertID) {
        AlertDetailFragment fragment = new AlertDetailFragment();
        // Registers the controller id, title, layout and delete menu with the base class. The two
        // extra keys below must match the ones read in onCreate.
        Bundle args = buildParentArguments(ControllerId.ALERT_DETAIL_FRAGMENT, R.string.alert_detail_title, R.layout.alert_detail_layout, R.menu.delete);
        args.putString("VehiclePlate", vehiclePlate);
        args.putInt("AlertID", alertID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vehiclePlate = getArguments().getString("VehiclePlate");
        alertID = getArguments().getInt("AlertID");
    }

    @Override
    public void onInit(View view) {
        super.onInit(view);
        // Cached for setContent and the click handlers, which all go through it.
        main = (MainActivity) getActivity();
        main.setBackHeader();
    }

    @Override
    public void setContent(View view) {
        // Null when no stored alert matches both plate and ID. In that case setContent returns
        // early below.
        alertHistory = new AlertHistoryDAO(main).getAlertHistorybyPlateID(vehiclePlate, alertID);
        // Takes the first vehicle whose plate matches, ignoring case. vehicleOnline stays null if
        // none matches, and the click handlers check for that.
        for (VehicleOnline vehicle : main.getLoginUser().vehiclesMaps) {
            if (vehicle.plate.equalsIgnoreCase(vehiclePlate)) {
                vehicleOnline = vehicle;
                break;
            }
        }
        ExtendedTextView driver_name = (ExtendedTextView) view.findViewById(R.id.detail_driver_name);
        // The driver row is hidden when there is no matching vehicle or its driver name is empty.
        if (vehicleOnline == null || vehicleOnline.driverName.isEmpty())
            driver_name.setVisibility(View.GONE);
        else {
            driver_name.setText(vehicleOnline.driverName);
            driver_name.setVisibility(View.VISIBLE);
        }
        ((ExtendedTextView) view.findViewById(R.id.detail_driver_plate)).setText(main.getString(R.string.vehicle_detail_plate) + " " + vehiclePlate);
        ((ImageView) view.findViewById(R.id.detail_driver_phone_btn)).setVisibility(View.GONE);
        // Without the alert, only the driver and plate rows are filled. The time, content,
        // location tap and back listener are left unset.
        if (alertHistory == null)
            return;

        ((ImageTextViewLayout) view.findViewById(R.id.alert_time)).setText(main.getString(R.string.time_start_view) + ": " + Utils.formatDateTime(alertHistory.timeStart * 1000L- SharedCache.getDeltaTime(), Setting.get().getLocale()));
        ((ImageTextViewLayout) view.findViewById(R.id.alert_content)).setText(alertHistory.warningContent);
        ((ExtendedTextView) view.findViewById(R.id.alert_location)).setOnClickListener(this);
        // Registers this fragment so the activity's back handling reaches onBackPressed here.
        main.setOnBackPressedListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_delete) {
            // Deletes by the alert's own ID. When the alert was not found, the item only navigates
            // back.
            if (alertHistory != null)
                new AlertHistoryDAO(main).deleteTo(alertHistory.alerId);
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.alert_location) {
            // A missing vehicle, or a vehicleId of -1 or below, means there is no location to
            // show.
            if (vehicleOnline == null || vehicleOnline.vehicleId <= -1) {
                ToastUtils.showToast(main, getResources().getString(R.string.not_get_location_of_this_car));
            } else {
                // A locked vehicle shows its stored lock reason instead of opening tracking.
                if (vehicleOnline.lockStatus ==  LockedVehicle.LockStatus.LOCK.ordinal()) {
                    new SimpleDialog(main, vehicleOnline.reasonLocked).show();
                } else if (vehicleOnline.messageId == 0 || vehicleOnline.messageId == 1 ||
                        vehicleOnline.messageId == 2 || vehicleOnline.messageId == 4) {
                    // Only the listed message ids go straight to tracking, with this vehicle set
                    // as the active one. Any other id triggers the fee detail request below.
                    main.getLoginUser().vehicleActice = vehicleOnline;
                    main.showFragment(TrackingFragment.newInstance());
                } else {
                    // The wait dialog is shown before the request and dismissed at the start of
                    // the callback, whatever the result.
                    DialogWaitRequest.show(main);
                    GetVehicleFeeDetailHandler gvp = new GetVehicleFeeDetailHandler(new OnReponseListener() {
                        @Override
                        public <T> void updateResult(int errorCode, T result) {
                            DialogWaitRequest.dismiss(main);
                            // A null result is treated as no connection. Otherwise the fee message
                            // is shown, or a generic no-information message when it is empty.
                            if (result == null) {
                                ToastUtils.showToast(main, R.string.not_connected_server);
                            } else {
                                GetVehicleFeeDetailHandler.GetVehicleFeeDetailReponse response = (GetVehicleFeeDetailHandler.GetVehicleFeeDetailReponse) result;
                                if (!TextUtils.isEmpty(response.feeMessage)) {
                                    new SimpleDialog(main, response.feeMessage).show();
                                } else {
                                    new SimpleDialog(main, R.string.not_server_infor).show();
                                }
                            }
                        }
                    });
                    gvp.getVehicleFeeDetail(main.getLoginUser().userId, vehicleOnline.plate);
                }
            }
        } else if (id == R.id.detail_driver_phone_btn) {
            // Nothing happens when there is no vehicle or its phone number is empty.
            if (vehicleOnline == null || vehicleOnline.driverPhone.isEmpty())
                return;
            main.callSupport(vehicleOnline.driverPhone);
        }
    }

    @Override
    public void onBackPressed() {
        // Builds a fresh list fragment, which reloads alerts from the database, so a deletion made
        // here shows up there.
        main.showFragment(AlertFragment.newInstance());
    }
}
