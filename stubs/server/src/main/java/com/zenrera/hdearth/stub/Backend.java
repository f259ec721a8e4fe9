package com.zenrera.hdearth.stub;

import static com.zenrera.hdearth.stub.StubServer.data;
import static com.zenrera.hdearth.stub.StubServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenrera.hdearth.stub.StubServer.Reply;
import com.zenrera.hdearth.stub.StubServer.Req;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Stand-in for the app's own backend (the ApiManager paths): tourist accounts and their tokens, sign-in days,
 * stored feedback, reports and events, unpaid pay orders, map tokens, settings (data/settings.json) and the
 * content of data/*.json. Replies: {"code":200,"msg":"success","data":...}; an unknown or ended token gets 401.
 * State lives in memory for the server's run.
 */
final class Backend {
    private static final String COUNTRY_KEYS = "id,areaName,englishName,img,map,capital,type,waterArea,timeZone,countryCode,"
            + "nation,currency,domain,nationalDay,officialLanguage,landArea,nationalAnthem,nationalLeaders,population,"
            + "personalGdp,sumGdp,religion,stateStructure,telephoneCode,driveDirection,city,university";
    private static final String CHINA_KEYS = "id,name,englishName,nickname,capital,img,map,leader,governmentLocation,"
            + "provinceCode,provinceType,postalCode,licensePlate,landArea,population,railwayStation,airport,sumGdp,"
            + "branch,area,climate,scenicPort,type";
    private static final String AREAS = "各州地图,亚洲,非洲,欧洲,北美洲,南美洲,大洋洲";
    private static final String CHINA_GROUPS = "中国概况,各省地图,区域地理,山峰山脉,高原盆地,平原丘陵,半岛岛屿,河流湖泊";
    private static final long DAY_MS = 24 * 3600 * 1000L;

    /** Sign-in days are counted in this clock's days. */
    Clock clock = Clock.system(ZoneId.of("Asia/Shanghai"));
    private final JsonObject settings = data("settings.json").getAsJsonObject();
    private final JsonArray countries = data("countries.json").getAsJsonArray();
    private final JsonArray china = data("china.json").getAsJsonArray();
    private final JsonObject explore = data("explore.json").getAsJsonObject();
    private final JsonArray vr = data("vr.json").getAsJsonArray();
    private final JsonArray plans = data("pay.json").getAsJsonArray();

    private final Map<String, User> usersByDevice = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> mapTokens = new HashMap<>();
    /** Map tokens reported disabled; the tile servers refuse them. */
    final Set<String> disabledTokens = ConcurrentHashMap.newKeySet();
    final List<JsonObject> feedback = new ArrayList<>(), reports = new ArrayList<>(), events = new ArrayList<>();
    final List<JsonObject> orders = new ArrayList<>();
    private int nextUserId = 10001, nextOrder = 1;

    static final class User {
        String id, wechat = "";
        long vipDeadline;
        LocalDate lastSign;
        int streak;
    }

