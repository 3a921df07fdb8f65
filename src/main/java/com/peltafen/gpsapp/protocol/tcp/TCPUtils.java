package com.peltafen.gpsapp.protocol.tcp;

import java.util.Calendar;
import java.util.Date;

public class TCPUtils {

    public static byte[] getTimeData(long time) {
        byte[] timeByte = new byte[6];

        Calendar calTime = Calendar.getInstance();
        calTime.setTime(new Date(time));

        timeByte[0] = (byte) (calTime.get(Calendar.YEAR) - 2000);
        timeByte[1] = (byte) (calTime.get(Calendar.MONTH) + 1);
        timeByte[2] = (byte) (calTime.get(Calendar.DAY_OF_MONTH));
        timeByte[3] = (byte) (calTime.get(Calendar.HOUR_OF_DAY));
        timeByte[4] = (byte) (calTime.get(Calendar.MINUTE));
        timeByte[5] = (byte) (calTime.get(Calendar.SECOND));

        return timeByte;
    }

    public static byte[] getTimeData(Date date) {
        byte[] timeByte = new byte[6];

        Calendar calTime = Calendar.getInstance();
        calTime.setTime(date);

        timeByte[0] = (byte) (calTime.get(Calendar.YEAR) - 2000);
        timeByte[1] = (byte) (calTime.get(Calendar.MONTH) + 1);
        timeByte[2] = (byte) (calTime.get(Calendar.DAY_OF_MONTH));
        timeByte[3] = (byte) (calTime.get(Calendar.HOUR_OF_DAY));
        timeByte[4] = (byte) (calTime.get(Calendar.MINUTE));
        timeByte[5] = (byte) (calTime.get(Calendar.SECOND));

        return timeByte;
    }

    public static byte[] getCurrentTimeData() {
        byte[] timeByte = new byte[6];

        Calendar calTime = Calendar.getInstance();
        calTime.setTime(new Date());

        timeByte[0] = (byte) (calTime.get(Calendar.YEAR) - 2000);
        timeByte[1] = (byte) (calTime.get(Calendar.MONTH) + 1);
        timeByte[2] = (byte) (calTime.get(Calendar.DAY_OF_MONTH));
        timeByte[3] = (byte) (calTime.get(Calendar.HOUR_OF_DAY));
        timeByte[4] = (byte) (calTime.get(Calendar.MINUTE));
        timeByte[5] = (byte) (calTime.get(Calendar.SECOND));

        return timeByte;
    }

    //################################ MÃ HÓA GỬI LOGIN ################################

    /**
     * Hàm mã hóa thông tin Packet Login
     *
     * @param infoByte thông tin mã hóa bằng chuỗi byte[]
     * @param prevUserIDIntenByte byte[] của prevUserIDIntent
     * @return mảng byte sau khi mã hóa xong
     */
    public static byte[] tcpEncodeLogin(byte[] infoByte, byte[] prevUserIDIntenByte) {

        byte[] infoResult = new byte[infoByte.length];

        for (int i = 0; i < infoByte.length; i++) {
            if (
                    (i % 4) == 0) {
                infoResult[i] = (byte) (infoByte[i] ^ prevUserIDIntenByte[2]);
            }
            if ((i % 4) == 1) {
                infoResult[i] = (byte) (infoByte[i] ^ prevUserIDIntenByte[0]);
            }
            if ((i % 4) == 2) {
                infoResult[i] = (byte) (infoByte[i] ^ prevUserIDIntenByte[1]);
            }
            if ((i % 4) == 3) {
                infoResult[i] = (byte) (infoByte[i] ^ prevUserIDIntenByte[3]);
            }
        }
        ;
        return PosChangeEncode(infoResult);
    }

    /**
     * Hàm giải mã thông tin Packet Login
     *
     * @param _userIDInten prevUserIDIntent tương ứng
     * @param infoByte thông tin mã cần giãi mã bằng chuỗi byte[]
     * @return mảng byte sau khi giải mã xong
     */
    public static byte[] tcpDecodeLogin(int _userIDInten, byte[] infoByte) {

        infoByte = PosChangeDecode(infoByte);

        byte[] infoByteRet = new byte[infoByte.length];
        byte[] userIDByte = new byte[4];

        for (int i = userIDByte.length - 1; i >= 0; i--) {
            userIDByte[i] = (byte) ((_userIDInten >> 8 * i) & 0xff);
        }
        ;

        for (int i = 0; i < infoByte.length; i++) {
            if ((i % 4) == 0) {
                infoByteRet[i] = (byte) (infoByte[i] ^ userIDByte[2]);
            }
            if ((i % 4) == 1) {
                infoByteRet[i] = (byte) (infoByte[i] ^ userIDByte[0]);
            }
            if ((i % 4) == 2) {
                infoByteRet[i] = (byte) (infoByte[i] ^ userIDByte[1]);
            }
            if ((i % 4) == 3) {
                infoByteRet[i] = (byte) (infoByte[i] ^ userIDByte[3]);
            }
        }
        ;

        return infoByteRet;
    }

