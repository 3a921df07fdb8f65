/*
 * Hosts the main map screen. On creation it inflates the layout, creates a MapManager and a
 * network receiver, and shows the login fragment from the map-ready callback. Menu keys switch
 * fragments or open dialogs. Server logout and the 20-minute idle timer both stop the TCP link,
 * mark the account logged out and return to the login fragment. sentLoginMessage starts the
 * receive thread with a fresh PushMessageToView. onResume rebuilds that connection only when
 * isRelogin is set, and it reloads the vehicle lists if the app was stopped for at least 10
 * minutes. mUser, isRelogin, mPushMsgToView and timeStartOnStop are the shared state across these
 * paths.
 */
package com.peltafen.gpsapp.gpslibs;

import static com.peltafen.gpsapp.constant.Constants.DESTROY_APP_TIME;
import static com.peltafen.gpsapp.constant.Constants.TIME_RESUME_UPDATE_DATA;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.AbstractFragment;
import com.peltafen.gpsapp.base.ToastUtils;
import com.peltafen.gpsapp.base.dialog.DialogWaitRequest;
import com.peltafen.gpsapp.base.gps.FusedLocation;
import com.peltafen.gpsapp.base.gps.LocationUpdateChanged;
import com.peltafen.gpsapp.base.map.MapManager;
import com.peltafen.gpsapp.base.menu.NavigationMenuActivity;
import com.peltafen.gpsapp.base.net.NetBroadcastReceiver;
import com.peltafen.gpsapp.base.net.OnChangeNetworkListener;
import com.peltafen.gpsapp.config.ActivityMap;
import com.peltafen.gpsapp.gpslibs.alert.AlertFragment;
import com.peltafen.gpsapp.gpslibs.feedback.FeedbackFragment;
import com.peltafen.gpsapp.gpslibs.help.HelpsActivity;
import com.peltafen.gpsapp.gpslibs.home.TrackingFragment;
import com.peltafen.gpsapp.gpslibs.home.search.VehicleListFragment;
import com.peltafen.gpsapp.gpslibs.login.DialogLogoutConfirm;
import com.peltafen.gpsapp.gpslibs.login.GetLoginFragment;
import com.peltafen.gpsapp.model.LockedVehicle;
import com.peltafen.gpsapp.model.VehicleOnline;
import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.user.GetLogoutHandler;
import com.peltafen.gpsapp.protocol.http.vehicle.GetVehicleOnlineHandler;
import com.peltafen.gpsapp.protocol.tcp.BAMessage;
import com.peltafen.gpsapp.protocol.tcp.BAMessageType;
import com.peltafen.gpsapp.protocol.tcp.RecvQThread;
import com.peltafen.gpsapp.protocol.tcp.TCPManager;
import com.peltafen.gpsapp.protocol.tcp.recv.AlertMessage;
import com.peltafen.gpsapp.sql.bo.AlertHistory;
import com.peltafen.gpsapp.sql.dao.AlertHistoryDAO;
import com.peltafen.gpsapp.sql.dao.GetLoginDAO;
import com.peltafen.gpsapp.utils.LogFile;
import com.peltafen.gpsapp.utils.annotation.MethodMaskMessage;
import com.peltafen.gpsapp.widget.ExtendedTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends NavigationMenuActivity implements OnChangeNetworkListener {

    /**
     * Quản lý đăng ký bản tin.
     */
    public SparseBooleanArray mMessageStatus;

    protected LocationUpdateChanged mLocationUpdateChanged;
    private MapManager mapManager;

    /**
     * kiem tra network
     */
    protected NetBroadcastReceiver netReceiver;
    private ExtendedTextView shadowTopAlert;

    //khi app khong hoat dong, reset lai du lieu sau 20 phut
    private Handler timeoutSleepAppHandler;
    /**
     * Wall-clock milliseconds taken in onStop. onResume subtracts it from the current time to
     * decide whether vehicles are reloaded.
     */
    private long timeStartOnStop;
    /**
     * Set to true by ProcessLogin.start after a reconnect and enqueue succeed. Logout and the idle
     * timeout set it back to false, so a later onResume does not reconnect.
     */
    public boolean isRelogin = false;

    /**
     * Stays null until sentLoginMessage runs. Its login and relogin processes are cancelled in
     * disconnectAll.
     */
    private PushMessageToView mPushMsgToView;

    @Override
    public int getPanelId() {
        return R.id.main_frame;
    }

    @Override
    public void onCreateNavigation(Bundle savedInstanceState) {
        // Marks this screen as running in the ActivityMap registry.
        ActivityMap.MAIN_HOME.setRunning(true);

        // The layout must be inflated into frameContainer before findFragmentById and findViewById
        // below can find the map and the alert bar.
        FrameLayout.inflate(this, R.layout.home_main_activity, frameContainer);
        mLocationUpdateChanged = new LocationUpdateChanged(this);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        mapManager = new MapManager(this);

        mMessageStatus = new SparseBooleanArray();

        netReceiver = new NetBroadcastReceiver();
        // Binds the receiver here, and onDestroy unbinds it. setOnChangeNetworkListener at the end
        // of this method depends on this object already existing.
        netReceiver.bind(this);
        timeoutSleepAppHandler = new Handler();
        // If the fragment manager already holds an AbstractFragment when this runs, that fragment
        // is removed and the activity restarted. The return skips the rest of setup, including the
        // map callback and the alert bar.
        AbstractFragment abf = getStackAbstractFragment();
        if (abf != null) {
            removeFragment(abf);
            restartActivity();
            return;
        }

        // The login fragment is shown only inside the map callback, after onMapReadyFinish has
        // received the map. If googleMap is already set here, neither call runs from this method.
        if (mapManager.googleMap == null) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mapManager.onMapReadyFinish(googleMap);
                    showFragment(GetLoginFragment.newInstance());
                }
            });
        }

        shadowTopAlert = (ExtendedTextView) findViewById(R.id.home_alert);

        // Tapping the offline bar opens the system Wi-Fi settings.
        shadowTopAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });

        // Sets the bar's initial visibility from the current network state. Later changes arrive
        // through onChangeNetwork.
        if (!isEnableNetwork()) {
            shadowTopAlert.setVisibility(View.VISIBLE);
        } else {
            shadowTopAlert.setVisibility(View.GONE);
        }
        setOnChangeNetworkListener(MainActivity.this);
    }

    @Override
    public void onMenuItemClick(int key) {
        super.onMenuItemClick(key);
        switch (key) {
            case 0:
                setCheckedItemNavigation(0);
                break;
            case 1:
                showFragment(AlertFragment.newInstance());
                break;
            case 2:
                showDialogFragment(FeedbackFragment.newInstance());
                break;
            case 3:
                startActivity(new Intent(this, HelpsActivity.class));
                break;
            case 4:
                new DialogLogoutConfirm(this).show();
                break;
        }
    }

    /**
     * Shows a wait dialog and asks the server to log out the device key. A null response or status
     * 0 shows the not-connected toast. Status 1 runs the local teardown, and any other status does
     * nothing beyond closing the dialog.
     */
    public void doLogoutAcc() {
        DialogWaitRequest.show(this);
        new GetLogoutHandler(new OnReponseListener() {

            @Override
            public <T> void updateResult(int requestCode, T data) {
                DialogWaitRequest.dismiss(MainActivity.this);
                int messageRID = R.string.not_connected_server;
                if (data == null) {
                    ToastUtils.showToast(MainActivity.this, messageRID);
                } else {
                    GetLogoutHandler.GetLogoutReponseModel _responseModel = (GetLogoutHandler.GetLogoutReponseModel) data;
                    if (_responseModel.status == 1) {
                        // The connection is torn down and isRelogin cleared before
                        // updateLoginStatus shows the login fragment, so a later onResume does not
                        // reconnect.
                        dismissDialog();
                        disconnectAll();
                        isRelogin = false;
                        updateLoginStatus();
                        // Resets the active vehicle so no selection from the previous session
                        // remains.
                        getLoginUser().vehicleActice = new VehicleOnline();

                    } else if (_responseModel.status == 0) {
                        ToastUtils.showToast(MainActivity.this, messageRID);
                    }
                }

            }

        }).requestLogout(mUser.deviceKey);
    }

    /**
     * Tied by the annotation to the alert message type. It casts receivedData to AlertMessage,
     * turns it into an AlertHistory entry tagged with the current user name, and saves that entry
     * through the DAO.
     */
    @MethodMaskMessage(index = BAMessageType.ALERT_MESSAGE)
    public void doAlertMessage(BAMessage baMessage) {
        AlertMessage message = (AlertMessage) baMessage.receivedData;
        AlertHistory mAlertHistory = new AlertHistory();
        mAlertHistory.onUpdateAlert(message, getLoginUser().userName);
        new AlertHistoryDAO(this).insertAlertHistory(mAlertHistory);
    }

    /**
     * Nhận từ màn hình khác gửi về $requestCode : key màn hình cần lấy data $resultCode : trạng
     * thái RESULT_OK hay LOI $data : noi dung can nhan
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results reach the active fragment, and only if one exists. Cancelled or
        // failed results are dropped.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (activeFragment != null)
                    activeFragment.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * ham update giao dien
     */
    @Override
    public void onUpdateFilterNavigation(View view) {
        // Forwards to the active fragment without a null check.
        getActiveFragment().onUpdateFilterNavigation(view);
    }

    /**
     * Stops receiving, then closes the TCP link, then cancels any pending login or relogin
     * process. The null checks let this run before sentLoginMessage has ever been called.
     */
    public void disconnectAll() {
        RecvQThread.getInstance().killRecvQThread();
        TCPManager.getInstance().disconnect();
        if (mPushMsgToView != null && mPushMsgToView.processLogin != null) {
            mPushMsgToView.processLogin.cancel();
        }

        if (mPushMsgToView != null && mPushMsgToView.processRelogin != null) {
            mPushMsgToView.processRelogin.cancel();
        }
    }

    /**
     * Each call builds a new PushMessageToView and starts the receive-thread singleton with it and
     * its keep-alive. It then forces the keep-alive to perform a relogin.
     */
    public void sentLoginMessage() {
        mPushMsgToView = new PushMessageToView(this);
        RecvQThread recvThread = RecvQThread.getInstance();
        recvThread.start(mPushMsgToView, mPushMsgToView.pushKeepAlive);
        mPushMsgToView.pushKeepAlive.setForceRelogin(true);
    }

    public void setOnChangeNetworkListener(OnChangeNetworkListener onChangeNetworkListener) {
        // Forwards network state changes from the receiver to the given listener. This needs
        // netReceiver to have been created in onCreateNavigation.
        netReceiver.setOnChangeNetworkListener(onChangeNetworkListener);
    }

    /**
     * Logs out only on the device: it clears isLogin, saves the account, closes any wait dialog
     * and shows the login fragment. No request is sent to the server.
     */
    protected void updateLoginStatus() {
        mUser.isLogin = false;
        new GetLoginDAO(this).updateAccount(mUser);
        DialogWaitRequest.dismiss(this);
        showFragment(GetLoginFragment.newInstance());
    }

    /**
     * Returns vehicles whose plate, ignoring case, matches no locked entry with LOCK status. For
     * example, plates A and B with B locked gives A. isLocked becomes true when such a lock is
     * found, and only then is the vehicle left out.
     */
    private List<VehicleOnline> findVehicleOnTwoList(List<VehicleOnline> vehicles,
            List<LockedVehicle> lockedVehicles) {
        List<VehicleOnline> result = new ArrayList<VehicleOnline>();
        for (VehicleOnline vo : vehicles) {
            boolean isLocked = false;
            for (LockedVehicle v : lockedVehicles) {
                if (v.lockVehiclePlate.equalsIgnoreCase(vo.plate)
                        && v.lockStatus == LockedVehicle.LockStatus.LOCK.ordinal()) {
                    isLocked = true;
                }
            }
            if (!isLocked) {
                result.add(vo);
            }
        }
        return result;
    }

    /**
     * Loads the user's online and locked vehicles from the server. A null response is ignored.
     * Each stored list is replaced only when the new one is non-empty. For example, a response
     * with vehicles [A, B] and an empty locked list replaces vehiclesMaps but keeps the previous
     * vehicleLockMaps.
     */
    private void getVehicleOnlineHandler() {
        new GetVehicleOnlineHandler(new OnReponseListener() {

            @Override
            public <T> void updateResult(int requestCode, T data) {
                if (data == null) {
                    return;
                }

                GetVehicleOnlineHandler.GetVehicleOnlineReponseModel model = (GetVehicleOnlineHandler.GetVehicleOnlineReponseModel) data;
                if (model.vehicles != null && model.vehicles.size() > 0) {
                    mUser.vehiclesMaps.clear();
                    mUser.vehiclesMaps = model.vehicles;
                }

                if (model.lockedVehicles != null && model.lockedVehicles.size() > 0) {
                    mUser.vehicleLockMaps.clear();
                    mUser.vehicleLockMaps = model.lockedVehicles;
                }
                // The method stops only when both lists are non-null and empty. If either list is
                // null, it continues with the stored lists.
                if (model.vehicles != null && model.vehicles.size() <= 0 && model.lockedVehicles != null
                        && model.lockedVehicles.size() <= 0) {
                    return;
                }

                try {
                    // With no AbstractFragment on screen, the activity is restarted. Otherwise the
                    // view and map updates are posted through runOnUiThread so they run on the UI
                    // thread.
                    final AbstractFragment fragment = getStackAbstractFragment();
                    if (fragment == null) {
                        restartActivity();
                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (fragment instanceof VehicleListFragment) {
                                    ((VehicleListFragment) fragment).updateListVehicle(
                                            mUser.vehiclesMaps, mUser.vehicleLockMaps);
                                } else if (fragment instanceof TrackingFragment) {
                                    // For the tracking view, the old map markers are cleared
                                    // first. With no locks the clusterer gets a copy of all
                                    // vehicles; otherwise it gets only the vehicles whose plates
                                    // are not locked.
                                    mapManager.googleMap.clear();
                                    List<VehicleOnline> vehicles = null;
                                    if (mUser.vehicleLockMaps.size() <= 0) {
                                        vehicles = new ArrayList<VehicleOnline>(mUser.vehiclesMaps);
                                    } else {
                                        vehicles = findVehicleOnTwoList(mUser.vehiclesMaps,
                                                mUser.vehicleLockMaps);
                                    }

                                    ((TrackingFragment) fragment).setUpClusterer(vehicles, false);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure here is only logged, so the screen keeps its previous data.
                    LogFile.e("" + e);
                }
            }
        }).getVehicleOnline(mUser.userId);
    }

    /**
     * Cancels any pending timeout and arms a new 20-minute one. When it fires and the activity is
     * not finishing, the app disconnects and returns to login without a server logout. onResume
     * and onDestroy cancel it.
     */
    private void setTimeOutSleepApp() {
        if (timeoutSleepAppHandler == null) {
            timeoutSleepAppHandler = new Handler();
        }
        timeoutSleepAppHandler.removeCallbacksAndMessages(null);
        timeoutSleepAppHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!MainActivity.this.isFinishing()) {
                    disconnectAll();
                    isRelogin = false;
                    updateLoginStatus();
                }
            }
        }, DESTROY_APP_TIME);
    }

    /**
     * A null fragment is a no-op. commitAllowingStateLoss lets the removal go through even after
     * the activity's state has been saved.
     */
    public void removeFragment(AbstractFragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Walks the fragment list from the end, returning the last AbstractFragment found, or null.
     * For example, [map fragment, X] where X is an AbstractFragment gives X, and [map fragment]
     * alone gives null.
     */
    public AbstractFragment getStackAbstractFragment() {
        List<Fragment> listFragment = getSupportFragmentManager().getFragments();
        if (listFragment == null) {
            return null;
        }

        for (int i = listFragment.size() - 1; i >= 0; i--) {
            Fragment fragment = listFragment.get(i);
            if (fragment != null && fragment instanceof AbstractFragment) {
                return (AbstractFragment) fragment;
            }
        }
        return null;
    }

    public MapManager getMapManager() {
        return mapManager;
    }

    /**
     * Removes the topmost AbstractFragment, if any, and then restarts the activity.
     */
    public void onRestartApp() {
        removeFragment(getStackAbstractFragment());
        restartActivity();
    }

    /**
     * Only CONNECTED hides the offline bar; every other state shows it.
     */
    @Override
    public void onChangeNetwork(NetworkInfo.State state) {
        if (state == NetworkInfo.State.CONNECTED) {
            shadowTopAlert.setVisibility(View.GONE);
        } else {
            shadowTopAlert.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        // Cancels the idle timer first so it cannot log the user out after they return. The
        // connection is rebuilt only after an earlier login (mPushMsgToView set and isRelogin
        // true). Vehicles are reloaded only after 10 minutes or more away: a stop 9 minutes
        // earlier skips the reload, while one 10 minutes earlier triggers it.
        super.onResume();
        if (timeoutSleepAppHandler != null) {
            timeoutSleepAppHandler.removeCallbacksAndMessages(null);
        }
        FusedLocation.get().startLocationUpdates(this);
        if (mPushMsgToView != null && isRelogin) {
            disconnectAll();
            sentLoginMessage();

            long currentTime = System.currentTimeMillis();
            if (currentTime - timeStartOnStop >= TIME_RESUME_UPDATE_DATA) {
                getVehicleOnlineHandler();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Arms the idle logout, records the stop time used by onResume, and stops location
        // updates.
        setTimeOutSleepApp();
        timeStartOnStop = System.currentTimeMillis();

        FusedLocation.get().stopLocationUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbinds the receiver, cancels the pending idle timeout and disconnects, so no callback
        // or socket outlives the activity.
        netReceiver.unBind(this);
        timeoutSleepAppHandler.removeCallbacksAndMessages(null);
        disconnectAll();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
