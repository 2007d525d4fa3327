/*
 * Keeps all accounts, sessions, coupons, orders and Channels entries in in-memory maps and lists,
 * so they live only as long as this instance. route checks the signature and decrypts the body
 * before any endpoint method runs.
 */
package com.garsaza.watermark.host.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for the app's own server (UrlConstants.WM_API_BASE_URL, a host that can't be had
 * here), run in-process on a loopback port by the start class and the tests. It speaks the
 * protocol of the app's interceptors (a signed, AES-encrypted JSON body; a reply of code, message
 * and encrypted data, always over HTTP 200 with the real status in code) and serves only the
 * endpoints of http/api/* and tools/extract/repository/*, with state kept while it runs:
 * WeChat accounts and their tokens, free extraction counts, products, coupons, unpaid orders and
 * each user's WeChat Channels entries. Link extraction fetches the shared page for real.
 * Everything else under "/" is served from an optional directory (pages and media files).
 * Payments are a billing service: orders stay unpaid unless a test's own call marks one paid.
 */
public class WatermarkServer {

    /** Extractions a user without an active VIP gets. */
    public static final int FREE_LIMIT = 3;

    private static final int NOT_LOGGED_IN = 501;
    private static final int FORCED_OFFLINE = 502;
    private static final long DAY = 24 * 3600L;
    // Stands for "never ends" (2100-01-01) in the perpetual level's vip_etime.
    private static final long PERPETUAL_END = 4102444800L;
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String WX_PARTNER_ID = "1900000000";
    private static final String WX_PAY_KEY = "YOUR_WX_PAY_KEY";

    private final Path staticRoot;
    private final List<String> needRedirect = new CopyOnWriteArrayList<>(
            List.of("v.douyin.com", "vm.tiktok.com", "b23.tv", "t.cn"));
    private HttpServer server;
    private ExecutorService executor;
    private HttpClient client;
    private String baseUrl;
    private volatile long fetchWaitMillis = 5000;

    private final Map<Long, Account> accounts = new HashMap<>();
    private final Map<String, Account> accountsByOpenid = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final List<Product> products = new ArrayList<>();
    private final List<CouponEvent> couponEvents = new ArrayList<>();
    private final Map<Integer, Coupon> coupons = new LinkedHashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final Map<Long, ChannelEntry> channels = new LinkedHashMap<>();
    private final Map<String, CompletableFuture<JsonObject>> extractions = new ConcurrentHashMap<>();
    private long nextUserId = 10001;
    private int nextCouponId = 1;
    private int nextOrderId = 1;
    private long nextChannelId = 1;

    /** A server with no directory to serve. */
    public WatermarkServer() {
        this(null);
    }

    /** A server that also serves the files under staticRoot, e.g. base + "video/a.mp4". */
    public WatermarkServer(Path staticRoot) {
        this.staticRoot = staticRoot;
        products.add(new Product(1, "月会员", "30天会员", "", 3000, 1800, 1, 30));
        products.add(new Product(2, "年会员", "365天会员", "超值", 12000, 6800, 2, 365));
        products.add(new Product(3, "永久会员", "终身有效", "", 25800, 12800, 3, 0));
        couponEvents.add(new CouponEvent("new_user", "新人专享券", "新用户开通会员立减", "", 5, 0,
                new String[0], DAY, true));
        couponEvents.add(new CouponEvent("year_vip", "年会员券", "开通年会员立减", "年会员专享", 20, 0,
                new String[]{"2"}, 3 * DAY, false));
    }

