/*
 * Base for outgoing TCP messages. packetize asks the subclass for its type, then createFormMsg
 * writes a frame of header, random 4-byte message code, time in seconds, type id, payload length
 * and payload, and finishes it with a checksum. The payload is the whole subclass passed to
 * ByteUtils.serialize, encoded according to the type's cipher type. Each call draws a fresh code
 * and time, so packetizing the same message twice gives different bytes.
 */
package com.peltafen.gpsapp.protocol.tcp.send;

import com.peltafen.gpsapp.config.Configuration;
import com.peltafen.gpsapp.config.SharedCache;
import com.peltafen.gpsapp.protocol.tcp.BAMessage;
import com.peltafen.gpsapp.protocol.tcp.BAMessageType;
import com.peltafen.gpsapp.protocol.tcp.IMessageType;
import com.peltafen.gpsapp.protocol.tcp.TCPUtils;
import com.peltafen.gpsapp.utils.BinaryUtils;
import com.peltafen.gpsapp.utils.ByteUtils;
import com.peltafen.gpsapp.utils.ExtendedByteBuffer;

import java.security.SecureRandom;
import java.util.Random;

public abstract class SendMessage extends BAMessage
{
    protected int msgCode;
    public BAMessageType receiveMessageType;

    protected SendMessage()
    {
    }

    private byte[] createFormMsg() throws Exception
    {
        ExtendedByteBuffer msgFormBuffer = ExtendedByteBuffer.allocate();
        msgFormBuffer.putBytes(MESSAGE_HEADER);

        byte[] messageCode = getMessageCode(); // tao ra so ngau nhien
        // The same four random bytes are both written into the frame as an int and handed to the
        // encoder as its code.
        this.messageCode = BinaryUtils.getInt(messageCode, 0);


        // NOT_SESSION_KEY types use the login encoding keyed only by the message code, NONE sends
        // the serialized bytes unchanged, and every other cipher type is encoded with the session
        // key held in SharedCache.
        switch (messageType.getCipherType())
        {
            case NOT_SESSION_KEY:
                data = TCPUtils.tcpEncodeLogin(getData(), messageCode);
                break;
            case NONE:
                data = getData();
                break;
            default:
                data = TCPUtils.tcpEncodeMsg(getData(), SharedCache.getSessionKey(), messageCode);
                break;
        }
        msgFormBuffer.putInt(this.messageCode);



        // getTime is in milliseconds including the configured delta; integer division truncates,
        // so 1,700,000,000,999 ms is written as 1,700,000,000.
        time = getTime() / 1000; // get utc time
        msgFormBuffer.putLong(time);
        msgFormBuffer.putShort((short) messageType.getId());
        int len = 0;

        // A null payload still writes a zero length, so the frame always has a length field.
        if (data != null)
        {
            len = data.length;
            msgFormBuffer.putInt(len);

            msgFormBuffer.putBytes(data);
        } else
        {
            len = 0;
            msgFormBuffer.putInt(len);
        }

        // The checksum and unsigned conversion run last, once every field is in the buffer.
        msgFormBuffer.setCheckSum();
        msgFormBuffer.convertUnsignedBytes();

        return msgFormBuffer.getByteBuffer();
    }

    @Override
    public byte[] packetize() throws Exception
    {
        messageType = getMessageType();
        // A subclass that reports UNKNOW is rejected before any bytes are built.
        if (messageType.getId() == BAMessageType.UNKNOW.getId())
        {
            throw new IllegalArgumentException("Sai loại message");
        }


        try
        {
            return createFormMsg();
        } catch (Exception e)
        {
            throw e;
        }


    }

    protected byte[] getMessageCode()
    {
        Random rd = new SecureRandom();
        byte[] arr = new byte[4];
        rd.nextBytes(arr);
        return arr;
    }

    @Override
    public long getTime()
    {
        // Local clock shifted by the delta from Configuration, in milliseconds.
        return System.currentTimeMillis() + Configuration.getDeltaTime();
    }

    protected byte[] getData()
    {
        return ByteUtils.serialize(this);
    }

    public abstract IMessageType getMessageType();

    /**
     * Outgoing messages are only built, never parsed, so this returns null.
     */
    @Override
    public BAMessage unpacketize(byte[] arr)
    {
        return null;
    }
}
