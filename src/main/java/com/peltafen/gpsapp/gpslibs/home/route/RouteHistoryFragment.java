/*
 * Loads a vehicle's past route for a chosen time window and shows it on the shared map with a
 * playback marker and an info panel. onInit takes the host activity, the active vehicle and the
 * map manager, then creates RouteHistoryDirections, which does the drawing and animation;
 * setContent wires the buttons. A time button calls requestRoute, which converts local
 * milliseconds to server seconds, sends GetRouteHistoryHandler and shows a wait dialog.
 * updateResult gets the reply, sets isShowRoute and passes a usable route to showDirection, which
 * fills the panel and hands drawing to directions. Play, speed and the info menu do nothing until
 * isShowRoute is true.
 */
package com.peltafen.gpsapp.gpslibs.home.route;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.animation.GeneralAnimationUtils;
import com.peltafen.gpsapp.base.AbstractFragment;
import com.peltafen.gpsapp.base.ControllerId;
import com.peltafen.gpsapp.base.ToastUtils;
import com.peltafen.gpsapp.base.dialog.DialogWaitRequest;
import com.peltafen.gpsapp.base.map.MapManager;
import com.peltafen.gpsapp.config.Configuration;
import com.peltafen.gpsapp.config.Setting;
import com.peltafen.gpsapp.config.SharedCache;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.home.TrackingFragment;
import com.peltafen.gpsapp.model.VehicleOnline;
import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.vehicle.GetRouteHistoryHandler;
import com.peltafen.gpsapp.protocol.tcp.BAMessage;
import com.peltafen.gpsapp.protocol.tcp.BAMessageType;
import com.peltafen.gpsapp.utils.Utils;
import com.peltafen.gpsapp.utils.annotation.MethodMask;
import com.peltafen.gpsapp.widget.ExtendedDoubleTextView;
import com.peltafen.gpsapp.widget.ExtendedTextView;
import com.google.android.gms.maps.GoogleMap;

/**
 * Acts as its own click listener for every button and as the HTTP response listener for the route
 * request, so both flows end in this class.
 */
public class RouteHistoryFragment extends AbstractFragment implements OnReponseListener, View.OnClickListener {
    // one hour
    private static final long ONE_HOUR = 3600000L;
    // four hour
    private static final long FOUR_HOUR = 14400000L;
    // eight hour
    private static final long EIGHT_HOUR = 28800000L;
    // one day
    private static final long ONE_DAY = 86400000L;

    /**
     * Parent row of the time-window buttons; resetButtons walks it to clear the highlight on every
     * ExtendedTextView inside, at any depth.
     */
    private LinearLayout btnLayout;
    private LinearLayout routeInfoLayout;
    /**
     * Created in onInit only when the map exists; owns the drawn polyline, the marker animator,
     * the playing flag isMoveMarkerCar and the per-step duration timeDurationMarker.
     */
    private RouteHistoryDirections directions;
    private VehicleOnline mVehicle;
    private MainActivity main;
    private MapManager mMapManager;
    private SeekBar routeSeekbarView;

    private ImageView satelliteBtn;

    private ExtendedTextView oneHour;
    private ExtendedTextView fourHour;
    private ExtendedTextView eightHour;
    private ExtendedTextView oneDay;
    private ExtendedTextView customTime;
    private ExtendedTextView speedViewBtn;

    private ExtendedTextView alertHelpLabel;

    private ExtendedDoubleTextView totalDistance;
    private ExtendedDoubleTextView totalDateTime;
    private ExtendedDoubleTextView velocityOnTime;

    private ImageView startBtn;
    /**
     * Set true only by updateResult when the reply has a non-blank directionDetail, and set false
     * on a null or empty reply.
     */
    protected boolean isShowRoute = false;
    /**
     * Stored in server seconds, already shifted by the delta, so retryRequestRoute can rebuild the
     * same window.
     */
    private long lastStartTime;
    private long lastEndTime;
    /**
     * Current playback multiplier; starts at 2 to match the "2x" label set in setContent.
     */
    private int speedPlayDefault = SpeedPlay.TWO_X.getValue();
    private int colorActive;
    private int colorUnActive;

