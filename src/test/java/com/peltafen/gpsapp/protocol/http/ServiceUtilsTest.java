/*
 * Runs a local JDK HttpServer and checks that ServiceUtils.getServiceByPost posts to the method
 * path under the base URL. It checks that the Base64 payload goes out as a form-encoded Param
 * field, and that the reply body comes back for httpDeCodeV2. The handler records path, content
 * type and body into fields that the tests read after the call returns. It answers with the code
 * held in status.
 */
package com.peltafen.gpsapp.protocol.http;

import com.peltafen.gpsapp.exception.FTExceptions;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The HTTP side of the wire contract: POST {url}/{method}, form field Param, Base64 both ways.
 */
public class ServiceUtilsTest {

    private HttpServer server;
    private int status = 200;
    private String path;
    private String contentType;
    private String body;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, which parameter() reads back from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            path = exchange.getRequestURI().getPath();
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            body = read(exchange.getRequestBody());
            // Every request gets the same fixed Base64 reply, which the first test expects to
            // decode to the bytes 1, 2, 3.
            byte[] reply = "AQID".getBytes("UTF-8");
            // Sends whatever status the test set before the call, 200 unless changed.
            exchange.sendResponseHeaders(status, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void postSendsTheEncodedParamAndDecodesTheReply() throws Exception {
        String reply = ServiceUtils.getServiceByPost(parameter(new byte[]{(byte) 0xfb, (byte) 0xff, 0x3e}));

        // The method name is appended as a path segment to the base URL path /api.
        assertEquals("/api/GetLoginV4", path);
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", contentType);
        // The payload's Base64 text contains '+' and '/', so the expected form body shows them
        // percent-escaped as %2B and %2F.
        assertEquals("Param=%2B%2F8%2B", body);
        assertArrayEquals(new byte[]{1, 2, 3}, ServiceUtils.httpDeCodeV2(reply));
    }

    @Test(expected = FTExceptions.class)
    public void statusOtherThan200ThrowsFTExceptions() throws Exception {
        // Set before the call so the handler answers 500, which must surface as FTExceptions.
        status = 500;
        ServiceUtils.getServiceByPost(parameter(new byte[]{1}));
    }

    private Parameter parameter(byte[] payload) {
        Parameter parameter = new Parameter();
        HashMap<String, String> fields = new HashMap<>();
        fields.put(HttpConstant.REQ_PARAM, ServiceUtils.httpEnCodeV2(payload));
        parameter.setParameters(fields);
        parameter.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/api");
        parameter.setMethodName(RequestMethodName.GET_LOGIN_V4.getName());
        parameter.setRequestMethod(Parameter.RequestMethod.POST);
        return parameter;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[256];
        int n;
        while ((n = in.read(chunk)) != -1) {
            out.write(chunk, 0, n);
        }
        // The body is read to end of stream in 256-byte chunks, so any length is taken whole.
        return out.toString("UTF-8");
    }
}