    //################################ MÃ HÓA GỬI MESSAGE ################################

    /**
     * Hàm mã hóa tin nhắn Packet Message
     *
     * @param infoByte thông tin mã hóa bằng chuỗi byte[]
     * @param userIDByte userIDByte tương ứng
     * @param prevUserIDIntenByte byte[] của prevUserIDIntent
     * @return mảng byte sau khi mã hóa xong
     */
    public static byte[] tcpEncodeMsg(byte[] infoByte, byte[] userIDByte, byte[] prevUserIDIntenByte) {

        if (infoByte == null || infoByte.length == 0) {
            return null;
        };

        byte[] infoByteRet = new byte[infoByte.length];

        byte[] keyMapByte = new byte[userIDByte.length];
        for (int i = 0; i < keyMapByte.length; i++) {
            if ((i % 3) == 0)
                keyMapByte[i] = (byte) (userIDByte[i] ^ prevUserIDIntenByte[1]);
            if ((i % 3) == 1)
                keyMapByte[i] = (byte) (userIDByte[i] ^ prevUserIDIntenByte[0]);
            if ((i % 3) == 2)
                keyMapByte[i] = (byte) (userIDByte[i] ^ prevUserIDIntenByte[3]);
        };

        for (int i = 0; i < infoByte.length; i++) {
            infoByteRet[i] = (byte) (infoByte[i] ^ keyMapByte[i % keyMapByte.length]);
        };

        return PosChangeEncode(infoByteRet);
    }

    /**
     * Hàm giải mã thông tin Packet Message
     *
     * @param _userIDInten prevUserIDIntent tương ứng
     * @param infoByte thông tin mã cần giãi mã bằng chuỗi byte[]
     * @param userIDByte userIDByte tương ứng
     * @return mảng byte sau khi giải mã xong
     */
    public static byte[] tcpDecodeMsg(int _userIDInten, byte[] infoByte, byte[] userIDByte) {
        if (infoByte == null || infoByte.length == 0) {
            return infoByte;
        }

        infoByte = PosChangeDecode(infoByte);

        byte[] infoByteRet = new byte[infoByte.length];
        byte[] prevUserIDIntenByte = new byte[4];

        for (int i = prevUserIDIntenByte.length - 1; i >= 0; i--) {
            prevUserIDIntenByte[i] = (byte) ((_userIDInten >> 8 * i) & 0xff);
        }
        ;

        byte[] keyMapByte = new byte[userIDByte.length];
        for (int i = 0; i < keyMapByte.length; i++) {
            if ((i % 3) == 0)
                keyMapByte[i] = (byte) (userIDByte[i] ^ prevUserIDIntenByte[1]);
            if ((i % 3) == 1)
                keyMapByte[i] = (byte) (userIDByte[i] ^ prevUserIDIntenByte[0]);
            if ((i % 3) == 2)
                keyMapByte[i] = (byte) (userIDByte[i] ^ prevUserIDIntenByte[3]);
        };

        for (int i = 0; i < infoByte.length; i++) {
            infoByteRet[i] = (byte) (infoByte[i] ^ keyMapByte[i % keyMapByte.length]);
        };

        return infoByteRet;
    }

    //################################ CÁC HÀM CHUNG ################################

    /**
     * Hàm mã hóa thay đổi vị trí thông tin
     *
     * @param input thông tin cần xử lý bằng chuỗi byte[]
     * @return mảng byte sau khi xử lý xong
     */
    private static byte[] PosChangeEncode(byte[] input) {

        if (input.length == 1) {
            return input;
        }

        byte[] result = new byte[input.length];

        int fistSeg = input.length / 2;

        for (int i = 0; i < fistSeg; i++) {
            result[i] = input[fistSeg - i - 1];
        }

        for (int i = fistSeg; i < input.length; i++) {
            result[i] = input[input.length - (i - fistSeg + 1)];
        }

        return result;
    }

    /**
     * Hàm giải mã thay đổi vị trí thông tin
     *
     * @param input thông tin cần xử lý bằng chuỗi byte[]
     * @return mảng byte sau khi xử lý xong
     */
    private static byte[] PosChangeDecode(byte[] input) {

        if (input.length == 1) {
            return input;
        }
        byte[] result = new byte[input.length];

        int fistSeg = input.length / 2;

        for (int i = fistSeg - 1; i >= 0; i--) {
            result[i] = input[fistSeg - i - 1];
        }

        for (int i = input.length - 1; i >= fistSeg; i--) {
            result[i] = input[input.length - i - 1 + fistSeg];
        }

        return result;
    }

}