    /**
     * Each value is the divisor applied to RouteHistoryDirections.TIME_DURATION_DEFAULT to get the
     * marker step duration.
     */
    public enum SpeedPlay {
        NONE(1),
        TWO_X(2),
        FOUR_X(4),
        EIGHT_X(8);

        private final int value;

        private SpeedPlay(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    @MethodMask("newInstance")
    public static RouteHistoryFragment newInstance() {
        RouteHistoryFragment fragment = new RouteHistoryFragment();

        // Passes the controller id, title, layout and menu to the base-class helper, which the
        // base fragment reads when it builds this screen.
        Bundle args = buildParentArguments(ControllerId.ROUTE_HISTORY_FRAGMENT,
                R.string.route_history_title,
                R.layout.vehicle_route_history,
                R.menu.info);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onInit(View mainView) {
        // Assumes the host is a MainActivity; the vehicle shown is whichever one the logged-in
        // user has marked active.
        main = (MainActivity) getActivity();
        main.setBackHeader();
        mVehicle = main.getLoginUser().vehicleActice;
        this.mMapManager = main.getMapManager();
        // Without a map the app is restarted and nothing below runs, nor does setContent, so the
        // padding and directions are not set up.
        if (mMapManager.googleMap == null) {
            main.onRestartApp();
            return;
        }
        // Pads the map at top and bottom by a dimension resource so route content is not hidden
        // under the overlay controls; onBackPressed removes this padding again.
        int padding = (int) getResources().getDimension(R.dimen.padding_map_default);
        this.mMapManager.googleMap.setPadding(0, padding, 0, padding);
        this.directions = new RouteHistoryDirections(main);
    }

    @Override
    public void setTitle() {
        // Uses mVehicle from onInit, so the title reads as the localized route-history title, a
        // space, then the plate.
        main.setTitle(getResources().getString(R.string.route_history_title) + " " + mVehicle.plate);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setContent(View inflatedView) {
        if (mMapManager.googleMap == null) {
            return;
        }
        // Clears whatever the previous screen drew and detaches its marker and map click handlers
        // so taps no longer reach that screen.
        mMapManager.googleMap.clear();
        mMapManager.googleMap.setOnMarkerClickListener(null);
        mMapManager.googleMap.setOnMapClickListener(null);
        colorActive = ContextCompat.getColor(main, R.color.main_bg);
        colorUnActive = ContextCompat.getColor(main, R.color.gray_main);

        satelliteBtn = inflatedView.findViewById(R.id.tracking_satellite_btn);
        satelliteBtn.setOnClickListener(this);
        // Map type follows the stored Configuration flag, so the satellite choice made here or on
        // another screen persists; the satellite button in onClick flips the same flag.
        if (Configuration.isConfigMapSatellite()) {
            mMapManager.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            satelliteBtn.setColorFilter(colorActive);
        } else {
            mMapManager.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            satelliteBtn.setColorFilter(colorUnActive);
        }

        // for auto zoom to marker car
        ImageView loCarBtn = inflatedView.findViewById(R.id.route_history_location_btn);
        loCarBtn.setOnClickListener(this);

        this.routeSeekbarView = inflatedView.findViewById(R.id.route_seekbar_view);
        this.btnLayout = inflatedView.findViewById(R.id.button_select_layout);

        // for cycle by one hour
        this.oneHour = inflatedView.findViewById(R.id.route_history_one_hour);
        this.oneHour.setOnClickListener(this);
        // for cycle by four hour
        this.fourHour = inflatedView.findViewById(R.id.route_history_four_hour);
        this.fourHour.setOnClickListener(this);
        // for cycle by eight hour
        this.eightHour = inflatedView.findViewById(R.id.route_history_eight_hour);
        this.eightHour.setOnClickListener(this);
        // for cycle by one day
        this.oneDay = inflatedView.findViewById(R.id.route_history_one_day);
        this.oneDay.setOnClickListener(this);
        // for cycle by customer time
        this.customTime = inflatedView.findViewById(R.id.route_history_customer);
        this.customTime.setOnClickListener(this);
        // for route info total
        this.routeInfoLayout = inflatedView.findViewById(R.id.route_history_info_layout);
        this.totalDistance = inflatedView.findViewById(R.id.route_history_total_distance);
        this.totalDistance.setBoldTextLeft();
        this.totalDateTime = inflatedView.findViewById(R.id.route_history_total_date_time);
        this.totalDateTime.setBoldTextLeft();
        this.velocityOnTime = inflatedView.findViewById(R.id.route_history_total_velocity);
        this.velocityOnTime.setBoldTextLeft();
        this.startBtn = inflatedView.findViewById(R.id.route_history_play);
        this.startBtn.setOnClickListener(this);
        // for show alert
        alertHelpLabel = inflatedView.findViewById(R.id.route_history_alert);
        // option speed play
        this.speedViewBtn = inflatedView.findViewById(R.id.route_history_speed_play);
        this.speedViewBtn.setText(SpeedPlay.TWO_X.getValue() + "x");
        this.speedViewBtn.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_info) {
            // With no route loaded the menu item is not handled here and returns false without
            // toggling the panel.
            if (!isShowRoute) return false;
            if (this.routeInfoLayout.getVisibility() == View.VISIBLE) {
                // The slide-out animation is started before the layout is set to GONE.
                GeneralAnimationUtils.hideSlideToRight(main, this.routeInfoLayout, null);
                this.routeInfoLayout.setVisibility(View.GONE);
            } else {
                this.routeInfoLayout.setVisibility(View.VISIBLE);
                GeneralAnimationUtils.showSlideToLeft(main, this.routeInfoLayout, null);
            }
        }
        // Home and info still fall through to the base implementation, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears every button in btnLayout first, so only the one passed in stays highlighted; the
     * fixed windows highlight before the network check, so a button can stay highlighted even when
     * no request is sent.
     */
    private void activeButton(ExtendedTextView view) {
        resetButtons(this.btnLayout);
        view.setTextColor(ContextCompat.getColor(main, R.color.main_bg));
        view.setBackgroundResource(R.drawable.tabs_tracking_active_bkg);
    }

    private void resetButtons(ViewGroup passedView) {
        // Recurses into nested groups, so buttons wrapped in inner layouts are reset too.
        for (int i = 0; i < passedView.getChildCount(); i++) {
            View v = passedView.getChildAt(i);
            if (v instanceof ExtendedTextView) {
                ExtendedTextView view = (ExtendedTextView) v;
                view.setTextColor(ContextCompat.getColor(main, R.color.white_full));
                view.setBackgroundResource(R.drawable.transperent);
            } else if (v instanceof ViewGroup) {
                ViewGroup view = (ViewGroup) v;
                resetButtons(view);
            }
        }
    }

    private void showDirection(GetRouteHistoryHandler.GetRouteHistoryReponseModel response) {
        // Distance comes from dateKm, formatted by Utils.formatDistance.
        totalDistance.setText(getResources().getString(R.string.route_history_distance_title), "" + Utils.formatDistance(response.dateKm));
        // Server start time is in seconds, so it is multiplied by 1000 and the delta subtracted to
        // get local milliseconds, the inverse of requestRoute.
        totalDateTime.setText(Utils.formatTimeDate(response.timePoint.startTime * 1000L - SharedCache.getDeltaTime(), Setting.get().getLocale()), "km/h");
        // The first velocity point gives the speed shown for the start of the route.
        velocityOnTime.setText(Utils.formatTimeHouse(response.timePoint.startTime * 1000L - SharedCache.getDeltaTime()), "" + ((int) response.velocityPoints.get(0).velocityPoint));
        routeInfoLayout.setVisibility(View.VISIBLE);
        GeneralAnimationUtils.showSlideToLeft(main, routeInfoLayout, null);
        // The seekbar, the two text views and the play button are handed to directions so playback
        // can update them as the marker moves.
        directions.drawDirections(mVehicle, response, routeSeekbarView, totalDateTime, velocityOnTime, startBtn);
    }

    /**
     * Hides the alert and info panel and wipes the map and the old polyline before sending, so a
     * stale route never shows while the new one loads.
     */
    private void requestRoute(long startTime, long endTime) {
        alertHelpLabel.setVisibility(View.GONE);
        routeInfoLayout.setVisibility(View.GONE);
        mMapManager.googleMap.clear();
        directions.removePolyline();
        // Adds the delta and divides by 1000, truncating the millisecond part; e.g. start
        // 1,000,000,400 ms with delta 5,000 gives 1,000,005,400 / 1000 = 1,000,005 s.
        lastStartTime = (startTime + SharedCache.getDeltaTime()) / 1000L;
        lastEndTime = (endTime + SharedCache.getDeltaTime()) / 1000L;
        new GetRouteHistoryHandler(this).getRouteHistory(main.getLoginUser(), mVehicle.plate, lastStartTime, lastEndTime);
        // The wait dialog stays up until updateResult dismisses it.
        DialogWaitRequest.show(main);
    }

    /**
     * Protected because DialogRouteEmptyAlert is given this fragment; the inverse conversion loses
     * the truncated milliseconds, e.g. 1,000,005 s with delta 5,000 returns 1,000,000,000 ms.
     */
    protected void retryRequestRoute() {
        // last times are stored as server seconds; convert back to local millis
        requestRoute(lastStartTime * 1000L - SharedCache.getDeltaTime(),
                lastEndTime * 1000L - SharedCache.getDeltaTime());
    }

    @SuppressLint("SetTextI18n")
    private void setSpeedPlayRoute() {
        // Speed has no effect until a route is loaded.
        if (!isShowRoute) return;
        if (speedPlayDefault == SpeedPlay.NONE.getValue()) {
            // Each step divides the 1x duration by the new multiplier: 600/2 = 300, 600/4 = 150,
            // 600/8 = 75.
            directions.timeDurationMarker = RouteHistoryDirections.TIME_DURATION_DEFAULT / SpeedPlay.TWO_X.getValue();
            speedPlayDefault = SpeedPlay.TWO_X.getValue();
            speedViewBtn.setText(speedPlayDefault + "x");
        } else if (speedPlayDefault == SpeedPlay.TWO_X.getValue()) {
            directions.timeDurationMarker = RouteHistoryDirections.TIME_DURATION_DEFAULT / SpeedPlay.FOUR_X.getValue();
            speedPlayDefault = SpeedPlay.FOUR_X.getValue();
            speedViewBtn.setText(speedPlayDefault + "x");
        } else if (speedPlayDefault == SpeedPlay.FOUR_X.getValue()) {
            directions.timeDurationMarker = RouteHistoryDirections.TIME_DURATION_DEFAULT / SpeedPlay.EIGHT_X.getValue();
            speedPlayDefault = SpeedPlay.EIGHT_X.getValue();
            speedViewBtn.setText(speedPlayDefault + "x");
        } else if (speedPlayDefault == SpeedPlay.EIGHT_X.getValue()) {
            // Leaving 8x resets to the fixed 1x duration of 600, so the cycle 1x, 2x, 4x, 8x, 1x
            // starts again.
            directions.timeDurationMarker = RouteHistoryDirections.TIME_DURATION_DEFAULT;
            speedPlayDefault = SpeedPlay.NONE.getValue();
            speedViewBtn.setText(speedPlayDefault + "x");
        }
    }

    /**
     * Toggles playback of the route marker; with no route it only shows the empty-route toast.
     */
    private void optionViewCarBtn() {
        if (!isShowRoute) {
            ToastUtils.showToast(main, main.getResources().getString(R.string.route_sync_empty));
            return;
        }
        if (directions.isMoveMarkerCar) {
            // Pausing removes the animator's listeners and clears isMoveMarkerCar, and the play
            // icon is shown again.
            if (directions.animator != null) {
                directions.animator.removeAllListeners();
            }
            startBtn.setImageResource(R.drawable.ic_tracking_play);
            directions.isMoveMarkerCar = false;
        } else {
            startBtn.setImageResource(R.drawable.ic_tracking_pause);
            directions.isMoveMarkerCar = true;
            // Resuming sets the flag before calling animateMarker.
            directions.animateMarker();
        }
    }

    /**
     * Opens the custom date-range dialog; any click on it dismisses it, but only the confirm
     * button highlights the custom button and requests the route.
     */
    private void selectimeRoute() {
        final RouteHistorySelectime selectime = RouteHistorySelectime.newInstance();
        selectime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                selectime.dismiss();
                if (id == R.id.btn_selectime_confirm) {
                    activeButton(customTime);
                    // The network is checked again at confirm time because it may have dropped
                    // while the dialog was open; here a failure opens the alert dialog instead of
                    // a toast.
                    if (!main.isEnableNetwork()) {
                        showDialogSyncFail("" + getResources().getString(R.string.route_sync_not_network));
                        return;
                    }
                    requestRoute(selectime.startTime.getTime(), selectime.endTime.getTime());
                }
            }
        });
        main.showDialogFragment(selectime);
    }