    synchronized Reply handle(Req r) {
        User u = tokens.get(r.token);
        switch (r.path) {
            case "/versionInfo/getVersionInfo":
            case "/versionInfo/query":
                return ok(obj("type", setting("versionType")));
            case "/publicService/blackList/getDeviceIpStatus":
                return ok(obj("type", setting("deviceIpType")));
            case "/publicService/blackList/updateDeviceIp":
            case "/publicService/eventUpload/save":
                events.add(obj("path", r.path, "body", r.body));
                return ok("ok");
            case "/adConfig/getAdConfig":
                return ok(settings.get("adConfig"));
            case "/adConfig/getAdManage":
                return ok(settings.get("adManage"));
            case "/mine/isAttribution":
            case "/self-attribution/is-attribution":
                return ok(obj("isAttribution", settings.get("attribution")));
            case "/mine/login/tourist":
                return touristLogin(r.param("androidId"));
            case "/payConfig/query":
                return ok(filter(plans, o -> o.get("payId").getAsString().equals(r.param("payId"))));
            case "/changeMap/getMapToken":
            case "/map3/changeMap/getMapToken":
                return ok(obj("zhongkexingtu_token", mapToken("zhongkexingtu_token"), "jilin1hao_token", mapToken("jilin1hao_token")));
            case "/changeMap/reportDisabledToken":
                if (r.param("token").equals(mapTokens.get(r.param("dictCode")))) {
                    mapTokens.remove(r.param("dictCode"));
                    disabledTokens.add(r.param("token"));
                }
                return ok("ok");
            case "/changeMap/createToken":
            case "/changeMap/createFreeToken":
                return ok("?sign=" + random());
            case "/changeMap/getMap":
                return ok(obj("zhongkexingtu", settings.get("zhongkexingtu")));
            case "/vrInfo/query":
                return ok(vr);
            case "/vrInfo/getMainArea": {
                JsonObject areas = new JsonObject();
                for (String a : AREAS.split(",")) {
                    areas.add(a, filter(countries, o -> o.get("type").getAsString().equals(a)));
                }
                return ok(areas);
            }
            case "/vrInfo/getAreaDetails":
                return one(filter(countries, o -> o.get("id").getAsString().equals(r.param("id"))), COUNTRY_KEYS);
            case "/vrInfo/getSearch": {
                String k = r.param("keyword").toLowerCase();
                JsonArray found = new JsonArray();
                for (JsonElement e : filter(countries, o -> !k.isEmpty() && (o.get("areaName").getAsString().contains(k)
                        || o.get("englishName").getAsString().toLowerCase().contains(k)))) {
                    found.add(obj("id", e.getAsJsonObject().get("id"), "areaName", e.getAsJsonObject().get("areaName")));
                }
                return ok(found);
            }
            case "/vrInfo/getChina": {
                JsonObject groups = new JsonObject();
                for (String g : CHINA_GROUPS.split(",")) {
                    JsonArray items = new JsonArray();
                    filter(china, o -> o.get("type").getAsString().equals(g)).forEach(e -> items.add(filled(e, CHINA_KEYS)));
                    groups.add(g, items);
                }
                return ok(groups);
            }
            case "/vrInfo/getChinaDetails":
                return one(filter(china, o -> o.get("id").getAsString().equals(r.param("id"))), CHINA_KEYS);
            case "/vrInfo/getExploreInfo":
                return ok(obj("group", explore.get("group"),
                        "recommendOne", videos("recommend", "1"), "recommendTwo", videos("recommend", "2")));
            case "/vrInfo/getExploreGroupInfo":
                return ok(videos("groupId", r.param("id")));
            default:
                break;
        }
        if (!r.path.startsWith("/mine/") && !r.path.equals("/vrInfo/report") && !r.path.equals("/payConfig/Home/PayOrder")) {
            return Reply.json(404, obj("code", 404, "msg", "not found: " + r.path));
        }
        if (u == null) {
            return Reply.json(401, obj("code", 401, "msg", "未登录"));
        }
        switch (r.path) {
            case "/mine/mine":
                return ok(user(u));
            case "/mine/login/wx": // a WeChat code can't be checked here: the account stays as it is (not signed in)
                return ok(obj("Wechat", u.wechat, "avatar", avatar(u), "isvip", isVip(u) ? 1 : 0, "vipDeadline", String.valueOf(u.vipDeadline)));
            case "/mine/exit":
                tokens.remove(r.token);
                return ok("已退出");
            case "/mine/feedback":
                feedback.add(obj("userId", u.id, "content", r.param("content"), "mobile", r.param("mobile")));
                return ok("感谢您的反馈");
            case "/vrInfo/report":
                reports.add(obj("userId", u.id, "videoId", r.param("videoId"), "type", r.param("type"),
                        "content", r.param("content"), "mobile", r.param("mobile")));
                return ok("举报已提交");
            case "/mine/signInit":
                return ok(signState(u));
            case "/mine/signIn":
                return signIn(u);
            case "/payConfig/Home/PayOrder":
                return payOrder(u, r.param("id"), r.param("type"));
            default:
                return Reply.json(404, obj("code", 404, "msg", "not found: " + r.path));
        }
    }

    /** The same device gets the same user back, with a new token. */
    private Reply touristLogin(String androidId) {
        User u = androidId.isEmpty() ? null : usersByDevice.get(androidId);
        if (u == null) {
            u = new User();
            u.id = String.valueOf(nextUserId++);
            if (!androidId.isEmpty()) {
                usersByDevice.put(androidId, u);
            }
        }
        String token = random();
        tokens.put(token, u);
        return ok(obj("token", token, "isAttribution", settings.get("attribution")));
    }

