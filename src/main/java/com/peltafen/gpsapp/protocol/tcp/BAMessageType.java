/*
 * Lists the protocol's message types, each with its numeric id, the class its payload is
 * deserialized into and the cipher used to decode it. getMessageType maps a wire id back to a
 * constant.
 */
package com.peltafen.gpsapp.protocol.tcp;

import com.peltafen.gpsapp.constant.CipherType;
import com.peltafen.gpsapp.protocol.tcp.recv.AckDeviceTokenMessage;
import com.peltafen.gpsapp.protocol.tcp.recv.AckLoginMessage;
import com.peltafen.gpsapp.protocol.tcp.recv.AckLogoutMessage;
import com.peltafen.gpsapp.protocol.tcp.recv.AckReloginMessage;
import com.peltafen.gpsapp.protocol.tcp.recv.AlertMessage;
import com.peltafen.gpsapp.protocol.tcp.recv.ForceLogoutMessage;
import com.peltafen.gpsapp.protocol.tcp.recv.KeepAliveMessage;
import com.peltafen.gpsapp.protocol.tcp.recv.VehicleOnlineMessage;

/**
 * TCP message types with their ids, received classes and ciphers
 *
 */
public enum BAMessageType implements IMessageType {

    /**
     * Has no received class.
     */
    UNKNOW(-1),
    /**
     * 12xx request types carry no received class; 21xx reply types carry one.
     */
    LOGIN(1201, CipherType.NOT_SESSION_KEY),
    PING(1202, CipherType.SESSION_KEY),
    LOGOUT(1203, CipherType.SESSION_KEY),
    DEVICE_TOKEN(1204, CipherType.SESSION_KEY),
    RELOGIN(1205, CipherType.NOT_SESSION_KEY),
    /**
     * Decoded with the login cipher rather than the stored session key, like LOGIN and the relogin
     * pair.
     */
    ACK_LOGIN(2101, AckLoginMessage.class, CipherType.NOT_SESSION_KEY),//! các loại tin nhận từ máy chủ
    ACK_LOGOUT(2103, AckLogoutMessage.class, CipherType.SESSION_KEY),//!Đăng xuất
    ALERT_MESSAGE(2104, AlertMessage.class, CipherType.SESSION_KEY),//!ALERT_MESSAGE,  Giải mã ALERT_MESSAGE trả về
    VEHICLE_ONLINE(2105, VehicleOnlineMessage.class, CipherType.SESSION_KEY),//!Tình trạng đăng nhập của xe
    FORCE_LOGOUT(2106,ForceLogoutMessage.class,CipherType.SESSION_KEY),//!Đăng xuất bắt buộc
    ACK_DEVICE_TOKEN(2107,AckDeviceTokenMessage.class,CipherType.SESSION_KEY),//!Gửi và nhận device token
    KEEP_ALIVE(2108,KeepAliveMessage.class,CipherType.SESSION_KEY),//!Tin nhắn giữ kết nối
    ACK_RELOGIN(2109,AckReloginMessage.class,CipherType.NOT_SESSION_KEY),//!Trả về tin nhắn kết nối lại
    ;

    private int id;
    /**
     * Every constant here uses a constructor that sets 127.
     */
    private int index;
    private Class<?> cls;
    /**
     * Constructors that take no cipher pass SESSION_KEY explicitly.
     */
    private CipherType mCipherType = CipherType.SESSION_KEY;

    private BAMessageType(int id, int idx, Class<?> cls, CipherType cipherType) {
        this.id = id;
        this.index = idx;
        this.cls = cls;
        this.mCipherType = cipherType;
    }

    private BAMessageType(int id, int idx) {
        this(id, idx, null, CipherType.SESSION_KEY);
    }

    private BAMessageType(int id) {
        this(id, 127, null, CipherType.SESSION_KEY);
    }

    private BAMessageType(int id, Class<?> cls) {
        this(id, 127, cls, CipherType.SESSION_KEY);
    }

    private BAMessageType(int id, Class<?> cls, CipherType cipherType) {
        this(id, 127, cls, cipherType);
    }

    private BAMessageType(int id, CipherType cipherType) {
        this(id, 127, null, cipherType);
    }

    @Override
    public int getId() {
        return this.id;
    }

    public int getIndex() {
        return this.index;
    }

    @Override
    public Class<?> getReceivedClass() {
        return this.cls;
    }

    /**
     * Linear search in declaration order. For example, 2105 gives VEHICLE_ONLINE, and an id with
     * no match, such as 9999, gives UNKNOW rather than null.
     */
    public static BAMessageType getMessageType(int id) {
        for (BAMessageType info : BAMessageType.values()) {
            if (id == info.id) {
                return info;
            }
        }
        return UNKNOW;
    }

    @Override
    public CipherType getCipherType() {
        return mCipherType;
    }
}
