/*
 * Mutable description of one call that ServiceUtils reads when it sends it. url and methodName are
 * joined with a slash into the address. The parameters are form-encoded into either the POST body
 * or the GET query string. The timeout limits both connecting and reading. The caller fills every
 * field before the call.
 */
package com.peltafen.gpsapp.protocol.http;

import java.util.HashMap;

/**
 * One HTTP request: base url, server method name, form fields, verb and timeout.
 */
public class Parameter {

    public enum RequestMethod {
        GET, POST
    }

    private String url;
    private String methodName;
    /**
     * Must be set before sending: ServiceUtils iterates it with no null check, and a null key or
     * value fails inside URLEncoder.
     */
    private HashMap<String, String> parameters;
    private RequestMethod requestMethod;
    private int requestTimeout = HttpConstant.REQUEST_TIMEOUT;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    /**
     * Kept by reference, so changes made to the map afterwards still reach the request.
     */
    public void setParameters(HashMap<String, String> parameters) {
        this.parameters = parameters;
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    /**
     * Connect and read timeout in ms, 20000 unless set.
     */
    public int getRequestTimeout() {
        return requestTimeout;
    }

    public void setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
    }
}
