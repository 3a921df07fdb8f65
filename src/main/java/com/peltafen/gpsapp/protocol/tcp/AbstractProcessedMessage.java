/*
 * Turns raw TCP byte chunks into typed server messages and matches replies to pending requests.
 * The receive thread calls messageReceived, which joins chunks in tmpBuffer and splits them at
 * headers. It then checks each frame's checksum, decrypts and deserializes the frame, and posts it
 * through mHandler to the main looper, where handleMessage passes it to the subclass. addMessage
 * queues outgoing messages. For a message that expects a reply type, it also shows a wait dialog,
 * records the request in mListMessage and arms one timeout. The request's isHasRecvMessage flag
 * marks it answered or timed out, so later replies for it are dropped.
 */
package com.peltafen.gpsapp.protocol.tcp;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.SparseArray;

import com.peltafen.gpsapp.base.BaseActivity;
import com.peltafen.gpsapp.base.dialog.DialogWaitRequest;
import com.peltafen.gpsapp.config.Setting;
import com.peltafen.gpsapp.config.SharedCache;
import com.peltafen.gpsapp.utils.ByteUtils;
import com.peltafen.gpsapp.utils.LogFile;
import com.peltafen.gpsapp.utils.Utils;

import java.util.List;

public abstract class AbstractProcessedMessage implements OnMessageReceived,
        Handler.Callback {
    /**
     * Cleared when a matching reply is accepted or the timeout fires.
     */
    protected boolean isWaitingMessage = false;
    /**
     * Pending requests keyed by the id of the reply type they expect, so one request per reply
     * type; a newer request of the same type replaces the older one.
     */
    protected SparseArray<BAMessage> mListMessage;
    /**
     * Bound to the main looper with this as callback, so handleMessage and the subclass hook run
     * on the UI thread.
     */
    protected Handler mHandler;
    protected Handler mTimeoutHandler;
    private BaseActivity mActivity;
    /**
     * Bytes carried between calls of messageReceived: the last frame that failed its checksum,
     * usually a message cut off by the read.
     */
    protected byte[] tmpBuffer;

    public AbstractProcessedMessage(BaseActivity activity) {
        this.mActivity = activity;
        this.mHandler = new Handler(activity.getMainLooper(), this);
        this.mTimeoutHandler = new Handler(activity.getMainLooper());
        mListMessage = new SparseArray<>();
    }

    /**
     * Only queues the message for the TCP thread; there is no wait dialog, timeout or reply
     * tracking.
     */
    public <T> void addMessage(BAMessage message) {
        TCPManager.getInstance().enqueue(message);
    }

    public <T> void addMessage(final BAMessage message, T data) {
        isWaitingMessage = (message != null && message.getReceivedMessageType() != null);
        if (isWaitingMessage) {
            DialogWaitRequest.show(mActivity, data);
            message.isHasRecvMessage = false;
            mListMessage.put(message.getReceivedMessageType().getId(), message);
            // Cancels any earlier timeout, so only the most recent waiting request can time out.
            mTimeoutHandler.removeCallbacksAndMessages(null);
            mTimeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isWaitingMessage = false;
                    DialogWaitRequest.dismiss(mActivity);
                    // Marking the request answered makes sendMessageToMainThread drop a reply that
                    // arrives after the timeout.
                    message.isHasRecvMessage = true;
                    onHandleTimeout(message);
                }
            }, 1000 * message.getTimeout());
        } else {
            if (message.getReceivedMessageType() != null) {
                mListMessage.delete(message.getReceivedMessageType().getId());
            }
        }
        addMessage(message);
    }


    @Override
    public synchronized <T> void messageReceived(byte[] receivedData) throws Exception {
        // Chunks read from the socket need not line up with message boundaries, so new bytes are
        // added to what was kept from the previous call.
        appendByte(receivedData);//noi du lieu lai voi nhau
        if(tmpBuffer[0]!=BAMessage.MESSAGE_HEADER[0])
        {
            LogFile.e(getClass(),"Thừa các byte đầu dữ liệu: ");
        }
        // Bytes before the first header are skipped by split, so a stray prefix is only logged.
        List<byte[]> allMessage = BAMessage.split(tmpBuffer);
        byte[] nextMessageBytes = null;
        for (int i = 0; i < allMessage.size(); i++) {//Loop from 0 to n
            byte[] currentBytes = allMessage.get(i);//Lay ban tin hien tai
            if (isChecksum(currentBytes)) {//Kiem tra checksum dung
                BAMessage message = unpacketize(currentBytes);// giai ma goi tin
                if (message != null) {
                    sendMessageToMainThread(message);//Gui tin ve giao dien
                }
            }else{//Kiem tra loi khi checksum sai
                LogFile.e(getClass(), "messageReceived: Checksum: Dữ liệu nhận về không toàn vẹn");
                // Only the last failing frame survives the loop; earlier ones are discarded.
                nextMessageBytes=currentBytes;
            }

        }
        //Giu lai ban tin sai checksum cuoi cung vao vung nho
        tmpBuffer=nextMessageBytes;
    }

    public synchronized void sendMessageToMainThread(BAMessage message) throws Exception {
        if(message.messageType!=BAMessageType.VEHICLE_ONLINE) {
            LogFile.e(getClass(), "Nhận message: " + message.messageType + "//" + Utils.formatDateTime(message.time * 1000, Setting.get().getLocale()));
        }
        if(!message.isChecksum)
        {
            LogFile.e(getClass(),"sendMessageToMainThread: Checksum: Dữ liệu nhận về không toàn vẹn");
        }
        // A reply with no registered request still goes through with sentMessage null.
        BAMessage sentMessage = mListMessage.get(message.messageType.getId());
        if (sentMessage != null) {
            // The request stays in the map after it is answered, so further replies of the same
            // type are dropped until a new request of that type is registered.
            if (sentMessage.isHasRecvMessage) {
                return;
            }
            sentMessage.isHasRecvMessage = true;
            isWaitingMessage = false;
        }
        message.sentMessage = sentMessage;
        mHandler.obtainMessage(0, message).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        BAMessage message = (BAMessage) msg.obj;
        // Only a reply that answered a request closes the wait dialog and cancels the timeout;
        // unsolicited messages leave both alone.
        if (message.sentMessage != null
                && message.sentMessage.isHasRecvMessage) {
            DialogWaitRequest.dismiss(mActivity);
            mTimeoutHandler.removeCallbacksAndMessages(null);
        }
        handleReceivedMessage(message);
        return true;
    }

    public abstract void handleReceivedMessage(BAMessage message);

    public Object getProcessedObject() {
        return this;
    }

    @Override
    public BaseActivity getBaseActivity() {
        return mActivity;
    }

    private BAMessage unpacketize(byte[] byteArray) {
        try {
            BAMessage message = new BAMessage();
            message.unpacketize(byteArray);
            IMessageType messageType = getMessageType(message.messageID);
            message.messageType = messageType;
            // A type without a received class cannot be deserialized, so its frames are dropped.
            Class<?> cls = messageType.getReceivedClass();
            if (cls != null) {
                // Decryption replaces message.data in place before deserialization reads it.
                decode(message);
                message.receivedData = ByteUtils.deserializeClass(cls,
                        message.data);
                // deserializeClass answers a payload it cannot parse (one deciphered with the
                // previous session key, before ACK_LOGIN stored the new one) with null.
                if (message.receivedData == null && message.data != null && message.data.length > 0) {
                    return null;
                }
            } else {
                LogFile.e("Thiếu lớp nhận lưu dữ liệu trả về: " + message.messageType);
                return null;
            }
            return message;
        } catch (Exception e) {
            LogFile.e("", e);
        }
        return null;
    }

    public abstract IMessageType getMessageType(int messageID);

    private byte[] decode(BAMessage message) {
        // The cipher type picks the key: SESSION_KEY types use the stored session key, and
        // NOT_SESSION_KEY types use the login cipher. Any other value leaves data as received.
        switch (message.messageType.getCipherType()) {
            case SESSION_KEY:
                message.data = decodeNormalMessage(message.messageCode,
                        message.data);
                break;
            case NOT_SESSION_KEY:
                message.data = decodeSpecialCipher(message.messageCode,
                        message.data);
                break;
        }
        return message.data;
    }

    protected byte[] getSessionKey() {
        return SharedCache.getSessionKey();
    }

    protected byte[] decodeSpecialCipher(int messageCode, byte[] data) {
        return TCPUtils.tcpDecodeLogin(messageCode, data);
    }

    protected byte[] decodeNormalMessage(int messageCode, byte[] data) {
        return TCPUtils.tcpDecodeMsg(messageCode, data,
                getSessionKey());
    }


    public boolean isChecksum(byte[] allMessageBytes) {
        if (allMessageBytes == null) {
            return false;
        }
        // 24 bytes is the smallest frame: header 5, code 4, time 8, id 2, length 4 and checksum 1.
        if (allMessageBytes.length < 24) {
            LogFile.e("isChecksum: Lỗi độ dài nhỏ hơn 24byte");
            return false;
        }
        int checksum = allMessageBytes[allMessageBytes.length - 1]&0xFF;

        int sum = 0;
        for (int i = 0; i < allMessageBytes.length - 1; i++) {
            int temp=allMessageBytes[i]&0xFF;
            sum += temp;
        }
        // The checksum is the low byte of the unsigned sum of every byte except the last. For
        // example, a sum of 300 gives 300 & 0xFF = 44, so the last byte must be 44.
        int result = sum & 0xFF;
        if (checksum != result) {
            LogFile.e("checksum = " + checksum + ";result = " + result);
            LogFile.logBinary(allMessageBytes);
            LogFile.e("base64: " + android.util.Base64.encodeToString(allMessageBytes, 0));
            return false;
        }
        return true;
    }

    protected void appendByte(byte[] byteToo) {
        if (tmpBuffer == null || tmpBuffer.length == 0) {
            tmpBuffer = byteToo;
        } else {
            // For example, 3 kept bytes and a 5-byte chunk give an 8-byte buffer with the kept
            // bytes first.
            byte[] byteSum = new byte[tmpBuffer.length + byteToo.length];
            System.arraycopy(tmpBuffer, 0, byteSum, 0, tmpBuffer.length);
            System.arraycopy(byteToo, 0, byteSum, tmpBuffer.length, byteToo.length);
            tmpBuffer = byteSum;
        }
    }
}