    private JsonObject user(User u) {
        return obj("userId", u.id, "nickname", "游客" + u.id, "avatar", avatar(u), "mobile", "", "wechat", u.wechat,
                "vipDeadline", String.valueOf(u.vipDeadline), "isVip", isVip(u));
    }

    private boolean isVip(User u) {
        return u.vipDeadline > clock.millis();
    }

    private static String avatar(User u) {
        return "https://media.example/avatar/" + u.id + ".png";
    }

    /** todaySign 1 once signed today; continuousDate counts the unbroken run of days (a cycle of 7). */
    private JsonObject signState(User u) {
        LocalDate today = LocalDate.now(clock);
        boolean signedToday = today.equals(u.lastSign);
        boolean running = signedToday || today.minusDays(1).equals(u.lastSign) && u.streak < 7;
        return obj("showSignIn", settings.get("showSignIn"), "todaySign", signedToday ? 1 : 0, "continuousDate", running ? u.streak : 0);
    }

    /** Day 7 of an unbroken run gives signRewardVipDays of membership (giveVip 1). */
    private Reply signIn(User u) {
        LocalDate today = LocalDate.now(clock);
        if (today.equals(u.lastSign)) {
            return ok(obj("msg", "今天已经签到过了", "giveVip", 0));
        }
        u.streak = today.minusDays(1).equals(u.lastSign) && u.streak < 7 ? u.streak + 1 : 1;
        u.lastSign = today;
        if (u.streak < 7) {
            return ok(obj("msg", "签到成功，已连续签到" + u.streak + "天", "giveVip", 0));
        }
        u.vipDeadline = Math.max(u.vipDeadline, clock.millis()) + settings.get("signRewardVipDays").getAsLong() * DAY_MS;
        return ok(obj("msg", "连续签到7天，获得会员奖励", "giveVip", 1));
    }

    /** Creates an order for the plan; nothing here ever marks it paid. */
    private Reply payOrder(User u, String planId, String type) {
        JsonArray plan = filter(plans, o -> o.get("id").getAsString().equals(planId));
        if (plan.isEmpty()) {
            return Reply.json(404, obj("code", 404, "msg", "套餐不存在"));
        }
        String orderNo = "SO" + clock.millis() + (nextOrder++);
        String price = plan.get(0).getAsJsonObject().get("price").getAsString();
        orders.add(obj("orderNo", orderNo, "userId", u.id, "planId", planId, "type", type, "price", price, "status", "unpaid"));
        String nonce = random();
        return ok(obj("orderNo", orderNo, "prepay", "out_trade_no=" + orderNo + "&total_amount=" + price,
                "prepayid", "wx" + orderNo, "partnerid", "stub", "noncestr", nonce,
                "timestamp", String.valueOf(clock.millis() / 1000), "sign", nonce.substring(0, 16)));
    }

    private String mapToken(String dictCode) {
        return mapTokens.computeIfAbsent(dictCode, k -> random());
    }

    private JsonArray videos(String key, String value) {
        return filter(explore.getAsJsonArray("videos"), o -> o.get(key).getAsString().equals(value));
    }

    private String setting(String name) {
        return settings.get(name).getAsString();
    }

    private static JsonArray filter(JsonArray items, Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        items.forEach(e -> {
            if (keep.test(e.getAsJsonObject())) {
                out.add(e);
            }
        });
        return out;
    }

    /** A copy with "" for each of the keys it lacks (the app reads them all; "" hides a row). */
    private static JsonObject filled(JsonElement item, String keys) {
        JsonObject o = item.getAsJsonObject().deepCopy();
        for (String k : keys.split(",")) {
            if (!o.has(k)) {
                o.addProperty(k, "");
            }
        }
        return o;
    }

    private static Reply one(JsonArray found, String keys) {
        return found.isEmpty() ? Reply.json(404, obj("code", 404, "msg", "not found")) : ok(filled(found.get(0), keys));
    }

    private static Reply ok(Object data) {
        return Reply.json(200, obj("code", 200, "msg", "success", "data", data));
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
