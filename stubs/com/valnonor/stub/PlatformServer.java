/*
 * Stand-in for the platform's HTTP server (the real one can't be had): a small in-memory
 * replacement serving the SDK's API for tests and the example. Not the product's server.
 *
 * API: POST <url>/api/<name> with form (or query) params; every call carries user_id and username.
 * Answers are JSON, HTTP 200 even for refusals, either {"code","msg","data"} or {"z","b","c"};
 * success is 20000. Pages: GET /service/?page=..., /pay/wx?order=..., /img/<name>.png.
 *
 * Start: PlatformServer.start(0) in a test (any free port; see url(), stop()),
 * or `java -cp gson.jar:. com.valnonor.stub.PlatformServer [port]` (default 8080).
 */
package com.valnonor.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class PlatformServer {

    public static final int SIGNED_IN_ID = 2001;
    public static final String SIGNED_IN_NAME = "xiaohao1";

    private static final int OK = 20000;
    private static final Set<String> Z_SHAPED = Set.of("gift_claim", "charge", "trumpet_add", "trumpet_rename");
    private static final String[] CATEGORY_NAMES = {"系统消息", "开服消息", "交易消息", "账号消息"};
    // Grades: id, experience needed, rebate percent.
    private static final int[][] GRADES = {{1, 0, 1}, {2, 100, 3}, {3, 500, 5}, {4, 2000, 8}};

    // ---- state ----

    record Article(int id, String type, String title, String remark, String createtime, String page) {}
    record Coupon(int id, int deductionPrice, int meetPrice, String endTime, String gameName,
                  int inflationAmount, String ticketType) {}
    record Deal(int id, String title, String gameName, String serverName, int accumulatedRecharge,
                int sellPrice, String createtime) {}
    record ChargeRecord(String source, String road, String createtime, int num) {}
    record Order(String id, int amount, String payType, boolean paid) {}
    record Gift(int id, String type, String name) {} // residues are kept in giftResidues

    static class SubAccount {
        final int id;
        String username;
        final String uuid = UUID.randomUUID().toString();
        final String sign = UUID.randomUUID().toString().replace("-", "");

        SubAccount(int id, String username) {
            this.id = id;
            this.username = username;
        }
    }

    /** A platform user and its per-user state (read ids cover both notices and messages). */
    record User(int id, String nickname, String balance, double experience, List<SubAccount> subAccounts,
                Set<Integer> readIds, Map<Integer, String> giftCodes, Set<Integer> claimedCoupons,
                List<ChargeRecord> records) {}

    /** A refusal: answered with its code and message in the endpoint's shape. */
    static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Endpoint {
        Object handle(User user, Map<String, String> params, String base);
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private User platformUser; // the one platform user
    private final List<Article> notices = new ArrayList<>();
    private final List<Article> messages = new ArrayList<>();
    private final List<Gift> gifts = new ArrayList<>();
    private final Map<Integer, Integer> giftResidues = new HashMap<>(); // gift id -> how many are left
    private final List<Coupon> coupons = new ArrayList<>();
    private final List<Deal> deals = new ArrayList<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>(); // also read by the pay page
    private int nextSubAccountId = 2003;
    private int nextOrderNumber = 10001;
    private HttpServer server;
    private ExecutorService executor;

    public static PlatformServer start(int port) {
        PlatformServer platform = new PlatformServer();
        platform.seed();
        try {
            platform.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind port " + port, e);
        }
        platform.executor = Executors.newFixedThreadPool(4);
        platform.server.setExecutor(platform.executor);
        platform.server.createContext("/api/", platform::serveApi);
        platform.server.createContext("/service/", platform::serveServicePage);
        platform.server.createContext("/pay/wx", platform::servePayPage);
        platform.server.createContext("/img/", platform::serveImage);
        platform.server.start();
        return platform;
    }

    public String url() {
        InetSocketAddress bound = server.getAddress();
        String host = bound.getAddress().getHostAddress();
        if (bound.getAddress() instanceof Inet6Address) {
            host = "[" + host + "]";
        }
        return "http://" + host + ":" + bound.getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        System.out.println("Platform server stand-in at " + start(port).url());
    }

    private void seed() {
        User user = platformUser = new User(1001, "玩家一号", "128.00", 120.0, new ArrayList<>(), new HashSet<>(List.of(2, 202, 401)),
                new HashMap<>(), new HashSet<>(List.of(4)), new ArrayList<>());
        user.subAccounts().add(new SubAccount(2001, "xiaohao1"));
        user.subAccounts().add(new SubAccount(2002, "xiaohao2"));
        for (int i = 23; i >= 1; i--) {
            boolean wechat = i % 2 == 1;
            user.records().add(new ChargeRecord(wechat ? "0" : "1", wechat ? "微信充值" : "支付宝充值",
                    String.format("2026-11-%02d 12:00", i), i * 10));
        }
        for (int i = 4; i >= 1; i--) {
            user.records().add(new ChargeRecord("2", "游戏消费", String.format("2026-12-%02d 20:00", i), i * 6));
        }

        notices.add(new Article(1, "1", "双十二充值返利活动", "活动期间充值返利翻倍", "2026-12-01 10:00", "notice"));
        notices.add(new Article(2, "2", "停服维护公告", "12月5日凌晨停服维护两小时", "2026-12-02 10:00", "notice"));
        notices.add(new Article(3, "3", "新手升级攻略", "三天满级的升级路线", "2026-12-03 10:00", "notice"));
        notices.add(new Article(4, "0", "转游福利说明", "老玩家转游可领补偿", "2026-12-04 10:00", "notice"));

        messages.add(new Article(101, "-1", "欢迎来到平台", "祝您游戏愉快", "2026-12-01 09:00", "message"));
        messages.add(new Article(102, "-1", "账号安全提醒", "请勿向他人透露密码", "2026-12-06 09:00", "message"));
        messages.add(new Article(201, "0", "仙侠奇缘新服开启", "S12区今日10点开服", "2026-12-02 09:00", null));
        messages.add(new Article(202, "0", "三国霸业新服开启", "S8区今日14点开服", "2026-12-07 09:00", null));
        messages.add(new Article(301, "1", "交易成功", "您出售的账号已成交", "2026-12-03 09:00", null));
        messages.add(new Article(401, "2", "小号创建成功", "新小号已可使用", "2026-12-04 09:00", null));

        String[] giftNames = {"新手礼包", "成长礼包", "VIP礼包", "至尊礼包", "节日礼包", "回归礼包"};
        int[] residues = {80, 50, 30, 0, 99, 60};
        for (int i = 0; i < giftNames.length; i++) {
            gifts.add(new Gift(i + 1, String.valueOf(i / 2), giftNames[i]));
            giftResidues.put(i + 1, residues[i]);
        }

        coupons.add(new Coupon(1, 5, 0, "2026-12-31 23:59", "仙侠奇缘", 0, "1"));
        coupons.add(new Coupon(2, 10, 100, "2026-12-31 23:59", null, 5, "2"));
        coupons.add(new Coupon(3, 30, 300, "2027-01-15 23:59", "三国霸业", 10, "2"));
        coupons.add(new Coupon(4, 20, 200, "2027-01-31 23:59", "传奇世界", 0, "1"));

        String[] games = {"仙侠奇缘", "三国霸业", "传奇世界"};
        String[] titles = {"满级仙侠号", "神装剑修", "蜀国名将号", "五虎上将全收集", "屠龙刀战士",
                "仙侠双修号", "魏国主公号", "复古传奇法师", "仙侠坐骑全收集", "三国开荒号", "传奇元老号", "仙侠新区号"};
        for (int i = 0; i < titles.length; i++) {
            int id = i + 1;
            String game = titles[i].contains("仙侠") || titles[i].contains("剑修") ? games[0]
                    : titles[i].contains("传奇") || titles[i].contains("屠龙") ? games[2] : games[1];
            deals.add(new Deal(id, titles[i], game, "S" + id + "区", id * 100, 50 + (id * 37) % 100 * 10,
                    String.format("2026-11-%02d 15:00", id)));
        }

        endpoints.put("home", this::home);
        endpoints.put("coupons", this::coupons);
        endpoints.put("coupon_claim", this::couponClaim);
        endpoints.put("notices", this::notices);
        endpoints.put("messages", this::messages);
        endpoints.put("notice_read", this::noticeRead);
        endpoints.put("message_sum", this::messageSum);
        endpoints.put("gifts", this::gifts);
        endpoints.put("gift_claim", this::giftClaim);
        endpoints.put("deals", this::deals);
        endpoints.put("charge", this::charge);
        endpoints.put("charge_records", this::chargeRecords);
        endpoints.put("trumpets", this::trumpets);
        endpoints.put("trumpet_add", this::trumpetAdd);
        endpoints.put("trumpet_rename", this::trumpetRename);
    }

    // ---- endpoints ----

    private Object home(User user, Map<String, String> params, String base) {
        int grade = 0; // index of the highest grade reached
        while (grade + 1 < GRADES.length && GRADES[grade + 1][1] <= user.experience()) {
            grade++;
        }
        int next = Math.min(grade + 1, GRADES.length - 1);
        return codeShape(OK, "ok", json("id", user.id(), "nickname", user.nickname(),
                "avatar_image", base + "/img/avatar.png", "ticket_num", user.claimedCoupons().size(),
                "balance", user.balance(), "experience", user.experience(),
                "grade_experience", next == grade ? 0.0 : GRADES[next][1] - user.experience(),
                "proportion", GRADES[grade][2], "grade_proportion", GRADES[next][2],
                "user_grade_id", GRADES[grade][0], "last_grade_id", GRADES[next][0],
                "unclaimed_gift_num", gifts.stream()
                        .filter(g -> !user.giftCodes().containsKey(g.id()) && giftResidues.get(g.id()) > 0).count(),
                "unclaimed_activity_num", notices.stream().filter(n -> !user.readIds().contains(n.id())).count(),
                "unclaimed_ticket_num", coupons.stream().filter(c -> !user.claimedCoupons().contains(c.id())).count(),
                "unclaimed_notice_num", messages.stream().filter(m -> !user.readIds().contains(m.id())).count(),
                "url", base + "/service/?page=kefu"));
    }

    private Object coupons(User user, Map<String, String> params, String base) {
        String type = oneOf(params, "type", "类型错误", "1", "2");
        return codeShape(OK, "ok", coupons.stream()
                .filter(coupon -> type.equals("1") || user.claimedCoupons().contains(coupon.id()))
                .map(coupon -> json("id", coupon.id(), "receive", user.claimedCoupons().contains(coupon.id()),
                        "deduction_price", coupon.deductionPrice(), "meet_price", coupon.meetPrice(),
                        "end_time", coupon.endTime(), "game_name", coupon.gameName(),
                        "inflation_amount", coupon.inflationAmount(), "status", "0",
                        "ticket_type", coupon.ticketType()))
                .toList());
    }

    private Object couponClaim(User user, Map<String, String> params, String base) {
        // The type param is accepted but not needed: coupon ids are unique.
        Integer id = intParam(params, "id");
        if (id == null || coupons.stream().noneMatch(c -> c.id() == id)) {
            throw new Refusal(40004, "优惠券不存在");
        }
        if (!user.claimedCoupons().add(id)) {
            throw new Refusal(40003, "已领取过该优惠券");
        }
        return codeShape(OK, "领取成功", null);
    }

    private Object notices(User user, Map<String, String> params, String base) {
        return codeShape(OK, "ok", notices.stream().map(n -> articleJson(user, n, n.type(), base)).toList());
    }

    private Object messages(User user, Map<String, String> params, String base) {
        String type = oneOf(params, "type", "类型错误", "-1", "0", "1", "2");
        int page = pageParam(params);
        return codeShape(OK, "ok",
                page(categoryItems(type), page, 10).stream().map(m -> articleJson(user, m, null, base)).toList());
    }

    private Object noticeRead(User user, Map<String, String> params, String base) {
        Integer id = intParam(params, "id");
        boolean known = id != null && (notices.stream().anyMatch(n -> n.id() == id)
                || messages.stream().anyMatch(m -> m.id() == id));
        if (!known) {
            throw new Refusal(40004, "内容不存在");
        }
        user.readIds().add(id);
        return codeShape(OK, "ok", null);
    }

    private Object messageSum(User user, Map<String, String> params, String base) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (int type = -1; type <= 2; type++) {
            List<Article> items = categoryItems(String.valueOf(type));
            Article newest = items.stream().max(Comparator.comparing(Article::createtime)).orElseThrow();
            data.add(json("name", CATEGORY_NAMES[type + 1], "createtime", newest.createtime(),
                    "remark", newest.remark(),
                    "reading", items.stream().allMatch(m -> user.readIds().contains(m.id())) ? 1 : 0));
        }
        return codeShape(OK, "ok", data);
    }

    private Object gifts(User user, Map<String, String> params, String base) {
        String type = oneOf(params, "type", "类型错误", "0", "1", "2");
        return codeShape(OK, "ok", gifts.stream().filter(gift -> gift.type().equals(type))
                .map(gift -> json("id", gift.id(), "receive", user.giftCodes().containsKey(gift.id()),
                        "code", user.giftCodes().get(gift.id()), "gift_name", gift.name(),
                        "remark", gift.name() + "：元宝、体力、强化石",
                        "residue", giftResidues.get(gift.id()), "number", 100,
                        "claim_conditions", "角色等级达到" + gift.id() * 10 + "级",
                        "direction", "进入游戏后在邮件中领取", "end_time", "2027-01-31 23:59", "use_range", "全区全服"))
                .toList());
    }

    private Object giftClaim(User user, Map<String, String> params, String base) {
        Integer id = intParam(params, "id");
        Gift gift = gifts.stream().filter(g -> id != null && g.id() == id).findFirst()
                .orElseThrow(() -> new Refusal(40004, "礼包不存在"));
        if (user.giftCodes().containsKey(gift.id())) {
            throw new Refusal(40003, "已领取过该礼包");
        }
        if (giftResidues.get(gift.id()) == 0) {
            throw new Refusal(40005, "礼包已领完");
        }
        giftResidues.merge(gift.id(), -1, Integer::sum);
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        String code = random.ints(10, 0, alphabet.length())
                .mapToObj(i -> String.valueOf(alphabet.charAt(i))).collect(Collectors.joining());
        user.giftCodes().put(gift.id(), code);
        return zShape(OK, "领取成功", code);
    }

    private Object deals(User user, Map<String, String> params, String base) {
        String name = params.getOrDefault("name", "");
        Comparator<Deal> order = switch (params.getOrDefault("sort", "")) {
            case "0" -> Comparator.comparing(Deal::createtime).reversed();
            case "1" -> Comparator.comparingInt(Deal::sellPrice).reversed();
            case "2" -> Comparator.comparingInt(Deal::sellPrice);
            default -> throw new Refusal(40002, "排序方式错误");
        };
        int page = pageParam(params);
        List<Deal> found = deals.stream()
                .filter(d -> d.title().contains(name) || d.gameName().contains(name))
                .sorted(order).toList();
        return codeShape(OK, "ok", page(found, page, 5).stream()
                .map(deal -> json("id", deal.id(), "image", base + "/img/deal.png", "title", deal.title(),
                        "game_name", deal.gameName(), "server_name", deal.serverName(),
                        "accumulated_recharge", deal.accumulatedRecharge(), "sell_price", deal.sellPrice(),
                        "createtime", deal.createtime()))
                .toList());
    }

    private Object charge(User user, Map<String, String> params, String base) {
        Integer amount = intParam(params, "amount");
        if (amount == null || amount <= 0) {
            throw new Refusal(40006, "充值金额错误");
        }
        String payType = oneOf(params, "pay_type", "支付方式错误", "0", "1");
        Order order = new Order("VN" + nextOrderNumber++, amount, payType, false);
        orders.put(order.id(), order);
        String payload = payType.equals("0")
                ? base + "/pay/wx?order=" + order.id()
                : "order_id=" + order.id() + "&total_amount=" + amount + "&subject=平台币充值";
        return zShape(OK, "下单成功", payload);
    }

    private Object chargeRecords(User user, Map<String, String> params, String base) {
        boolean income = oneOf(params, "source", "类型错误", "1", "0").equals("1");
        int page = pageParam(params);
        List<ChargeRecord> found = user.records().stream()
                .filter(r -> r.source().equals("2") != income).toList();
        Map<String, Object> answer = codeShape(OK, "ok", json("data", page(found, page, 10),
                "current_page", page, "last_page", Math.max(1, (found.size() + 9) / 10)));
        answer.put("balance", user.balance());
        return answer;
    }

    private Object trumpets(User user, Map<String, String> params, String base) {
        return codeShape(OK, "ok", user.subAccounts());
    }

    private Object trumpetAdd(User user, Map<String, String> params, String base) {
        String name = checkedSubAccountName(params.get("name"));
        user.subAccounts().add(new SubAccount(nextSubAccountId++, name));
        return zShape(OK, "添加成功", null);
    }

    private Object trumpetRename(User user, Map<String, String> params, String base) {
        Integer id = intParam(params, "id");
        SubAccount account = user.subAccounts().stream().filter(s -> id != null && s.id == id).findFirst()
                .orElseThrow(() -> new Refusal(40004, "小号不存在"));
        account.username = checkedSubAccountName(params.get("name"));
        return zShape(OK, "修改成功", null);
    }

    // ---- helpers ----

    private String checkedSubAccountName(String name) {
        if (name == null || name.isBlank()) {
            throw new Refusal(40007, "小号名不能为空");
        }
        String trimmed = name.trim();
        if (platformUser.subAccounts().stream().anyMatch(s -> s.username.equals(trimmed))) {
            throw new Refusal(40008, "小号名已存在");
        }
        return trimmed;
    }

    /** The platform user owning this id (the user's own id or one of its sub-account ids). */
    private User resolveUser(Integer id) {
        boolean known = id != null && (platformUser.id() == id
                || platformUser.subAccounts().stream().anyMatch(s -> s.id == id));
        if (!known) {
            throw new Refusal(40001, "用户不存在");
        }
        return platformUser;
    }

    /** The param's value if it is one of the allowed ones, else a 40002 refusal with the message. */
    private static String oneOf(Map<String, String> params, String name, String message, String... allowed) {
        String value = params.get(name);
        if (value == null || !List.of(allowed).contains(value)) {
            throw new Refusal(40002, message);
        }
        return value;
    }

    private List<Article> categoryItems(String type) {
        return messages.stream().filter(m -> m.type().equals(type)).toList();
    }

    private Map<String, Object> articleJson(User user, Article article, String articleType, String base) {
        String url = article.page() == null ? null
                : base + "/service/?page=" + article.page() + "&id=" + article.id();
        return json("id", article.id(), "url", url, "title", article.title(), "createtime", article.createtime(),
                "remark", article.remark(), "reading", user.readIds().contains(article.id()) ? 1 : 0,
                "article_type", articleType);
    }

    private static int pageParam(Map<String, String> params) {
        Integer page = intParam(params, "page");
        if (page == null || page < 1) {
            throw new Refusal(40002, "页码错误");
        }
        return page;
    }

    private static <T> List<T> page(List<T> items, int page, int size) {
        long from = (long) (page - 1) * size;
        if (from >= items.size()) {
            return List.of();
        }
        return items.subList((int) from, (int) Math.min(items.size(), from + size));
    }

    private static Integer intParam(Map<String, String> params, String name) {
        try {
            return Integer.parseInt(params.getOrDefault(name, "").trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** An ordered JSON object from key, value, key, value, ... (values may be null). */
    private static Map<String, Object> json(Object... keysAndValues) {
        Map<String, Object> object = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    /** {"code","msg","data"}; data is left out when null. */
    private static Map<String, Object> codeShape(int code, String msg, Object data) {
        return data == null ? json("code", code, "msg", msg) : json("code", code, "msg", msg, "data", data);
    }

    private static Map<String, Object> zShape(int code, String message, String payload) {
        return json("z", code, "b", message, "c", payload);
    }

    private static Map<String, String> parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return into;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return into;
    }

    private String base(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host == null ? url() : "http://" + host;
    }

    // ---- HTTP handlers ----

    private void serveApi(HttpExchange exchange) throws IOException {
        try (exchange) {
            String name = exchange.getRequestURI().getPath().substring("/api/".length());
            Endpoint endpoint = endpoints.get(name);
            if (endpoint == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!exchange.getRequestMethod().equals("POST")) {
                send(exchange, 405, "text/plain; charset=utf-8", "POST only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery(), new HashMap<>());
            parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            Object answer;
            synchronized (this) {
                try {
                    User user = resolveUser(intParam(params, "user_id"));
                    answer = endpoint.handle(user, params, base(exchange));
                } catch (Refusal refusal) {
                    answer = Z_SHAPED.contains(name)
                            ? zShape(refusal.code, refusal.getMessage(), null)
                            : codeShape(refusal.code, refusal.getMessage(), null);
                }
            }
            byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            send(exchange, 200, "application/json; charset=utf-8", body);
        }
    }

    private void serveServicePage(HttpExchange exchange) throws IOException {
        try (exchange) {
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery(), new LinkedHashMap<>());
            String page = escape(params.getOrDefault("page", ""));
            StringBuilder list = new StringBuilder();
            params.forEach((key, value) -> {
                if (!key.equals("page")) {
                    list.append("<li>").append(escape(key)).append(" = ").append(escape(value)).append("</li>");
                }
            });
            html(exchange, 200, page, "<ul>" + list + "</ul>");
        }
    }

    private void servePayPage(HttpExchange exchange) throws IOException {
        try (exchange) {
            String id = parseForm(exchange.getRequestURI().getRawQuery(), new HashMap<>()).get("order");
            Order order = id == null ? null : orders.get(id);
            if (order == null) {
                html(exchange, 404, "订单不存在", "");
                return;
            }
            html(exchange, 200, "微信支付", "<p>订单 " + escape(order.id()) + "</p><p>金额 " + order.amount()
                    + " 元</p><p>" + (order.paid() ? "已支付" : "未支付") + "</p>");
        }
    }

    private void serveImage(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            if (!path.endsWith(".png")) {
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(new Color(path.hashCode() & 0xFFFFFF)); // one colour per image name
            graphics.fillRect(0, 0, 64, 64);
            graphics.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        }
    }

    private static void html(HttpExchange exchange, int status, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1>" + body + "</body></html>";
        send(exchange, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
