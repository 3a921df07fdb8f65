/*
 * Turns TCP connection events and decoded server messages into login state changes and view
 * updates for the main activity and its active fragment. Every connection event runs either a full
 * login or a relogin. Each connection event, and each message that passes its checksum, resets the
 * keep-alive receive counter, and valid messages are then dispatched by type. Login and relogin
 * acks store the session key and time offset and mark the message id in main.mMessageStatus.
 * Logout messages disconnect, and vehicle updates are merged into the active vehicle and the map
 * list before being passed to the fragment.
 */
package com.peltafen.gpsapp.gpslibs;

import android.net.NetworkInfo;
import android.view.View;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.AbstractFragment;
import com.peltafen.gpsapp.base.ToastUtils;
import com.peltafen.gpsapp.base.dialog.DialogWaitRequest;
import com.peltafen.gpsapp.base.dialog.SimpleDialog;
import com.peltafen.gpsapp.config.Configuration;
import com.peltafen.gpsapp.config.SharedCache;
import com.peltafen.gpsapp.model.VehicleOnline;
import com.peltafen.gpsapp.protocol.tcp.AbstractProcessedMessage;
import com.peltafen.gpsapp.protocol.tcp.BAMessage;
import com.peltafen.gpsapp.protocol.tcp.BAMessageType;
import com.peltafen.gpsapp.protocol.tcp.IKeepAliveTcp;
import com.peltafen.gpsapp.protocol.tcp.IMessageType;
import com.peltafen.gpsapp.protocol.tcp.NetAddress;
import com.peltafen.gpsapp.protocol.tcp.recv.AckLoginMessage;
import com.peltafen.gpsapp.protocol.tcp.recv.AckReloginMessage;
import com.peltafen.gpsapp.protocol.tcp.recv.ForceLogoutMessage;
import com.peltafen.gpsapp.protocol.tcp.recv.VehicleOnlineMessage;
import com.peltafen.gpsapp.utils.LogFile;
import com.peltafen.gpsapp.utils.annotation.MethodMaskMessage;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cập nhật dữ liệu thô nhận được lên View
 */
public class PushMessageToView extends AbstractProcessedMessage {

    ProcessLogin processLogin;
    ProcessRelogin processRelogin;
    /**
     * This same instance is handed to the TCP layer by getIKeepAliveTcp, so the resets done here
     * reach its receive counter.
     */
    PushKeepAlive pushKeepAlive;
    private MainActivity main;
    /**
     * While this is false, each connection event runs a full login. It turns true only if
     * main.isRelogin reads true right after processLogin.start().
     */
    private boolean isRelogin;

    PushMessageToView(MainActivity main) {
        super(main);
        this.main = main;
        // Read from main here, then again after each login attempt in onConnectionState.
        isRelogin = this.main.isRelogin;
        processLogin = new ProcessLogin(this.main);
        processRelogin = new ProcessRelogin(this.main);
        pushKeepAlive = new PushKeepAlive(this.main);
    }

    @Override
    public void onConnectionState(NetworkInfo.State state, BAMessage bAMessage) {
        // Connections do a full login until one is sent; every later connection does a relogin.
        if (!isRelogin) {
            processLogin.start();
            isRelogin = main.isRelogin;
        } else {
            processRelogin.start();
        }
        // Resetting here gives each new connection a fresh receive window before PushKeepAlive
        // throws for a relogin.
        pushKeepAlive.resetUpdateStatusTime();
    }

    @Override
    public void onHandleTimeout(BAMessage bAMessage) {
        // Kiểm tra xem có phải đang xử lý đăng nhập và đăng xuất không
        if (bAMessage.isHandleTimeout()) {
            // Tắt hộp thoại...
            DialogWaitRequest.dismiss(main);
            // Cập nhật giao diện sau khi bị timeout...
            if (main.getActiveFragment() != null) {
                main.getActiveFragment().onUpdateChange(1000, bAMessage);
            }
        } else {
            // Thông báo không thành công toast...
            ToastUtils.showToastWhite(main, bAMessage.getDescription());
        }
    }

    @Override
    public AbstractFragment getProcessedObject() {
        return main.getActiveFragment();
    }

