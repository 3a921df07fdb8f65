/*
 * Fills a detail screen for the vehicle the logged-in user has selected, reading it once in onInit
 * and then writing its address, fee notice, driver, plate, engine, fuel, trip and GSM data into
 * the layout's views in setContent. The fee notice picks its text and color from messageId, and
 * messageId 2 also blocks the camera and temperature buttons, sending a fee-detail request
 * instead. getWarrningFee shows a wait dialog, asks the server for the fee message and shows it in
 * a dialog or a toast. Back navigation, from the toolbar or the back action, replaces this screen
 * with a new TrackingFragment.
 */
package com.peltafen.gpsapp.gpslibs.home.detail;

import android.annotation.SuppressLint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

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
import com.peltafen.gpsapp.model.VehicleOnline;
import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.vehicle.GetVehicleFeeDetailHandler;
import com.peltafen.gpsapp.utils.Utils;
import com.peltafen.gpsapp.utils.annotation.MethodMask;
import com.peltafen.gpsapp.widget.ExtendedTextView;
import com.peltafen.gpsapp.widget.ImageTextViewLayout;
import com.peltafen.gpsapp.widget.ImageTwoTextViewLayout;
import com.peltafen.gpsapp.widget.button.ButtonIconTextVertical;

/**
 * Xe đang hoạt động
 */
public class VehicleDetailFragment extends AbstractFragment implements View.OnClickListener {

    private MainActivity main;
    // xe dùng hoạt đông
    private VehicleOnline mVehicle;

    /**
     * Creates the fragment with arguments from buildParentArguments, carrying this screen's
     * controller id, title string and layout; it takes no vehicle, since the vehicle is read from
     * the activity in onInit.
     */
    @MethodMask("newInstance")
    public static VehicleDetailFragment newInstance() {
        VehicleDetailFragment fragment = new VehicleDetailFragment();
        fragment.setArguments(buildParentArguments(
                ControllerId.VEHICLE_DETAIL_FRAGMENT,
                R.string.vehicle_detail_title,
                R.layout.vehicle_detail_layout));
        return fragment;
    }

    @Override
    public void onInit(View view) {
        super.onInit(view);
        // Both fields set here are read by every other method, so onInit has to run before
        // setContent and before any click is handled; the cast assumes the fragment is hosted by
        // MainActivity.
        main = (MainActivity) getActivity();
        main.setBackHeader();
        // mVehicle refers to the same object the login user holds, so any change made here, such
        // as clamping the battery value below, is visible through the login user as well.
        mVehicle = main.getLoginUser().vehicleActice;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setContent(View view) {
        //Địa chỉ xe
        ImageTextViewLayout address = view.findViewById(R.id.vehicle_detail_address);
        // getStringRes already puts a space in front of the label, so the address line starts with
        // a space and has another space before the address.
        if (!TextUtils.isEmpty(mVehicle.address)) {
            address.setText(getStringRes(R.string.vehicle_detail_address) + " " + mVehicle.address);
        } else {
            address.setText(getStringRes(R.string.vehicle_detail_address_empty));
        }

        // Trường hợp quá hạn hoặc cảnh báo phí
        ExtendedTextView vehicleMsgFee = view.findViewById(R.id.vehicle_msg_fee);
        int blueColor = ContextCompat.getColor(main, R.color.blue_main);
        int redColor = ContextCompat.getColor(main, R.color.red_main);
        // An empty fee message hides the notice whatever messageId is; ids 0 and 4 show it in blue
        // after a generic label; ids not matched by any branch leave the view as the layout
        // defines it.
        if (TextUtils.isEmpty(mVehicle.messageFee)) {
            vehicleMsgFee.setVisibility(View.GONE);
        } else if ((mVehicle.messageId == 0 && !TextUtils.isEmpty(mVehicle.messageFee))||
                (mVehicle.messageId == 4 && !TextUtils.isEmpty(mVehicle.messageFee))) {
            vehicleMsgFee.setVisibility(View.VISIBLE);
            vehicleMsgFee.setText(getStringRes(R.string.detail_fee_other) + " " + mVehicle.messageFee);
            vehicleMsgFee.setTextColor(blueColor);
        } else if (mVehicle.messageId == 1) {
            vehicleMsgFee.setVisibility(View.VISIBLE);
            // maturityDate is in seconds. The 1000L multiplier keeps the sum in long range:
            // 1,700,000,000 s × 1000 does not fit in an int. SharedCache.getDeltaTime() is then
            // subtracted in milliseconds.
            vehicleMsgFee.setText(getStringRes(R.string.detail_fee_five)
                    + " " + Utils.formatTimeDate(mVehicle.maturityDate * 1000L - SharedCache.getDeltaTime(),
                    Setting.get().getLocale()));
            vehicleMsgFee.setTextColor(blueColor);
        } else if (mVehicle.messageId == 2){
            // For messageId 2 the address row is hidden and the notice itself becomes a link that
            // requests the fee details.
            address.setVisibility(View.GONE);
            vehicleMsgFee.setVisibility(View.VISIBLE);
            String str = getStringRes(R.string.detail_fee_six);
            Spannable spanString = new SpannableString(str);
            // The last 8 characters of the notice get their own color: with a 30-character string,
            // characters 0 to 21 are red and 22 to 28 blue, while character 29 keeps the view's
            // default color because the blue span ends one short of the end.
            spanString.setSpan(new ForegroundColorSpan(redColor), 0, spanString.length()-8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(blueColor), spanString.length()-8, spanString.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            vehicleMsgFee.setText(spanString);
            vehicleMsgFee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getWarrningFee();
                }
            });
        }