    private void showDialogSyncFail(String message) {
        // The alert gets this fragment so it can call back into it, such as retryRequestRoute.
        DialogRouteEmptyAlert alert = new DialogRouteEmptyAlert(main, RouteHistoryFragment.this, message);
        alert.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Read once per click so each fixed window ends at the click time; e.g. one hour requests
        // now - 3,600,000 ms to now.
        long now = System.currentTimeMillis();
        if (id == R.id.route_history_one_hour) {
            activeButton(oneHour);
            if (!main.isEnableNetwork()) {
                ToastUtils.showToast(main, R.string.route_sync_not_network);
                return;
            }
            requestRoute(now - ONE_HOUR, now);
        } else if (id == R.id.route_history_four_hour) {
            activeButton(fourHour);
            if (!main.isEnableNetwork()) {
                ToastUtils.showToast(main, R.string.route_sync_not_network);
                return;
            }
            requestRoute(now - FOUR_HOUR, now);
        } else if (id == R.id.route_history_eight_hour) {
            activeButton(eightHour);
            if (!main.isEnableNetwork()) {
                ToastUtils.showToast(main, R.string.route_sync_not_network);
                return;
            }
            requestRoute(now - EIGHT_HOUR, now);
        } else if (id == R.id.route_history_one_day) {
            activeButton(oneDay);
            if (!main.isEnableNetwork()) {
                ToastUtils.showToast(main, R.string.route_sync_not_network);
                return;
            }
            requestRoute(now - ONE_DAY, now);
        } else if (id == R.id.route_history_customer) {
            // Checks the network before opening the picker; unlike the fixed windows, the custom
            // button is highlighted only after confirm.
            if (!main.isEnableNetwork()) {
                ToastUtils.showToast(main, R.string.route_sync_not_network);
                return;
            }
            selectimeRoute();
        } else if (id == R.id.route_history_play) {
            optionViewCarBtn();
        } else if (id == R.id.route_history_speed_play) {
            setSpeedPlayRoute();
        } else if (id == R.id.route_history_location_btn) {
            directions.moveCameraToMarkerCar();
        } else if (id == R.id.tracking_satellite_btn) {
            // Flips both the map type and the button tint, then persists the new state so
            // setContent restores it.
            if (Configuration.isConfigMapSatellite()) {
                satelliteBtn.setColorFilter(colorUnActive);
                mMapManager.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                Configuration.setConfigMapSatellite(false);
            } else {
                satelliteBtn.setColorFilter(colorActive);
                mMapManager.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                Configuration.setConfigMapSatellite(true);
            }
        }
    }

