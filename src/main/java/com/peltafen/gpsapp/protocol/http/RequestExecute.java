/*
 * Base for HTTP calls, where subclasses name the remote method and implement postExecute. request
 * serializes the payload and starts a new ServiceConnection. That task calls buildParams from its
 * background thread and postExecute when it finishes.
 */
package com.peltafen.gpsapp.protocol.http;

import com.peltafen.gpsapp.config.Configuration;
import com.peltafen.gpsapp.utils.ByteUtils;

import java.util.HashMap;

public abstract class RequestExecute implements OnRequestListener<byte[]> {

    protected OnReponseListener listener;
    private final static String REQ_PARAM = "Param";

    public RequestExecute() {
    }

    /**
     * Puts the already-encoded payload under the key "Param", targets the configured HTTP address
     * and always uses POST. The remote method name comes from getRequestMethod.
     */
    @Override
    public Parameter buildParams(String requestPrams) {
        Parameter parameter = new Parameter();
        HashMap<String, String> dataParam = new HashMap<String, String>();
        dataParam.put(REQ_PARAM, requestPrams);
        parameter.setParameters(dataParam);
        parameter.setUrl(Configuration.getHttpAddress());
        parameter.setMethodName(getRequestMethod().getName());
        parameter.setRequestMethod(Parameter.RequestMethod.POST);
        return parameter;
    }

    /**
     * Reduces any exception to a null result, so callers see failure the same way as an empty
     * response.
     */
    @Override
    public void handleExeption(Exception e) {
        postExecute(null);
    }

    /**
     * Each call builds a fresh ServiceConnection because an AsyncTask instance can be executed
     * only once.
     */
    @SuppressWarnings("unchecked")
    public <T> void request(T t) {
        new ServiceConnection(this).execute(ByteUtils.serialize(t));
    }

    public <T> void request(byte[] byteArrays) {
        new ServiceConnection(this).execute(byteArrays);
    }

    public void setOnReponseListener(OnReponseListener listener) {
        this.listener = listener;
    }

    /**
     * Its getName value is sent as the method name in every request built by buildParams.
     */
    public abstract RequestMethodName getRequestMethod();
}
