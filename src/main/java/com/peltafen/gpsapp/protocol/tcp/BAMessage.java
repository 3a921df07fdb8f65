package com.peltafen.gpsapp.protocol.tcp;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.config.SharedCache;
import com.peltafen.gpsapp.utils.ExtendedByteBuffer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Represents a TCP message exchanged with the server.
 */
public class BAMessage {

    private static final int LENGTH_MESSAGE_CODE = 4;
    private static final int LENGTH_TIME_FIELD = 8;
    private static final int LENGTH_ID_FIELD = 2;
    private static final int LENGTH_LEN_FIELD = 4;
    private static final int LENGTH_HEADER_FIELD = 5;
    private static final int LENGTH_CHECKSUM_FIELD = 1;
    /**
     * Frame start marker. Every byte here is below 0x80, so the unsigned compare in indexHeader
     * matches it.
     */
    public static final byte[] MESSAGE_HEADER = new byte[]{0x24, 0x4D, 0x47, 0x50, 0x53}; //!tin nhan tu may chu
    private static final int MESSAGE_TIMEOUT = 30;//giay
    private static final int MESSAGE_TEMP_LENGTH = 24;
    private static final byte TYPE_UNKNOW=-1;

    public IMessageType messageType;
    public int messageCode;
    public long time = -1;
    public int messageID;
    public int length;
    public byte[] data;
    public boolean isChecksum = false;
    public Object receivedData;
    public boolean isHasRecvMessage;
    public BAMessage sentMessage;
    public boolean isProcessFailMessage = false;

    /**
     * Layout is a 5-byte header, 4-byte code, 8-byte time, 2-byte id, 4-byte length, the payload,
     * then a 1-byte checksum. Returns null only for null input.
     */
    public BAMessage unpacketize(byte[] byteArray) throws Exception {
        if (byteArray == null) {
            return null;
        }
        ExtendedByteBuffer buffer = ExtendedByteBuffer.wrap(byteArray);
        buffer.moveTo(LENGTH_HEADER_FIELD);
        this.messageCode = buffer.getInt();
        this.time = buffer.getLong();
        this.messageID = buffer.getShort();
        this.length = buffer.getInt();
        // This is the room left for the payload; a 30-byte frame allows at most 6 bytes. A length
        // outside 0..available throws.
        int available = byteArray.length - LENGTH_HEADER_FIELD - LENGTH_MESSAGE_CODE
                - LENGTH_TIME_FIELD - LENGTH_ID_FIELD - LENGTH_LEN_FIELD - LENGTH_CHECKSUM_FIELD;
        if (this.length < 0 || this.length > available) {
            throw new IllegalArgumentException("Invalid message length: " + this.length);
        }
        this.data = buffer.getBytes(this.length);
        isChecksum = buffer.isChecksum();
        return this;
    }

    public byte[] packetize() throws Exception {
        return null;
    }

    /**
     * Local clock in ms, corrected by the cached offset.
     */
    protected long getTime() {
        return System.currentTimeMillis() + SharedCache.getDeltaTime();
    }

    public int getTimeout() {
        return MESSAGE_TIMEOUT;
    }

    public IMessageType getReceivedMessageType() {
        return null;
    }

    public int getDescription() {
        return R.string.not_server_infor;
    }

    /**
     * Tên hàm dùng để xử lý dữ liệu nhận được
     */
    public String getExecutedMethod() {
        // AckLoginMessage yields "doAckLoginMessage". The result is empty when no type is set.
        if (messageType != null) {
            return "do" + messageType.getReceivedClass().getSimpleName();
        }
        return "";
    }

    public boolean isHandleTimeout() {
        return false;
    }

    /**
     * Returns the first index at or after index where all five header bytes start, or -1. Arrays
     * shorter than 6 bytes always give -1.
     */
    public static int indexHeader(byte[] byteArray, int index) {
        boolean header;
        if (LENGTH_HEADER_FIELD > byteArray.length - 1) {
            return -1;
        }
        for (int i = index; i < byteArray.length; i++) {
            header = MESSAGE_HEADER[0] == (byteArray[i] & 0xFF);
            if (header && byteArray.length - i >= LENGTH_HEADER_FIELD) {
                for (int j = 1; j < LENGTH_HEADER_FIELD; j++) {
                    if ((byteArray[i + j] & 0xFF) != MESSAGE_HEADER[j]) {
                        header = false;
                        break;
                    }
                }
                if (header) {
                    return i;
                }
            }
        }
        return -1;
    }

    /*-------------------------------------------------------------------------
    	| Ghi chú									   |
    	|  Hàm này dùng để tách ra mảng byte thành các mảng byte của từng bản tin  |
    	-------------------------------------------------------------------------
     */
    public static synchronized CopyOnWriteArrayList<byte[]> split(byte[] byteArray) {
        // Each chunk runs from one header to just before the next. The last chunk runs to the end
        // of the array, so a partial trailing frame is returned as it is.
        CopyOnWriteArrayList<byte[]> tmpMessages = new CopyOnWriteArrayList<>();

        int curPos = 0, nextPos = 0;
        byte[] msgBytes;

        while (true) {
            //Header-MessageCode-Time-MessageID-Length-----------------------------------
            curPos = indexHeader(byteArray, nextPos);//Lay vi tri danh dau cua ban tin dau tien
            if (curPos == -1) {
                break;
            }

            //ContentHeader-----------------------------------------------------------------------
            nextPos = indexHeader(byteArray, curPos + LENGTH_HEADER_FIELD);//Lay vi tri tiep theo
            // The search for the next header began past the current one, so it never returns
            // curPos again.
            if (nextPos == -1) {//Neu de tim nua tra ve -1 nghia la khong co ban tin nua, day chi co ban tin nay
                //-												  -Nen copy lay het mang không cần suy tính
                msgBytes = new byte[byteArray.length - curPos];
                System.arraycopy(byteArray, curPos, msgBytes, 0, msgBytes.length);
                tmpMessages.add(msgBytes);
                break;
            } else if (curPos >= 0 && nextPos > 0) {//Tru ve khi co 2 ban tin tro len
                //-												  -Copy lay chieu dai cua ban tin
                msgBytes = new byte[nextPos - curPos];//Khong lay byte dau cua tin nhan tiep theo
                System.arraycopy(byteArray, curPos, msgBytes, 0, msgBytes.length);
                tmpMessages.add(msgBytes);
            }
            //ContentEnd--------------------------------------------------------------------------
            if (nextPos < curPos) {
                break;
            }
        }
        return tmpMessages;
    }
}