    @Override
    public <T> void updateResult(int statuscode, T result) {
        // Dismissed first so the wait dialog closes on every outcome, including failure.
        DialogWaitRequest.dismiss(this.main);
        // A null result is treated as a failed request and opens the alert dialog.
        if (result == null) {
            isShowRoute = false;
            showDialogSyncFail("" + getResources().getString(R.string.route_sync_fail));
            return;
        }

        GetRouteHistoryHandler.GetRouteHistoryReponseModel responseModel = (GetRouteHistoryHandler.GetRouteHistoryReponseModel) result;
        // A blank or whitespace-only directionDetail means no movement in the window: a toast is
        // shown and nothing is drawn.
        if (TextUtils.isEmpty(responseModel.directionDetail.trim())) {
            isShowRoute = false;
            ToastUtils.showToast(main, main.getResources().getString(R.string.route_sync_empty));
            return;
        }

        isShowRoute = true;
        showDirection(responseModel);
    }

    @Override
    public void onReceivedMessage(BAMessage message) {
        // Only alert messages arriving while this screen is open are forwarded to the activity;
        // every other type is ignored.
        switch ((BAMessageType) message.messageType) {
            case ALERT_MESSAGE:
                main.doAlertMessage(message);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Removes the route line and the padding set in onInit before replacing this screen with
        // the tracking screen, so neither carries over.
        directions.removePolyline();
        mMapManager.setNonePaddingMap();
        main.showFragment(TrackingFragment.newInstance());
    }
}
