package com.zenrera.hdearth.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the method and the request body.
        server.createContext("/echo", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            byte[] reply = (exchange.getRequestMethod() + " " + new String(body, StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postedJsonReplyArrivesOnTheMainThread() throws Exception {
        final String[] reply = new String[1];
        final Looper[] looper = new Looper[1];
        NetworkUtils.getUrlContent2(new NetworkUtils.UrlCallback() {
            @Override
            public void onSuccess(String result) {
                reply[0] = result;
                looper[0] = Looper.myLooper();
            }

            @Override
            public void onFailure(String error) {
                reply[0] = "failure " + error;
            }
        }, url, new JSONObject().put("pageNum", 1));

        long deadline = System.currentTimeMillis() + 10000;
        while (reply[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals("POST {\"pageNum\":1}", reply[0]);
        assertSame(Looper.getMainLooper(), looper[0]);
    }
}