        // request fee for vehicle if over fee
        ButtonIconTextVertical btnCamera = view.findViewById(R.id.vehicle_view_camera_btn);
        // All three buttons go to onClick below, which checks messageId before opening the camera
        // or temperature screens.
        btnCamera.setOnClickListener(this);
        ButtonIconTextVertical btnFuel = view.findViewById(R.id.vehicle_view_fuel_btn);
        btnFuel.setOnClickListener(this);
        ButtonIconTextVertical btnTemperature = view.findViewById(R.id.vehicle_temperature_btn);
        btnTemperature.setOnClickListener(this);
        // Any exception in this block, such as a missing vehicleDetail or vehicleHTN, is logged
        // and stops the filling there, so rows after the failing one keep their layout defaults.
        try {
            // Tên tài xế
            ExtendedTextView driverName = view.findViewById(R.id.vehicle_detail_driver_name);
            // The name is trimmed only for this check, so a name of only spaces counts as empty;
            // the empty text reuses the licence's empty string.
            if (!TextUtils.isEmpty(mVehicle.vehicleDetail.vehicleHTN.driverName.trim())) {
                driverName.setText(getString(R.string.vehicle_detail_name) + " " + mVehicle.vehicleDetail.vehicleHTN.driverName);
            } else {
                driverName.setText(getString(R.string.vehicle_detail_license_empty));
            }
            // Calling driver
            ExtendedTextView driverPhone = view.findViewById(R.id.vehicle_detail_driver_phone);
            ImageView callDriver = view.findViewById(R.id.detail_driver_phone_btn);
            // The number is read again when the call icon is tapped, so the call uses the
            // vehicle's value at tap time.
            if (!mVehicle.vehicleDetail.vehicleHTN.mobileNumber.isEmpty()) {
                if (!TextUtils.isEmpty(mVehicle.vehicleDetail.vehicleHTN.mobileNumber)) {
                    driverPhone.setText(getStringRes(R.string.vehicle_detail_driver_phone) + " " + mVehicle.vehicleDetail.vehicleHTN.mobileNumber);
                    callDriver.setVisibility(View.VISIBLE);
                    driverPhone.setVisibility(View.VISIBLE);
                    callDriver.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            main.callSupport(mVehicle.vehicleDetail.vehicleHTN.mobileNumber);
                        }
                    });
                }
            } else {
                driverPhone.setVisibility(View.GONE);
                callDriver.setVisibility(View.GONE);
            }

            //Số giấy phép lái xe
            ImageTwoTextViewLayout licence = view.findViewById(R.id.vehicle_detail_license);
            if (!TextUtils.isEmpty(mVehicle.vehicleDetail.vehicleHTN.driverLicense)) {
                licence.setTextValue(mVehicle.vehicleDetail.vehicleHTN.driverLicense);
            } else {
                licence.setTextValue(getString(R.string.vehicle_detail_license_empty));
            }
            //Biển kiểm soát
            ImageTwoTextViewLayout plate = view.findViewById(R.id.vehicle_detail_plate);
            // With no plate or VIN the row keeps whatever text the layout gives it, unlike the
            // licence row, which gets an explicit empty text.
            if (!TextUtils.isEmpty(mVehicle.plate)) {
                plate.setTextValue(mVehicle.plate);
            }
            //Số khung
            ImageTwoTextViewLayout vin = view.findViewById(R.id.vehicle_detail_vin);
            if (!TextUtils.isEmpty(mVehicle.vehicleDetail.vehicleHTN.VIN)) {
                vin.setTextValue(mVehicle.vehicleDetail.vehicleHTN.VIN);
            }
            //Trạng thái động cơ
            ImageTwoTextViewLayout engineState = view.findViewById(R.id.vehicle_detail_engine_state);
            // engineState() and airConditionerOn() return string resource ids, resolved here
            // against the activity's resources.
            engineState.setTextValue(main.getResources().getString(mVehicle.engineState()));

            //Điều hòa
            ImageTwoTextViewLayout dh = view.findViewById(R.id.vehicle_detail_dh);
            dh.setTextValue(main.getResources().getString(mVehicle.airConditionerOn()));

            // Nhiệt độ
            ImageTwoTextViewLayout temperature = view.findViewById(R.id.vehicle_detail_temperature);
            temperature.setTextValue(mVehicle.vehicleDetail.temperature + " °C");

            // phần trăm pin
            ImageTwoTextViewLayout pinPercen = view.findViewById(R.id.vehicle_detail_percent_battery);
            // A negative percentage is clamped to 0 on the shared vehicle object and shown as a
            // bare "0" without the percent sign; for example -1 becomes "0".
            if (mVehicle.vehicleDetail.percenInternalBattery < 0) {
                mVehicle.vehicleDetail.percenInternalBattery = 0;
                pinPercen.setTextValue("" + mVehicle.vehicleDetail.percenInternalBattery);
            } else {
                pinPercen.setTextValue(mVehicle.vehicleDetail.percenInternalBattery + " %");
            }
            //Số lít nhiên liệu
            ImageTwoTextViewLayout fuel = view.findViewById(R.id.vehicle_detail_fuel);
            fuel.setDividerVisible(View.GONE);
            fuel.setTextValue(mVehicle.vehicleDetail.vehicleNL.numberOfLiters + "/" + mVehicle.vehicleDetail.vehicleNL.capacity + " " + getStringRes(R.string.liter));
            // đồ thị phần trăm nhiên liêu trong xe
            ProgressBar progressBar = view.findViewById(R.id.vehicle_detail_fuel_process);
            // The (int) casts truncate toward zero: a capacity of 60.7 and 45.9 litres draw a bar
            // of 45 out of 60, while the text above keeps the full values.
            progressBar.setMax((int) mVehicle.vehicleDetail.vehicleNL.capacity);
            progressBar.setProgress((int) mVehicle.vehicleDetail.vehicleNL.numberOfLiters);

            //Tốc độ
            ImageTwoTextViewLayout speed = view.findViewById(R.id.vehicle_detail_speed);
            speed.setTextValue(mVehicle.velocity + " km/h");
            //Số km trong ngày
            ImageTwoTextViewLayout kmInday = view.findViewById(R.id.vehicle_detail_km_on_day);
            kmInday.setTextValue(Utils.formatKmOnDay(mVehicle.vehicleDetail.totalKm));
            //Cảnh báo tốc độ
            ImageTwoTextViewLayout vehicleSpeedWaning = view.findViewById(R.id.vehicle_detail_speed_alert);
            vehicleSpeedWaning.setTextValue(mVehicle.vehicleDetail.speedOverCount);
            //Số lần dừng
            ImageTwoTextViewLayout vehicleStopCount = view.findViewById(R.id.vehicle_detail_stop_count);
            vehicleStopCount.setTextValue(mVehicle.vehicleDetail.stopCount);

            //Tổng thời gian dừng
            ImageTwoTextViewLayout vehicleStopTime = view.findViewById(R.id.vehicle_detail_stop_time);
            // stopTime is multiplied by 60 before it is handed to the formatter.
            vehicleStopTime.setTextValue(Utils.formatTimeStop(mVehicle.vehicleDetail.stopTime * 60, Setting.get().getLocale()));
            //Số lần mở cửa
            ImageTwoTextViewLayout vehicleDoorOpen = view.findViewById(R.id.vehicle_detail_count_door_open);
            vehicleDoorOpen.setTextValue(mVehicle.vehicleDetail.vehicleHTN.doorOpenCount);
            //Thời gian chạy liên tục
            ImageTwoTextViewLayout runningTime = view.findViewById(R.id.vehicle_detail_runing_time);
            // From 60 minutes up, the minutes are turned into seconds for formatLabelTime, so 90
            // minutes passes 5400; below that the raw count is followed by the label, so 45
            // becomes "45" then a space and the minutes label.
            if (mVehicle.vehicleDetail.vehicleHTN.minutesOfDrivingTimeContinuous >= 60) {
                runningTime.setTextValue(Utils.formatLabelTime(mVehicle.vehicleDetail.vehicleHTN.minutesOfDrivingTimeContinuous * 60, Setting.get().getLocale()));
            } else {
                runningTime.setTextValue(mVehicle.vehicleDetail.vehicleHTN.minutesOfDrivingTimeContinuous + getStringRes(R.string.minutes_lanel));

            }
            //Thời gian chạy trong ngày
            ImageTwoTextViewLayout runTimeOnDay = view.findViewById(R.id.vehicle_detail_run_time_on_day);
            if (mVehicle.vehicleDetail.vehicleHTN.minutesOfDrivingTimeInDay >= 60) {
                runTimeOnDay.setTextValue(Utils.formatLabelTime(mVehicle.vehicleDetail.vehicleHTN.minutesOfDrivingTimeInDay * 60, Setting.get().getLocale()));
            } else {
                runTimeOnDay.setTextValue(mVehicle.vehicleDetail.vehicleHTN.minutesOfDrivingTimeInDay + getStringRes(R.string.minutes_lanel));
            }
            //Thời gian mất GSM
            ImageTwoTextViewLayout gpsTime = view.findViewById(R.id.vehicle_detail_gps_time);
            // The time of the last GPS fix is shown only when isLostGSM says the link is lost;
            // gpsTime is in seconds, so it is scaled to milliseconds and shifted by the cached
            // delta like the maturity date above.
            if (mVehicle.isLostGSM(main.getLoginUser())) {
                gpsTime.setVisibility(View.VISIBLE);
                gpsTime.setTextValue(Utils.formatDateTime(mVehicle.gpsTime * 1000L - SharedCache.getDeltaTime(), Setting.get().getLocale()));
            } else {
                gpsTime.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("", "" + e);
        }

    }

    private void getWarrningFee() {
        // The wait dialog is dismissed first thing in the callback, so it closes on every outcome,
        // including a null response.
        DialogWaitRequest.show(main);
        GetVehicleFeeDetailHandler getVehicleFeeDetail = new GetVehicleFeeDetailHandler(new OnReponseListener() {
            @Override
            public <T> void updateResult(int status, T response) {
                DialogWaitRequest.dismiss(main);
                if (response == null) {
                    ToastUtils.showToast(main, R.string.not_connected_server);
                    return;
                }
                // A non-null response is cast to the handler's response type; an empty feeMessage
                // produces a toast instead of a dialog.
                GetVehicleFeeDetailHandler.GetVehicleFeeDetailReponse reponse = (GetVehicleFeeDetailHandler.GetVehicleFeeDetailReponse) response;
                if (!TextUtils.isEmpty(reponse.feeMessage)) {
                    new SimpleDialog(main, reponse.feeMessage).show();
                } else {
                    ToastUtils.showToast(main, R.string.not_server_infor);
                }
            }
        });
        // The request is keyed by the logged-in user's id and the vehicle's plate.
        getVehicleFeeDetail.getVehicleFeeDetail(main.getLoginUser().userId, mVehicle.plate);
    }

    // get string value by string id
    private String getStringRes(int resId) {
        // Every string fetched this way starts with a space, which the callers rely on when they
        // append it to a value, as with the minutes label.
        return " " + main.getResources().getString(resId);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow goes through the same back handling as the back action, and the item
            // is still passed to the superclass, whose result is returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.vehicle_view_camera_btn) {
            // With messageId 2 the camera and temperature buttons do not open their screens; they
            // request the fee details instead.
            if (mVehicle.messageId == 2) {
                getWarrningFee();
                return;
            }
            main.showFragment(VehicleImageFragment.newInstance());
        } else if (id == R.id.vehicle_view_fuel_btn) {
            // The fuel button only shows a fixed message and opens nothing.
            ToastUtils.showToast(main, "Chức năng đang cập nhật");
        } else if (id == R.id.vehicle_temperature_btn) {
            if (mVehicle.messageId == 2) {
                getWarrningFee();
                return;
            }
            main.showDialogFragment(VehicleTemperatureFragment.newInstance());
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not pop this screen; it shows a new TrackingFragment instead.
        main.showFragment(TrackingFragment.newInstance());
    }
}
