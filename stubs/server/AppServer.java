/*
 * Stand-in for the app's backend (the hosts api.driving.example, www.school-app.example, www.app.example,
 * www.app-server.example, app-server.example and www.shop.example, paths /app.php/...): a small working
 * replacement with the JDK alone, in-memory state and a little seed data. The app reaches it through
 * the JVM proxy settings: plain HTTP (pictures) on the port, so each request line carries the full URL,
 * and HTTPS (the backend's paths) on the port + 1, which answers CONNECT and relays to a TLS server
 * whose key and self-signed certificate for those hosts are in app-server.p12 (password app-server).
 * Answers are JSON {"code", "msg", "data"}. The SMS gateway is a plain stand-in: codes are printed here.
 * Billing (wx_pay, is_pay, union_pay) is a plain stand-in too: it answers the fields the app reads and
 * never marks an order paid.
 *
 * Run: java stubs/server/AppServer.java [port]   (default 8907 and 8908, loopback only)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

public class AppServer {

    static final String HOST = "www.app-server.example";
    static final int PAGE_SIZE = 2;

    static class User {
        String uid, tel, password, state = "0", only, inviter = "";
        String name = "新用户", sex = "1", age = "90后", industry = "", autograph = "", userImg = "default-avatar.example";
        String realName, idNumber;
        List<Coupon> coupons = new ArrayList<>();
    }

    static class School {
        String id, name, address, price, bzPrice, body, lat, lng, teacher, tel, evaluate;
        int pictures;
        Color color;
    }

    static class Coupon {
        String id, name, endtime, price, synopsis, min;
    }

    static class Message {
        String id, title, synopsis, time, body;
        Coupon coupon;
        boolean read;
    }

    static class Order {
        String oid, uid, sid, price;
    }

    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, School> schools = new LinkedHashMap<>();
    static final Map<String, Message> messages = new LinkedHashMap<>();
    static final Map<String, Order> orders = new LinkedHashMap<>();
    static final Map<String, String> codes = new HashMap<>();
    static final Set<String> approved = new HashSet<>();
    static final Map<String, Integer> signUps = new HashMap<>();
    static final Map<String, byte[]> files = new HashMap<>();
    static final Random random = new Random();

    public static void main(String[] args) throws Exception {
        seed();
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8907;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", AppServer::handle);
        server.start();
        System.setProperty("javax.net.ssl.keyStore", "stubs/server/app-server.p12");
        System.setProperty("javax.net.ssl.keyStorePassword", "app-server");
        HttpsServer tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        tls.createContext("/", AppServer::handle);
        tls.start();
        ServerSocket tunnel = new ServerSocket(port + 1, 50, InetAddress.getLoopbackAddress());
        System.out.println("app server on loopback port " + port + ", https proxy port " + (port + 1));
        while (true) {
            Socket client = tunnel.accept();
            new Thread(() -> connect(client, tls.getAddress().getPort())).start();
        }
    }

    /** Answers a CONNECT with 200, then relays the bytes both ways between the client and the TLS server. */
    static void connect(Socket client, int tlsPort) {
        try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), tlsPort)) {
            InputStream in = c.getInputStream();
            for (int tail = 0, b; tail != 0x0d0a0d0a && (b = in.read()) >= 0; )
                tail = tail << 8 | b;
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            new Thread(() -> relay(target, c)).start();
            relay(c, target);
        } catch (IOException e) {
            // the client or the TLS server closed the connection
        }
    }

    static void relay(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // one side closed the connection
        }
    }

    static void seed() throws IOException {
        school("1", "东方驾校", "朝阳区朝阳路1号", "3000", "2600", "39.92", "116.40", 3, new Color(52, 147, 220));
        school("2", "顺达驾校", "海淀区学院路8号", "3600", "3200", "39.99", "116.35", 2, new Color(76, 175, 80));
        school("3", "安行驾校", "丰台区南三环6号", "2800", "2500", "39.85", "116.38", 0, new Color(158, 158, 158));
        school("4", "长城驾校", "昌平区回龙观9号", "4000", "3500", "40.07", "116.33", 1, new Color(242, 92, 44));
        school("5", "京华驾校", "通州区新华大街3号", "3300", "2900", "39.90", "116.66", 2, new Color(121, 85, 72));
        message("1", "新人专享优惠券", coupon("1", "新人券", "2099-12-31", "200", "满2500可用", "2500"));
        message("2", "暑期学车立减券", coupon("2", "暑期券", "2099-08-31", "300", "满3500可用", "3500"));
        message("3", "元旦学车优惠券", coupon("3", "元旦券", "2020-01-03", "100", "满2000可用", "2000"));
        User student = user("13800000001", "student1");
        student.state = "1";
        student.name = "陈学员";
        User paid = user("13800000002", "friend2");
        paid.inviter = student.uid;
        paid.name = "王同学";
        signUps.put(paid.uid, 1);
        User unpaid = user("13800000003", "friend3");
        unpaid.inviter = student.uid;
        unpaid.name = "李同学";
    }

    static void school(String id, String name, String address, String price, String bzPrice, String lat, String lng,
                       int pictures, Color color) throws IOException {
        School s = new School();
        s.id = id; s.name = name; s.address = address; s.price = price; s.bzPrice = bzPrice; s.lat = lat; s.lng = lng;
        s.pictures = pictures; s.color = color;
        s.body = "<p>" + name + "位于" + address + "，教练经验丰富，可分期付款。</p>";
        s.teacher = "教练" + id + "名";
        s.tel = "0106000000" + id;
        s.evaluate = "好评率9" + id + "%";
        schools.put(id, s);
        for (int i = 0; i <= pictures; i++)
            files.put("/img/school" + id + "_" + i + ".png", picture(color, i));
    }

    /** A plain placeholder picture: a solid block of the school's colour, one stripe per picture number. */
    static byte[] picture(Color color, int stripes) throws IOException {
        BufferedImage image = new BufferedImage(250, 170, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 250, 170);
        g.setColor(Color.WHITE);
        for (int i = 0; i < stripes; i++)
            g.fillRect(20 + i * 30, 130, 20, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static Coupon coupon(String id, String name, String endtime, String price, String synopsis, String min) {
        Coupon c = new Coupon();
        c.id = id; c.name = name; c.endtime = endtime; c.price = price; c.synopsis = synopsis; c.min = min;
        return c;
    }

    static void message(String id, String title, Coupon coupon) {
        Message m = new Message();
        m.id = id; m.title = title; m.coupon = coupon;
        m.synopsis = coupon.name + "：" + coupon.synopsis + "，立减" + coupon.price + "元";
        m.time = "2026-12-0" + id;
        m.body = "<p>" + title + "</p><p>" + m.synopsis + "，有效期至" + coupon.endtime + "。</p>";
        messages.put(id, m);
    }

    static User user(String tel, String password) {
        User u = new User();
        u.uid = String.valueOf(users.size() + 1);
        u.tel = tel;
        u.password = password == null ? null : md5(password);
        users.put(u.uid, u);
        return u;
    }

    static User byTel(String tel) {
        for (User u : users.values())
            if (u.tel != null && u.tel.equals(tel))
                return u;
        return null;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        if (files.containsKey(path)) {
            body = files.get(path);
            type = "image/png";
        } else if (path.equalsIgnoreCase("/index.php/App/Index/deal")) {
            body = ("<html><head><meta charset=\"utf-8\"><title>分期付款服务协议</title></head><body><h2>分期付款服务协议</h2>"
                    + "<p>学员按约定的期数和还款日，每期自动扣款；提前结清不收取额外费用。</p></body></html>").getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else if (!path.toLowerCase().startsWith("/app.php/")) {
            body = "404 Not Found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
            status = 404;
        } else {
            Map<String, String> form = form(exchange);
            String answer;
            try {
                answer = answer(path.toLowerCase().replaceFirst("^/app\\.php/", ""), form);
            } catch (RuntimeException e) {
                answer = reply("500", "服务器错误：" + e, null);
            }
            System.out.println(path + " " + form.keySet() + " -> " + answer);
            body = answer.getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String answer(String endpoint, Map<String, String> f) {
        User user = users.get(f.containsKey("uid") ? f.get("uid") : f.get("id"));
        switch (endpoint) {
            case "login/reg_duanxin":
                return byTel(f.get("tel")) != null ? reply("2001", "该手机号已注册", null) : sendCode(f.get("tel"));
            case "login/pwd_zh":
                return byTel(f.get("tel")) == null ? reply("2001", "该手机号未注册", null) : sendCode(f.get("tel"));
            case "login/send_code":
                return byTel(f.get("tel")) != null ? reply("2001", "该手机号已被使用", null) : sendCode(f.get("tel"));
            case "login/register": {
                if (byTel(f.get("tel")) != null)
                    return reply("2001", "该手机号已注册", null);
                if (!codeMatches(f.get("tel"), f.get("captcha")))
                    return reply("2002", "验证码错误", null);
                User u = user(f.get("tel"), null);
                u.password = f.get("password");
                u.inviter = users.containsKey(f.get("mode")) ? f.get("mode") : "";
                return reply("200", "注册成功", map("uid", u.uid));
            }
            case "login/login": {
                User u = byTel(f.get("tel"));
                if (u == null || u.password == null || !u.password.equals(f.get("password")))
                    return reply("2001", "手机号或密码错误", null);
                return reply("200", "登录成功", map("uid", u.uid, "state", u.state));
            }
            case "login/third_login": {
                User u = null;
                for (User each : users.values())
                    if (f.get("only") != null && f.get("only").equals(each.only))
                        u = each;
                if (u == null) {
                    u = user(f.get("tel"), null);
                    u.only = f.get("only");
                    profile(u, f);
                    if (f.get("user_img") != null)
                        u.userImg = f.get("user_img");
                }
                return reply("200", "登录成功", map("uid", u.uid, "state", u.state));
            }
            case "login/pwd_find": {
                User u = byTel(f.get("tel"));
                if (u == null || !codeMatches(f.get("tel"), f.get("captcha")))
                    return reply("2001", "验证码错误", null);
                u.password = f.get("password");
                return reply("200", "密码已重置", null);
            }
            case "login/replace_tel":
                return user == null ? reply("2001", "用户不存在", null) : reply("200", "可以更换", null);
            case "login/if_code":
                if (user == null || !codeMatches(f.get("tel"), f.get("code")))
                    return reply("2001", "验证码错误", null);
                user.tel = f.get("tel");
                return reply("200", "手机号已更换", null);
            case "index/security":
                return user == null ? reply("2001", "用户不存在", null)
                        : reply("200", "ok", map("tel", user.tel == null ? "" : user.tel,
                        "number", user.idNumber == null ? "未验证" : user.idNumber));
            case "index/if_username":
                if (user == null)
                    return reply("2001", "用户不存在", null);
                user.realName = f.get("username");
                user.idNumber = f.get("number");
                return reply("200", "认证成功", null);
            case "index/modify_user":
                return user == null ? reply("2001", "用户不存在", null) : reply("200", "ok", map("user_img", user.userImg,
                        "name", user.name, "sex", user.sex, "age", user.age, "industry", user.industry, "autograph", user.autograph));
            case "index/submituser_modify":
                if (user == null)
                    return reply("2001", "用户不存在", null);
                profile(user, f);
                if (f.containsKey("user_img@file")) {
                    files.put("/upload/" + user.uid + ".png", f.get("user_img@file").getBytes(StandardCharsets.ISO_8859_1));
                    user.userImg = HOST + "/upload/" + user.uid + ".png";
                }
                return reply("200", "资料已保存", null);
            case "index/school_list": {
                List<School> all = new ArrayList<>(schools.values());
                int pageTotal = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
                int page = Math.max(1, Math.min(pageTotal, Integer.parseInt(f.getOrDefault("page", "1"))));
                List<Object> list = new ArrayList<>();
                for (School s : all.subList((page - 1) * PAGE_SIZE, Math.min(all.size(), page * PAGE_SIZE)))
                    list.add(map("id", s.id, "name", s.name, "school_img", picture(s, 0), "address", s.address,
                            "price", s.price, "bz_price", s.bzPrice, "lat", s.lat, "lng", s.lng, "imgtotal", "" + s.pictures,
                            "distance", distance(f.get("lat"), f.get("lng"), s)));
                return reply("200", "ok", map("page", "" + page, "pagesize", "" + PAGE_SIZE, "pagetotal", "" + pageTotal,
                        "list", list));
            }
            case "index/school_info": {
                School s = schools.get(f.get("id"));
                return s == null ? reply("2001", "驾校不存在", null) : reply("200", "ok", map("name", s.name,
                        "address", s.address, "price", s.price, "bz_price", s.bzPrice, "body", s.body, "lat", s.lat,
                        "lng", s.lng, "school_img", picture(s, 0), "imgtotal", "" + s.pictures, "teacher", s.teacher,
                        "tel", s.tel, "evaluate", s.evaluate));
            }
            case "index/school_info_img": {
                School s = schools.get(f.get("id"));
                List<Object> list = new ArrayList<>();
                for (int i = 1; s != null && i <= s.pictures; i++)
                    list.add(map("img", picture(s, i)));
                return reply("200", "ok", list);
            }
            case "index/examine_info":
                if (user == null || !schools.containsKey(f.get("sid")))
                    return reply("2001", "资料不完整", null);
                approved.add(f.get("uid") + "/" + f.get("sid"));
                return reply("200", "资料已提交", null);
            case "index/sql_examine_info": {
                School s = schools.get(f.get("sid"));
                if (s == null)
                    return reply("2003", "驾校不存在", null);
                return approved.contains(f.get("uid") + "/" + f.get("sid"))
                        ? reply("2002", "审核已通过", plan(s)) : reply("2001", "请先提交资料审核", plan(s));
            }
            case "index/sign": {
                School s = schools.get(f.get("id"));
                if (s == null)
                    return reply("2001", "驾校不存在", null);
                Map<String, Object> plan = plan(s);
                plan.put("price", s.price);
                plan.put("bz_price", s.bzPrice);
                return reply("200", "ok", plan);
            }
            case "index/submit_sign_up":
                if (user == null || !orders.containsKey(f.get("oid")))
                    return reply("2001", "订单不存在", null);
                signUps.merge(user.uid, 1, Integer::sum);
                return reply("200", "报名成功", null);
            case "index/news_list": {
                List<Object> list = new ArrayList<>();
                for (Message m : messages.values())
                    list.add(map("id", m.id, "title", m.title, "synopsis", m.synopsis, "time", m.time,
                            "state", m.read ? "1" : "0", "mode", "1"));
                return reply("200", "ok", list);
            }
            case "index/coupon_news": {
                Message m = messages.get(f.get("id"));
                if (m == null)
                    return reply("2001", "消息不存在", null);
                m.read = true;
                return reply("200", "ok", map("id", m.id, "title", m.title, "time", m.time, "body", m.body));
            }
            case "index/receive_coupon": {
                Message m = messages.get(f.get("id"));
                if (m == null || user == null)
                    return reply("2001", "优惠券不存在", null);
                if (LocalDate.parse(m.coupon.endtime).isBefore(LocalDate.now()))
                    return reply("2002", "优惠券已过期", null);
                if (user.coupons.contains(m.coupon))
                    return reply("2003", "您已领取过该优惠券", null);
                user.coupons.add(m.coupon);
                return reply("200", "领取成功", null);
            }
            case "index/list_coupon":
            case "index/gd_coupon": {
                if (user == null)
                    return reply("2001", "用户不存在", null);
                List<Object> list = new ArrayList<>();
                for (Coupon c : user.coupons)
                    if (f.get("coupon") == null || (!LocalDate.parse(c.endtime).isBefore(LocalDate.now())
                            && Double.parseDouble(c.min) <= Double.parseDouble(f.get("coupon"))))
                        list.add(map("id", c.id, "name", c.name, "endtime", c.endtime, "price", c.price, "synopsis", c.synopsis));
                return reply("200", "ok", list);
            }
            case "index/api_payment": {
                School s = schools.get(f.get("sid"));
                if (s == null || user == null)
                    return reply("2001", "无法下单", null);
                Order o = new Order();
                o.oid = String.valueOf(orders.size() + 1);
                o.uid = user.uid;
                o.sid = s.id;
                o.price = "1".equals(user.state) ? s.bzPrice : s.price;
                orders.put(o.oid, o);
                return reply("200", "ok", map("oid", o.oid, "price", o.price));
            }
            case "index/payment": {
                Order o = null;
                for (Order each : orders.values())
                    if (each.sid.equals(f.get("sid")) && each.uid.equals(f.get("uid")))
                        o = each;
                if (o == null)
                    return reply("2001", "订单不存在", null);
                double price = Double.parseDouble(o.price);
                for (Coupon c : user.coupons)
                    if (c.id.equals(f.get("cid")))
                        price -= Double.parseDouble(c.price);
                return reply("200", "ok", map("price", String.format("%.0f", price), "sname", schools.get(o.sid).name,
                        "code", "DD" + String.format("%06d", Integer.parseInt(o.oid))));
            }
            case "index/user_order": {
                List<Object> list = new ArrayList<>();
                for (Order o : orders.values())
                    if (o.uid.equals(f.get("uid"))) {
                        School s = schools.get(o.sid);
                        list.add(map("name", s.name, "address", s.address, "lat", s.lat, "lng", s.lng, "price", o.price));
                    }
                return reply("200", "ok", list);
            }
            case "index/wx_pay":
                return orders.containsKey(f.get("orderid")) ? reply("200", "ok", map("appid", "stand-in", "partnerid", "0",
                        "prepayid", "wx" + f.get("orderid"), "package", "Sign=WXPay", "noncestr", "" + random.nextInt(1000000),
                        "timestamp", "" + System.currentTimeMillis() / 1000, "sign", md5("wx" + f.get("orderid"))))
                        : reply("2001", "订单不存在", map("str", "订单不存在"));
            case "index/is_pay":
                return orders.containsKey(f.get("orderid")) ? reply("200", "ok", map("str", "out_trade_no=" + f.get("orderid")
                        + "&total_amount=" + f.get("price") + "&sign=" + md5(f.get("orderid") + f.get("price"))))
                        : reply("2001", "订单不存在", map("str", "订单不存在"));
            case "index/union_pay":
                return orders.containsKey(f.get("orderid")) ? reply("200", "ok", map("tn", "TN" + f.get("orderid")
                        + System.currentTimeMillis())) : reply("2001", "订单不存在", map("str", "订单不存在"));
            case "index/list_agent": {
                List<Object> list = new ArrayList<>();
                for (User u : users.values()) {
                    int paid = signUps.getOrDefault(u.uid, 0);
                    if (u.inviter.equals(f.get("id")) && (paid > 0) == "2".equals(f.get("state")))
                        list.add(map("name", u.name, "age", u.age, "industry", u.industry, "user_img", u.userImg,
                                "number", "" + paid));
                }
                return reply("200", "ok", list);
            }
            default:
                return reply("404", "没有这个接口：" + endpoint, null);
        }
    }

    static String sendCode(String tel) {
        if (tel == null || !tel.matches("1[3-9]\\d{9}"))
            return reply("2001", "手机号不合法", null);
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(tel, code);
        System.out.println("SMS to " + tel + ": verification code " + code);
        return reply("200", "验证码已发送", null);
    }

    static boolean codeMatches(String tel, String code) {
        return code != null && code.equals(codes.get(tel));
    }

    static void profile(User u, Map<String, String> f) {
        u.name = f.getOrDefault("name", u.name);
        u.sex = f.getOrDefault("sex", u.sex);
        u.age = f.getOrDefault("age", u.age);
        u.industry = f.getOrDefault("industry", u.industry);
        u.autograph = f.getOrDefault("autograph", u.autograph);
    }

    static String picture(School s, int index) {
        return HOST + "/img/school" + s.id + "_" + index + ".png";
    }

    /** The instalment plan: a sixth down, the rest in five monthly payments on the 10th. */
    static Map<String, Object> plan(School s) {
        int price = Integer.parseInt(s.bzPrice);
        return map("price", s.bzPrice, "hand", "" + price / 6, "num", "5", "money", "" + (price - price / 6) / 5,
                "refund", "10");
    }

    static String distance(String lat, String lng, School s) {
        if (lat == null || lng == null)
            return "0";
        double lat1 = Math.toRadians(Double.parseDouble(lat)), lat2 = Math.toRadians(Double.parseDouble(s.lat));
        double dLng = Math.toRadians(Double.parseDouble(lng) - Double.parseDouble(s.lng));
        double a = Math.pow(Math.sin((lat1 - lat2) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return String.format("%.2f", 2 * Math.asin(Math.sqrt(a)) * 6378.137);
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            m.put((String) pairs[i], pairs[i + 1]);
        return m;
    }

    static String reply(String code, String msg, Object data) {
        return json(map("code", code, "msg", msg, "data", data));
    }

    static String json(Object value) {
        if (value == null)
            return "null";
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                out.append(out.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object e : (List<?>) value)
                out.append(out.length() > 1 ? "," : "").append(json(e));
            return out.append(']').toString();
        }
        return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** The form fields: url-encoded, or multipart (a file part is kept under "name@file"). */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> fields = new HashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && boundary.find()) {
            for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=)?").matcher(part);
                if (split < 0 || !name.find())
                    continue;
                String value = part.substring(split + 4, part.length() - 2);
                if (name.group(2) != null)
                    fields.put(name.group(1) + "@file", value);
                else
                    fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else if (!body.isEmpty()) {
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }
}