    @Override
    public IMessageType getMessageType(int msgId) {
        return BAMessageType.getMessageType(msgId);
    }

    @Override
    public void handleReceivedMessage(BAMessage msg) {
        // Lỗi checksum dừng quá trình xử lý
        if (!msg.isChecksum) {
            return;
        }

        // Every message with a valid checksum resets the receive counter, including types the
        // switch below ignores.
        pushKeepAlive.resetUpdateStatusTime();
        // The cast relies on messageType coming from getMessageType, which returns BAMessageType
        // values.
        switch ((BAMessageType) msg.messageType) {
            case ACK_LOGIN:
                doAckLoginMessage(msg);
                break;
            case KEEP_ALIVE:
                doKeepAliveMessage(msg);
                break;
            case ACK_LOGOUT:
                doAckLogOutMessage();
                break;
            case ALERT_MESSAGE:
                doAlertMessage(msg);
                break;
            case FORCE_LOGOUT:
                doForceLogoutMessage(msg);
                break;
            case VEHICLE_ONLINE:
                doVehicleOnlineMessage(msg);
                break;
            case ACK_DEVICE_TOKEN:
                doAckDeviceTokenMessage();
                break;
            case ACK_RELOGIN:
                doAckReLoginMessage(msg);
                break;
            default:
                break;
        }
    }

    @MethodMaskMessage(index = BAMessageType.ACK_LOGIN)
    private void doAckLoginMessage(BAMessage msg) {
        // The ack is recorded before loginStatus is checked, so a rejected login is marked as
        // received too.
        main.mMessageStatus.put(msg.messageType.getId(), true);
        AckLoginMessage message = (AckLoginMessage) msg.receivedData;
        try {
            if (message.loginStatus) {
                SharedCache.setSessionKey(message.sessionKey);
                // Because of 1000L the product is computed as a long.
                SharedCache.setDeltaTime(msg.time * 1000L);
            }
        } catch (Exception ex) {
            // Cache errors are only logged, so the receive loop keeps running.
            LogFile.e(getClass().getName(), ex);
        }
    }


    @MethodMaskMessage(index = BAMessageType.KEEP_ALIVE)
    private void doKeepAliveMessage(BAMessage msg) {
        // Keep-alive messages reach a fragment only when one is active and viewed; otherwise they
        // are dropped.
        if (main.getActiveFragment() != null && main.getActiveFragment().isViewed()) {
            main.getActiveFragment().onReceivedMessage(msg);
        }
    }

    @MethodMaskMessage(index = BAMessageType.ACK_LOGOUT)
    private void doAckLogOutMessage() {
        main.dismissDialog();
        main.disconnectAll();
        main.isRelogin = false;
        main.updateLoginStatus();
        // The active vehicle becomes an empty VehicleOnline rather than null, so the null check in
        // doVehicleOnlineMessage still passes afterwards.
        main.getLoginUser().vehicleActice = new VehicleOnline();
    }

    @MethodMaskMessage(index = BAMessageType.ALERT_MESSAGE)
    private void doAlertMessage(BAMessage msg) {
        if (main.getActiveFragment() != null && main.getActiveFragment().isViewed()) {
            main.getActiveFragment().onReceivedMessage(msg);
        }
    }