    /** Starts on a free loopback port and answers the base URL, "http://127.0.0.1:port/". */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "watermark-server");
            thread.setDaemon(true);
            return thread;
        });
        client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).executor(executor).build();
        server.setExecutor(executor);
        server.createContext("/api/", exchange -> {
            try (exchange) {
                answer(exchange);
            }
        });
        server.createContext("/", new StaticFiles(staticRoot));
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    // region test hooks

    /** For tests only: the payment service confirms the order, and the user gets its VIP level. */
    public synchronized void markOrderPaid(int orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        if (order.paid) {
            return;
        }
        order.paid = true;
        long now = now();
        Account account = accounts.get(order.userId);
        if (account != null) {
            // A running VIP is extended from its end; an upgrade keeps the higher level.
            Product product = order.product;
            boolean active = account.vipActive(now);
            long start = active ? account.vipEnd : now;
            account.vipLevel = active ? Math.max(product.vipLevel, account.vipLevel) : product.vipLevel;
            account.vipStart = active ? account.vipStart : now;
            account.vipEnd = product.days == 0 ? PERPETUAL_END : Math.min(PERPETUAL_END, start + product.days * DAY);
            account.vipPayNum++;
        }
        if (order.coupon != null) {
            order.coupon.used = true;
            order.coupon.useTime = now;
            order.coupon.orderId = order.id;
        }
    }

    /** For tests only: time passes for the user's coupons of that event, which now end in the given seconds. */
    public synchronized void expireCouponsIn(long userId, String event, long seconds) {
        coupons.values().stream().filter(c -> c.userId == userId && c.event.event.equals(event))
                .forEach(c -> c.expireTime = now() + seconds);
    }

    /** For tests only: the id of the newest order, 0 when there is none. */
    public synchronized int latestOrderId() {
        return nextOrderId - 1;
    }

    /**
     * For tests only: plays the WeChat side of Channels, where a user forwards a Channels video to
     * the service account; the entry then shows in the user's api/channels/list.
     */
    public synchronized long addChannelVideo(long userId, String title, String coverUrl, String mediaUrl) {
        Account account = accounts.get(userId);
        if (account == null) {
            throw new IllegalArgumentException("no user " + userId);
        }
        ChannelEntry entry = new ChannelEntry();
        entry.id = nextChannelId++;
        entry.userId = userId;
        entry.title = title;
        entry.coverUrl = coverUrl;
        entry.mediaUrl = mediaUrl;
        entry.objectId = String.valueOf(14000000000000000L + entry.id);
        entry.nonceId = ServerCrypto.md5Hex("nonce" + entry.id + mediaUrl).substring(0, 16);
        entry.hash = ServerCrypto.md5Hex(mediaUrl);
        entry.time = now();
        channels.put(entry.id, entry);
        return entry.id;
    }

    /** The app config's need_redirect list (hosts of short links), live: a test may change it. */
    public List<String> needRedirect() {
        return needRedirect;
    }

    /** How long api/rm-mark/proxy waits for a page before it answers 424 (still working). */
    public void setFetchWait(long millis) {
        fetchWaitMillis = millis;
    }

    // endregion

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        boolean list = path.equals("api/channels/list") || path.equals("api/channels/del");
        Reply reply;
        try {
            reply = route(path, exchange);
        } catch (ApiError e) {
            reply = new Reply(e.code, e.getMessage(), null);
        } catch (RuntimeException e) {
            reply = new Reply(500, "服务异常: " + e, null);
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", reply.code);
        envelope.addProperty("message", reply.message);
        String data = reply.data != null ? reply.data.toString() : list ? "[]" : "{}";
        try {
            envelope.addProperty("data", ServerCrypto.encryptData(data));
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        byte[] bytes = envelope.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(String path, HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            throw new ApiError(405, "请求方式错误");
        }
        String encrypted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String appTime = exchange.getRequestHeaders().getFirst("apptime");
        String signature = exchange.getRequestHeaders().getFirst("signature");
        if (!ServerCrypto.APP_ID.equals(exchange.getRequestHeaders().getFirst("appid")) || appTime == null
                || signature == null || !signature.equals(ServerCrypto.signature(encrypted, appTime))) {
            throw new ApiError(400, "签名错误");
        }
        JsonObject body;
        try {
            body = JsonParser.parseString(ServerCrypto.decryptBody(encrypted)).getAsJsonObject();
        } catch (Exception e) {
            throw new ApiError(400, "请求数据错误");
        }
        String token = exchange.getRequestHeaders().getFirst("authorization");
        if (token == null) {
            token = text(body, "authorization");
        }
        if (token != null && token.startsWith("Bearer ")) {
            token = token.substring(7).trim();
        }
        Request request = new Request(body, token == null || token.isEmpty() ? null : token,
                exchange.getRequestHeaders().getFirst("Referer"), exchange.getRemoteAddress().getAddress().getHostAddress());
        switch (path) {
            case "api/device/register":
                return deviceRegister(request);
            case "api/config/get_tag":
                return config(request);
            case "api/config/vip/grade":
                return grade();
            case "api/user/login":
                return login(request);
            case "api/user/query":
                return ok(userJson(user(request, NOT_LOGGED_IN)));
            case "api/user/logout":
                return endSession(request, false);
            case "api/user/cancel":
                return endSession(request, true);
            case "api/product/list":
            case "api/product/vip":
                // Members get the same table: VipActivity marks the levels they can't buy.
                return products();
            case "api/coupon/list":
                return couponList(request);
            case "api/coupon/available_list":
                return availableCoupons(request);
            case "api/coupon/receive_event":
                return receiveCoupon(request);
            case "api/user/createOrder":
                return createOrder(request);
            case "api/user/queryOrder":
                return queryOrder(request);
            case "api/rm-mark/proxy":
                return extract(request);
            case "api/rm-mark/proxy_num":
                return extractNum(request);
            case "api/channels/config":
                return channelsConfig();
            case "api/channels/list":
                return channelList(request);
            case "api/channels/del":
                return channelDelete(request);
            case "api/channels/parser":
                return channelParse(request);
            default:
                throw new ApiError(404, "接口不存在");
        }
    }

    // region account

    private synchronized Reply deviceRegister(Request request) {
        String deviceCode = required(request.body, "device_code", "缺少设备号");
        devices.put(deviceCode, String.valueOf(text(request.body, "device_model")));
        return ok(new JsonObject());
    }

    private synchronized Reply login(Request request) {
        if (!"wechat".equals(text(request.body, "type"))) {
            throw new ApiError(400, "不支持的登录方式");
        }
        // The WeChat code stands for the WeChat account here, as no WeChat service can turn it
        // into an openid; an openid sent with it is taken first.
        String code = required(request.body, "tid", "缺少微信授权码");
        String openid = text(request.body, "openid");
        if (openid == null || openid.isEmpty()) {
            openid = code;
        }
        long now = now();
        Account account = accountsByOpenid.get(openid);
        if (account == null) {
            account = new Account();
            account.id = nextUserId++;
            account.openid = openid;
            account.regTime = now;
            String name = text(request.body, "name");
            account.nickname = name == null || name.isEmpty() ? "微信用户" + account.id : name;
            accounts.put(account.id, account);
            accountsByOpenid.put(openid, account);
        }
        String photo = text(request.body, "head_pic");
        if (photo != null && !photo.isEmpty()) {
            account.photo = photo;
        }
        String channel = text(request.body, "channel_code");
        account.channel = channel == null ? "" : channel;
        account.versionCode = request.body.has("version_code") ? request.body.get("version_code").getAsInt() : 0;
        account.loginIp = request.remoteIp;
        account.loginTime = now;
        if (account.token != null) {
            sessions.get(account.token).state = Session.REPLACED;
        }
        account.token = UUID.randomUUID().toString().replace("-", "");
        Session session = new Session();
        session.userId = account.id;
        sessions.put(account.token, session);
        JsonObject jwt = new JsonObject();
        jwt.addProperty("access_token", account.token);
        JsonObject data = new JsonObject();
        data.add("jwt", jwt);
        data.add("user", userJson(account));
        return ok(data);
    }

    /** Logout, or cancel: the account and what belongs to it are deleted. */
    private synchronized Reply endSession(Request request, boolean cancel) {
        Account account = user(request, NOT_LOGGED_IN);
        JsonObject data = userJson(account);
        sessions.get(account.token).state = cancel ? Session.CANCELLED : Session.LOGGED_OUT;
        account.token = null;
        if (cancel) {
            accounts.remove(account.id);
            accountsByOpenid.remove(account.openid);
            coupons.values().removeIf(coupon -> coupon.userId == account.id);
            channels.values().removeIf(entry -> entry.userId == account.id);
        }
        return ok(data);
    }

    /**
     * The user of the request's token. Without a token the answer is missingCode; a token that
     * was logged out or cancelled answers 501, one replaced by a newer login 502. A 501 says
     * "请先登录！", the message the app's CommonThrowable leaves to its interceptors' toast.
     */
    private synchronized Account user(Request request, int missingCode) {
        if (request.token == null) {
            throw new ApiError(missingCode, "请先登录！");
        }
        Session session = sessions.get(request.token);
        if (session == null || session.state == Session.LOGGED_OUT || session.state == Session.CANCELLED) {
            throw new ApiError(NOT_LOGGED_IN, "请先登录！");
        }
        if (session.state == Session.REPLACED) {
            throw new ApiError(FORCED_OFFLINE, "已在其他设备登录");
        }
        return accounts.get(session.userId);
    }

    private JsonObject userJson(Account account) {
        long now = now();
        JsonObject user = new JsonObject();
        user.addProperty("user_id", account.id);
        user.addProperty("nickname", account.nickname);
        user.addProperty("photo", account.photo);
        user.addProperty("reg_time", account.regTime);
        user.addProperty("version_code", account.versionCode);
        user.addProperty("login_ip", account.loginIp);
        user.addProperty("login_time", account.loginTime);
        user.addProperty("status", 1);
        user.addProperty("vip_level", account.vipActive(now) ? account.vipLevel : 0);
        user.addProperty("vip_stime", account.vipStart);
        user.addProperty("vip_etime", account.vipEnd);
        user.addProperty("channel_code", account.channel);
        user.addProperty("vip_pay_num", account.vipPayNum);
        return user;
    }

    // endregion

    // region config and VIP

    private Reply config(Request request) {
        if (!"client".equals(text(request.body, "tag"))) {
            throw new ApiError(400, "未知配置");
        }
        JsonObject data = new JsonObject();
        JsonArray redirect = new JsonArray();
        needRedirect.forEach(redirect::add);
        data.add("need_redirect", redirect);
        return ok(data);
    }

    /** The grade table VipActivity shows: a label and one cell per level, free users first. */
    private Reply grade() {
        JsonArray rows = new JsonArray();
        JsonArray header = row("权益名称", "普通");
        JsonArray count = row("提取次数", String.valueOf(FREE_LIMIT));
        JsonArray length = row("会员时长", "-");
        JsonArray mark = row("去水印", "x");
        for (Product product : products) {
            header.add(product.title);
            count.add("不限");
            length.add(product.days == 0 ? "永久" : product.days + "天");
            mark.add("\u221A");
        }
        rows.add(header);
        rows.add(count);
        rows.add(length);
        rows.add(mark);
        JsonObject data = new JsonObject();
        data.add("list", rows);
        return ok(data);
    }

    private Reply products() {
        JsonArray list = new JsonArray();
        for (Product product : products) {
            JsonObject item = new JsonObject();
            item.addProperty("id", product.id);
            item.addProperty("title", product.title);
            item.addProperty("subtitle", product.subtitle);
            item.addProperty("tag_text", product.tag);
            item.addProperty("market_price", product.marketPrice);
            item.addProperty("sale_price", product.salePrice);
            item.addProperty("vip_level", product.vipLevel);
            item.addProperty("vip_duration", product.days);
            item.addProperty("sort", product.id);
            item.addProperty("status", 1);
            list.add(item);
        }
        return ok(listData(list));
    }

    private synchronized Reply couponList(Request request) {
        Account account = user(request, NOT_LOGGED_IN);
        JsonArray list = new JsonArray();
        for (Coupon coupon : coupons.values()) {
            if (coupon.userId == account.id) {
                list.add(couponJson(coupon.event, coupon));
            }
        }
        return ok(listData(list));
    }

    /** The coupon events the user can still receive: each one once, the new-user one before any purchase. */
    private synchronized Reply availableCoupons(Request request) {
        Account account = user(request, NOT_LOGGED_IN);
        JsonArray list = new JsonArray();
        for (CouponEvent event : couponEvents) {
            if (canReceive(account, event)) {
                list.add(couponJson(event, null));
            }
        }
        return ok(listData(list));
    }

    private synchronized Reply receiveCoupon(Request request) {
        Account account = user(request, NOT_LOGGED_IN);
        String name = required(request.body, "event", "缺少活动");
        CouponEvent event = couponEvents.stream().filter(e -> e.event.equals(name)).findFirst()
                .orElseThrow(() -> new ApiError(400, "活动不存在"));
        if (!canReceive(account, event)) {
            throw new ApiError(400, "不可领取该优惠券");
        }
        Coupon coupon = new Coupon();
        coupon.id = nextCouponId++;
        coupon.userId = account.id;
        coupon.event = event;
        coupon.code = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        coupon.createTime = now();
        coupon.expireTime = coupon.createTime + event.validSeconds;
        coupons.put(coupon.id, coupon);
        return ok(couponJson(event, coupon));
    }

    private boolean canReceive(Account account, CouponEvent event) {
        if (event.newUserOnly && account.vipPayNum > 0) {
            return false;
        }
        return coupons.values().stream().noneMatch(c -> c.userId == account.id && c.event == event);
    }

    /** A received coupon, or with coupon null an event that can be received. Status 0 usable, 1 used, 2 expired. */
    private JsonObject couponJson(CouponEvent event, Coupon coupon) {
        JsonObject item = new JsonObject();
        JsonArray productIds = new JsonArray();
        for (String id : event.productIds) {
            productIds.add(id);
        }
        item.addProperty("id", coupon == null ? 0 : coupon.id);
        item.addProperty("code", coupon == null ? "" : coupon.code);
        item.addProperty("event", event.event);
        item.addProperty("title", event.title);
        item.addProperty("description", event.description);
        item.addProperty("tip", event.tip);
        item.addProperty("type", 1);
        item.addProperty("amount", event.amount);
        item.addProperty("min_amount", event.minAmount);
        item.add("product_ids", productIds);
        item.addProperty("is_new", event.newUserOnly ? 1 : 0);
        item.addProperty("is_pop", event.newUserOnly ? 1 : 0);
        item.addProperty("status", coupon == null ? 0 : coupon.status(now()));
        item.addProperty("create_time", coupon == null ? 0 : coupon.createTime);
        item.addProperty("expire_time", coupon == null ? 0 : coupon.expireTime);
        item.addProperty("use_time", coupon == null ? 0 : coupon.useTime);
        item.addProperty("order_id", coupon == null ? 0 : coupon.orderId);
        return item;
    }

    // endregion

    // region orders

    private synchronized Reply createOrder(Request request) {
        Account account = user(request, NOT_LOGGED_IN);
        String channel = text(request.body, "pay_channel");
        if (!"alipay".equals(channel) && !"wechat".equals(channel)) {
            throw new ApiError(400, "不支持的支付方式");
        }
        int pid = request.body.has("pid") ? request.body.get("pid").getAsInt() : 0;
        Product product = products.stream().filter(p -> p.id == pid).findFirst()
                .orElseThrow(() -> new ApiError(400, "商品不存在"));
        if (account.vipActive(now()) && product.vipLevel <= account.vipLevel) {
            throw new ApiError(400, "不可购买低于当前等级的会员");
        }
        Coupon coupon = null;
        String couponId = text(request.body, "coupon_id");
        if (couponId != null && !couponId.isEmpty()) {
            try {
                coupon = coupons.get(Integer.parseInt(couponId));
            } catch (NumberFormatException ignored) {
                // Not a coupon id: refused below.
            }
            if (coupon == null || coupon.userId != account.id || coupon.status(now()) != 0
                    || !coupon.event.appliesTo(product)) {
                throw new ApiError(400, "优惠券不可用");
            }
        }
        Order order = new Order();
        order.id = nextOrderId++;
        order.userId = account.id;
        order.product = product;
        order.coupon = coupon;
        order.amount = Math.max(1, product.salePrice - (coupon == null ? 0 : coupon.event.amount * 100));
        order.tradeNo = "WM" + System.currentTimeMillis() + order.id;
        orders.put(order.id, order);

        JsonObject info = new JsonObject();
        if ("alipay".equals(channel)) {
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", order.tradeNo);
            biz.addProperty("total_amount", String.format("%.2f", order.amount / 100.0));
            biz.addProperty("subject", product.title);
            biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
            // The order string has no sign or sign_type field, which Alipay's app payment
            // requires, so it can't start a real Alipay payment.
            info.addProperty("order_str", "app_id=" + ServerCrypto.APP_ID + "&method=alipay.trade.app.pay&charset=utf-8"
                    + "&timestamp=" + now() + "&biz_content=" + URLEncoder.encode(biz.toString(), StandardCharsets.UTF_8));
        } else {
            Map<String, String> fields = new LinkedHashMap<>();
            fields.put("appid", WX_APP_ID);
            fields.put("partnerid", WX_PARTNER_ID);
            // The prepayid is made here from the trade number instead of being issued by WeChat
            // Pay, so it is an id that WeChat Pay does not know.
            fields.put("prepayid", "wx" + ServerCrypto.md5Hex(order.tradeNo).substring(0, 30));
            fields.put("package", "Sign=WXPay");
            fields.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            fields.put("timestamp", String.valueOf(now()));
            StringBuilder signed = new StringBuilder();
            fields.keySet().stream().sorted().forEach(key -> signed.append(key).append('=').append(fields.get(key)).append('&'));
            fields.put("sign", ServerCrypto.md5Hex(signed + "key=" + WX_PAY_KEY).toUpperCase());
            fields.forEach(info::addProperty);
        }
        JsonObject data = new JsonObject();
        data.addProperty("order_id", order.id);
        data.add("info", info);
        return ok(data);
    }

    private synchronized Reply queryOrder(Request request) {
        Account account = user(request, NOT_LOGGED_IN);
        int id = request.body.has("order_id") ? request.body.get("order_id").getAsInt() : 0;
        Order order = orders.get(id);
        if (order == null || order.userId != account.id) {
            throw new ApiError(400, "订单不存在");
        }
        if (!order.paid) {
            throw new ApiError(400, "订单未支付");
        }
        return ok(new JsonObject());
    }

    // endregion

    // region link extraction and channels

    /**
     * Fetches the page in the background and waits for it up to fetchWaitMillis; when the page is
     * not read by then the answer is 424 (still working) and the app's next stage asks again for
     * the same link, which then takes the finished result. A use is counted when links are answered.
     */
    private Reply extract(Request request) {
        Account account = user(request, 403);
        String url = required(request.body, "url", "链接不能为空").trim();
        checkLimit(account);
        CompletableFuture<JsonObject> job = extractions.computeIfAbsent(url, link -> CompletableFuture.supplyAsync(() -> {
            try {
                return MediaPage.extract(client, link, request.referer);
            } catch (IOException | RuntimeException e) {
                throw new java.util.concurrent.CompletionException(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new java.util.concurrent.CompletionException(e);
            }
        }, executor));
        JsonObject data;
        try {
            data = job.get(fetchWaitMillis, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            throw new ApiError(424, "正在解析，请稍候");
        } catch (ExecutionException e) {
            throw new ApiError(404, "链接无效或已失效");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ApiError(500, "服务中断");
        } finally {
            if (job.isDone()) {
                extractions.remove(url, job);
            }
        }
        countUse(account);
        return ok(data);
    }

    private synchronized void checkLimit(Account account) {
        if (!account.vipActive(now()) && account.used >= FREE_LIMIT) {
            throw new ApiError(410, "免费次数已用完");
        }
    }

    private synchronized void countUse(Account account) {
        checkLimit(account);
        if (!account.vipActive(now())) {
            account.used++;
        }
    }

    private synchronized Reply extractNum(Request request) {
        Account account = user(request, NOT_LOGGED_IN);
        JsonObject data = new JsonObject();
        data.addProperty("extract_video_num", Math.max(0, FREE_LIMIT - account.used));
        return ok(data);
    }

    private Reply channelsConfig() {
        JsonObject data = new JsonObject();
        data.addProperty("wx_link", baseUrl + "kf");
        return ok(data);
    }

    /** The user's entries of the asked type, newest first. */
    private synchronized Reply channelList(Request request) {
        Account account = user(request, 403);
        int type = request.body.has("type") ? request.body.get("type").getAsInt() : 1;
        return ok(channelArray(account, type));
    }

    /** Deletes one of the user's entries; answers the entries left. */
    private synchronized Reply channelDelete(Request request) {
        Account account = user(request, 403);
        long id = request.body.has("id") ? request.body.get("id").getAsLong() : 0;
        ChannelEntry entry = channels.get(id);
        if (entry == null || entry.userId != account.id) {
            throw new ApiError(400, "记录不存在");
        }
        channels.remove(id);
        return ok(channelArray(account, 1));
    }

    private synchronized Reply channelParse(Request request) {
        Account account = user(request, 403);
        String oid = text(request.body, "oid");
        String nid = text(request.body, "nid");
        String hash = text(request.body, "hash");
        ChannelEntry entry = channels.values().stream()
                .filter(e -> e.userId == account.id && e.objectId.equals(oid) && e.nonceId.equals(nid) && e.hash.equals(hash))
                .findFirst().orElseThrow(() -> new ApiError(400, "视频不存在"));
        countUse(account);
        JsonObject data = new JsonObject();
        data.addProperty("url", entry.mediaUrl);
        return ok(data);
    }

    private JsonArray channelArray(Account account, int type) {
        List<ChannelEntry> entries = new ArrayList<>();
        for (ChannelEntry entry : channels.values()) {
            // Every entry is a video, type 1.
            if (entry.userId == account.id && type == 1) {
                entries.add(0, entry);
            }
        }
        JsonArray list = new JsonArray();
        for (ChannelEntry entry : entries) {
            JsonObject item = new JsonObject();
            item.addProperty("id", entry.id);
            item.addProperty("status", 1);
            item.addProperty("wx_userid", account.openid);
            item.addProperty("user_id", account.id);
            item.addProperty("type", 1);
            item.addProperty("title", entry.title);
            item.addProperty("nickname", account.nickname);
            item.addProperty("cover_url", entry.coverUrl);
            item.addProperty("pics", "");
            item.addProperty("hash", entry.hash);
            item.addProperty("object_id", entry.objectId);
            item.addProperty("object_nonce_id", entry.nonceId);
            item.addProperty("request_time", entry.time);
            item.addProperty("hook_time", entry.time);
            item.addProperty("create_time", entry.time);
            list.add(item);
        }
        return list;
    }

    // endregion

    private static Reply ok(JsonElement data) {
        return new Reply(200, "success", data);
    }

    private static JsonObject listData(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    private static JsonArray row(String... cells) {
        JsonArray row = new JsonArray();
        for (String cell : cells) {
            row.add(cell);
        }
        return row;
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String required(JsonObject body, String key, String message) {
        String value = text(body, key);
        if (value == null || value.trim().isEmpty()) {
            throw new ApiError(400, message);
        }
        return value;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static final class Reply {
        final int code;
        final String message;
        final JsonElement data;

        Reply(int code, String message, JsonElement data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }

    /** An answer other than 200: its code and message go into the reply. */
    private static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Request {
        final JsonObject body;
        final String token;
        final String referer;
        final String remoteIp;

        Request(JsonObject body, String token, String referer, String remoteIp) {
            this.body = body;
            this.token = token;
            this.referer = referer;
            this.remoteIp = remoteIp;
        }
    }

    private static final class Account {
        long id;
        String openid;
        String nickname;
        String photo = "";
        String channel = "";
        String loginIp = "";
        String token;
        long regTime;
        long loginTime;
        int versionCode;
        int vipLevel;
        long vipStart;
        long vipEnd;
        int vipPayNum;
        int used;

        boolean vipActive(long now) {
            return vipLevel > 0 && vipEnd > now;
        }
    }

    private static final class Session {
        static final int ACTIVE = 0;
        static final int LOGGED_OUT = 1;
        static final int CANCELLED = 2;
        static final int REPLACED = 3;
        long userId;
        int state = ACTIVE;
    }

    private static final class Product {
        final int id;
        final String title;
        final String subtitle;
        final String tag;
        final int marketPrice;
        final int salePrice;
        final int vipLevel;
        // 0 for the perpetual level.
        final int days;

        Product(int id, String title, String subtitle, String tag, int marketPrice, int salePrice, int vipLevel, int days) {
            this.id = id;
            this.title = title;
            this.subtitle = subtitle;
            this.tag = tag;
            this.marketPrice = marketPrice;
            this.salePrice = salePrice;
            this.vipLevel = vipLevel;
            this.days = days;
        }
    }

    /** A coupon that users can receive once: amount and min_amount in yuan, prices in fen. */
    private static final class CouponEvent {
        final String event;
        final String title;
        final String description;
        final String tip;
        final int amount;
        final int minAmount;
        final String[] productIds;
        final long validSeconds;
        final boolean newUserOnly;

        CouponEvent(String event, String title, String description, String tip, int amount, int minAmount,
                    String[] productIds, long validSeconds, boolean newUserOnly) {
            this.event = event;
            this.title = title;
            this.description = description;
            this.tip = tip;
            this.amount = amount;
            this.minAmount = minAmount;
            this.productIds = productIds;
            this.validSeconds = validSeconds;
            this.newUserOnly = newUserOnly;
        }

        boolean appliesTo(Product product) {
            if (productIds.length == 0) {
                return minAmount * 100 < product.salePrice;
            }
            return List.of(productIds).contains(String.valueOf(product.id));
        }
    }

    private static final class Coupon {
        int id;
        long userId;
        CouponEvent event;
        String code;
        long createTime;
        long expireTime;
        long useTime;
        int orderId;
        boolean used;

        int status(long now) {
            return used ? 1 : expireTime <= now ? 2 : 0;
        }
    }

    private static final class Order {
        int id;
        long userId;
        Product product;
        Coupon coupon;
        int amount;
        String tradeNo;
        boolean paid;
    }

    private static final class ChannelEntry {
        long id;
        long userId;
        String title;
        String coverUrl;
        String mediaUrl;
        String objectId;
        String nonceId;
        String hash;
        long time;
    }
}
