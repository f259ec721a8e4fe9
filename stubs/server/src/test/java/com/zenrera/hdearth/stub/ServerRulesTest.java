package com.zenrera.hdearth.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in's own rules, over HTTP to it on a free port. */
public class ServerRulesTest {
    private StubServer server;
    private int status;

    @Before
    public void start() throws Exception {
        server = StubServer.start(null, 0, 0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** host null: the backend; else that outside host, reached through the stand-in as proxy. */
    private JsonObject call(String host, String method, String path, String token, String body) throws Exception {
        URL url = new URL("http://" + (host == null ? "127.0.0.1:" + server.httpPort() : host) + path);
        HttpURLConnection c = (HttpURLConnection) (host == null ? url.openConnection()
                : url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.httpPort()))));
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private JsonObject data(String method, String path, String token, String body) throws Exception {
        return call(null, method, path, token, body).getAsJsonObject("data");
    }

    private String login(String androidId) throws Exception {
        return data("POST", "/mine/login/tourist", null, "{\"androidId\":\"" + androidId + "\"}").get("token").getAsString();
    }

    private void day(int d) {
        server.backend.clock = Clock.fixed(Instant.parse("2025-03-01T04:00:00Z").plusSeconds(86400L * d), ZoneId.of("Asia/Shanghai"));
    }

    @Test
    public void tokenAnswersItsDevicesUserUntilExit() throws Exception {
        String a1 = login("dev-a"), a2 = login("dev-a"), b = login("dev-b");
        String userA = data("GET", "/mine/mine", a1, null).get("userId").getAsString();
        assertEquals(userA, data("GET", "/mine/mine", a2, null).get("userId").getAsString());
        assertNotEquals(userA, data("GET", "/mine/mine", b, null).get("userId").getAsString());

        call(null, "POST", "/mine/exit", a1, "{}");
        call(null, "GET", "/mine/mine", a1, null);
        assertEquals(401, status);
        assertEquals(userA, data("GET", "/mine/mine", a2, null).get("userId").getAsString());
        call(null, "POST", "/mine/signIn", "no-such-token", "{}");
        assertEquals(401, status);
    }

    @Test
    public void signInCountsUnbrokenDaysAndRewardsTheSeventh() throws Exception {
        String t = login("dev-sign");
        day(0);
        assertEquals(0, data("POST", "/mine/signIn", t, "{}").get("giveVip").getAsInt());
        data("POST", "/mine/signIn", t, "{}"); // twice the same day counts once
        JsonObject init = data("GET", "/mine/signInit", t, null);
        assertEquals(1, init.get("todaySign").getAsInt());
        assertEquals(1, init.get("continuousDate").getAsInt());

        day(2); // a missed day breaks the run
        init = data("GET", "/mine/signInit", t, null);
        assertEquals(0, init.get("todaySign").getAsInt());
        assertEquals(0, init.get("continuousDate").getAsInt());
        for (int d = 2; d < 8; d++) {
            day(d);
            assertEquals(0, data("POST", "/mine/signIn", t, "{}").get("giveVip").getAsInt());
        }
        assertEquals(6, data("GET", "/mine/signInit", t, null).get("continuousDate").getAsInt());
        assertEquals(false, data("GET", "/mine/mine", t, null).get("isVip").getAsBoolean());
        day(8);
        assertEquals(1, data("POST", "/mine/signIn", t, "{}").get("giveVip").getAsInt());
        assertEquals(true, data("GET", "/mine/mine", t, null).get("isVip").getAsBoolean());
    }

    @Test
    public void payOrderIsCreatedAndStaysUnpaid() throws Exception {
        String t = login("dev-pay");
        JsonObject order = data("POST", "/payConfig/Home/PayOrder", t, "{\"id\":1,\"type\":1}");
        assertEquals(order.get("orderNo"), server.backend.orders.get(0).get("orderNo"));
        assertEquals("unpaid", server.backend.orders.get(0).get("status").getAsString());
        assertEquals(false, data("GET", "/mine/mine", t, null).get("isVip").getAsBoolean());
        call(null, "POST", "/payConfig/Home/PayOrder", t, "{\"id\":99,\"type\":0}");
        assertEquals(404, status);
    }

    @Test
    public void contentIsFilteredByIdKeywordAndPage() throws Exception {
        JsonObject japan = data("GET", "/vrInfo/getAreaDetails?id=2", null, null);
        assertEquals("日本", japan.get("areaName").getAsString());
        assertEquals("", japan.get("university").getAsString());
        call(null, "GET", "/vrInfo/getAreaDetails?id=999", null, null);
        assertEquals(404, status);

        JsonArray found = call(null, "GET", "/vrInfo/getSearch?keyword=JAP", null, null).getAsJsonArray("data");
        assertEquals(1, found.size());
        assertEquals(2, found.get(0).getAsJsonObject().get("id").getAsInt());
        for (var v : call(null, "GET", "/payConfig/query?payId=1001", null, null).getAsJsonArray("data")) {
            assertEquals("1001", v.getAsJsonObject().get("payId").getAsString());
        }

        String search = "{\"action\":\"home.rover.search\",\"frontCityGuid\":\"city-bj\",\"pageNum\":2,\"pageSize\":1}";
        JsonObject page = call("rover.hellobike.com", "POST", "/api", null, search).getAsJsonObject("data");
        assertEquals(2, page.get("total").getAsInt());
        assertEquals(1, page.getAsJsonArray("data").size());
        assertEquals("map-2", page.getAsJsonArray("data").get(0).getAsJsonObject().get("objectId").getAsString());
    }
}