    @MethodMaskMessage(index = BAMessageType.VEHICLE_ONLINE)
    private void doVehicleOnlineMessage(final BAMessage msg) {

        VehicleOnline vehicleOnline;
        /// Xử lý xe dang chọn hiện tại đang xem
        VehicleOnlineMessage vehicle = (VehicleOnlineMessage) msg.receivedData;
        if (main.getLoginUser().vehicleActice != null) {
            // The plates are compared ignoring case.
            if (vehicle.plate.equalsIgnoreCase(main.getLoginUser().vehicleActice.plate)) {
                vehicleOnline = new VehicleOnline();
                vehicleOnline.update(vehicle);
                // updateVehicle merges the stored vehicle with a fresh copy of the update, and its
                // result becomes the new active vehicle that the fragment receives.
                main.getLoginUser().vehicleActice = main.getLoginUser().vehicleActice.updateVehicle(
                        main.getLoginUser().vehicleActice, vehicleOnline);
                vehicleOnline = main.getLoginUser().vehicleActice;
                if (main.getActiveFragment() != null && main.getActiveFragment().isViewed()) {

                    // receivedData is replaced with the merged vehicle. The raw update stays in
                    // the local variable, so the map step below still reads it.
                    msg.receivedData = vehicleOnline;
                    main.getActiveFragment().onReceivedMessage(msg);
                }
            }
        }

        ////// Xe đang hiện thị trên map
        vehicleOnline = convertVehiclesMaps(main.getLoginUser().vehiclesMaps).get(vehicle.vehicleId);
        if (vehicleOnline != null) {
            vehicleOnline.update(vehicle);
            if (main.getActiveFragment() != null && main.getActiveFragment().isViewed()) {
                msg.receivedData = vehicleOnline;
                main.getActiveFragment().onReceivedMessage(msg);
            }

        }

    }


    /**
     * Entries are keyed by vehicleId, and for duplicate ids the last one wins. As a side effect,
     * each entry's filterChars is set to its plate. An empty list gives an empty map, and a null
     * list throws.
     */
    private ConcurrentHashMap<Long, VehicleOnline> convertVehiclesMaps(List<VehicleOnline> list) {
        ConcurrentHashMap<Long, VehicleOnline> map = new ConcurrentHashMap<Long, VehicleOnline>();
        VehicleOnline vehicleOnline;
        for (int i = 0; i < list.size(); i++) {
            vehicleOnline = list.get(i);
            vehicleOnline.filterChars = vehicleOnline.plate;
            map.put(vehicleOnline.vehicleId, vehicleOnline);
        }
        return map;
    }

    @MethodMaskMessage(index = BAMessageType.FORCE_LOGOUT)
    private void doForceLogoutMessage(BAMessage msg) {
        ForceLogoutMessage forceLogoutMessage = (ForceLogoutMessage) msg.receivedData;
        SimpleDialog dialog;
        // The server's own text is shown when it is non-empty; otherwise the built-in force-logout
        // string is used.
        if (!forceLogoutMessage.msg.isEmpty()) {
            dialog = new SimpleDialog(main, forceLogoutMessage.msg);
        } else {
            dialog = new SimpleDialog(main, R.string.logout_force_logout);
        }
        main.showDialog(dialog);
        // The connection is dropped at once, but login status and the active vehicle are only
        // reset when the user taps the dialog.
        main.disconnectAll();
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main.dismissDialog();
                main.dismissDialogFragment();
                main.updateLoginStatus();
                main.getLoginUser().vehicleActice = new VehicleOnline();
            }
        });
    }

    @MethodMaskMessage(index = BAMessageType.ACK_DEVICE_TOKEN)
    private void doAckDeviceTokenMessage() {

    }

    /**
     * Xử lý khi nhận gói tin relogin thành công
     *
     * @param msg
     */
    @MethodMaskMessage(index = BAMessageType.ACK_RELOGIN)
    private void doAckReLoginMessage(final BAMessage msg) {
        // As in doAckLoginMessage, the ack is marked whether or not the relogin succeeded.
        main.mMessageStatus.put(msg.messageType.getId(), true);
        AckReloginMessage ackReLoginMessage = (AckReloginMessage) msg.receivedData;
        if (ackReLoginMessage.loginStatus) {
            SharedCache.setSessionKey(ackReLoginMessage.sessionKey);
            SharedCache.setDeltaTime(msg.time * 1000L);
            // The dialog is dismissed only on success; a failed relogin leaves it showing.
            main.dismissDialog();
        }
    }

    @Override
    public void onFinishReceived() {
        LogFile.e("onFinishReceived: Kết thúc tiến trình nhận dữ liệu...");
    }

    @Override
    public NetAddress getNetAddress() {
        // The configuration is read on every call, which is the same source ProcessRelogin uses to
        // reconnect.
        return Configuration.getTcpNetAddress();
    }

    @Override
    public IKeepAliveTcp getIKeepAliveTcp() {
        return pushKeepAlive;
    }
}
