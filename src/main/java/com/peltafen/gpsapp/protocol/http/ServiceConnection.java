/*
 * Runs one encoded HTTP request off the main thread. doInBackground encodes the first byte array,
 * asks the listener to build parameters, and calls doRequest, which may repeat the call.
 * onPostExecute hands the decoded bytes, or null on any failure, back to the listener.
 * requestCount is the per-task attempt budget that doRequest consumes.
 */
package com.peltafen.gpsapp.protocol.http;

import android.os.AsyncTask;

import com.peltafen.gpsapp.exception.ErrorCode;
import com.peltafen.gpsapp.exception.FTExceptions;
import com.peltafen.gpsapp.utils.LogFile;

import java.security.SecureRandom;
import java.util.Random;

public class ServiceConnection extends
        AsyncTask<byte[], Void, ServiceTaskResult<byte[]>> {

    private OnRequestListener<byte[]> mRequest = null;
    private int requestCount = HttpConstant.RETRY_CONNECTING_NUMBER;

    public ServiceConnection(OnRequestListener<byte[]> mRequest) {
        super();
        this.mRequest = mRequest;
    }

    public ServiceConnection(OnRequestListener<byte[]> mRequest, int requestCount) {
        super();
        this.mRequest = mRequest;
        this.requestCount = requestCount;
    }

    @Override
    protected ServiceTaskResult<byte[]> doInBackground(byte[]... params) {
        String requestParam = encode(params);
        Parameter parameter = mRequest.buildParams(requestParam);
        return doRequest(parameter);
    }

    /**
     * Retries recursively, only on FTExceptions, including the one decode throws for an empty
     * response. With requestCount 3 there are three attempts, and a fourth call sets
     * NO_RESULT_ERROR. Any other exception ends with neither a result nor an exception set.
     */
    private ServiceTaskResult<byte[]> doRequest(Parameter parameter) {
        ServiceTaskResult<byte[]> result = new ServiceTaskResult<>();
        if (requestCount > 0) {
            LogFile.e("Kết nối lần: " + requestCount);
            requestCount--;
            try {
                String response = (parameter.getRequestMethod() == Parameter.RequestMethod.POST) ? ServiceUtils
                        .getServiceByPost(parameter) : ServiceUtils
                        .getServiceByGet(parameter);
                result.setResult(decode(response));
            } catch (Exception e) {
                LogFile.e("",e);
                if (e instanceof FTExceptions) {
                    result.setException(e);
                    // retry while attempts remain
                    return doRequest(parameter);
                }
            }
        } else {
            result.setException(new FTExceptions(ErrorCode.NO_RESULT_ERROR));
        }
        return result;
    }

    /**
     * Runs on the UI thread after doInBackground. Exceptions thrown by the listener are logged and
     * dropped.
     */
    @Override
    protected void onPostExecute(ServiceTaskResult<byte[]> result) {
        try {
            if (result.hasException() || result.getResult() == null) {
                mRequest.postExecute(null);
            } else {
                mRequest.postExecute(result.getResult());
            }
        } catch (Exception e) {
            LogFile.e("",e);
        }
    }

    /**
     * Only params[0] is encoded. A null array yields a null request parameter.
     */
    public String encode(byte[][] params) {
        String requestParamState = null;
        if (params != null) {
            byte[] orgByteArrays = params[0];
            requestParamState = ServiceUtils.httpEnCodeV2(orgByteArrays);
        }
        return requestParamState;
    }

    public byte[] decode(String response) throws Exception {
        byte[] orgByteArrays;

        if (response.isEmpty()) {
            throw new FTExceptions(ErrorCode.NO_RESULT_ERROR);
        }

        LogFile.e("response: " + response);

        orgByteArrays = ServiceUtils.httpDeCodeV2(response);
        return orgByteArrays;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    /**
     * Length is uniform in [min, max], so min 4 and max 6 gives 4, 5 or 6 characters.
     */
    public static String createKeys(int min, int max) {
        Random rand = new SecureRandom();
        int tLen = rand.nextInt((max - min) + 1) + min;
        StringBuilder sb = new StringBuilder(tLen);
        for (int i = 0; i < tLen; i++) {
            // nextInt(80) plus 48 gives character codes 48 to 127 inclusive.
            sb.append((char) (rand.nextInt(80) + 48));
        }
        return sb.toString();
    }

}
