package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The in-memory state of the stand-in and the actions of POST /Interface/apppost (shared/API.md). */
final class Api {
    static final int PAGE = 6;
    private static final String[] CATALOGUE = {
        "1 种子种苗|101 蔬菜种子:上海青种子,菠菜种子,生菜种子,小白菜种子,芹菜种子,香菜种子,韭菜种子|102 瓜果种子:西瓜种子,甜瓜种子,黄瓜种子,南瓜种子",
        "2 肥料|201 复合肥:三元复合肥,硫酸钾复合肥,缓释复合肥|202 有机肥:生物有机肥,羊粪有机肥",
        "3 农药|301 杀虫剂:吡虫啉,阿维菌素|302 杀菌剂:多菌灵,代森锰锌",
        "4 农机农具|401 小农具:不锈钢锄头,园艺剪刀|402 灌溉设备:滴灌带,微喷头"};
    private static final String[] EXPERT_DISTRICTS = {"高新区", "经开区", "老城区"};
    private static final String[] USER_GOODS = {"大白菜,0.80,斤,2000", "土鸡蛋,1.20,个,500", "红薯,1.50,斤,1000",
        "新鲜玉米,1.10,斤,800", "红富士苹果,3.50,斤,1500"};

    private static final class User {
        int id;
        String phone, pass, type, nick, avatar, district;

        JSONObject json() {
            return obj("id", id, "userName", phone, "userType", type, "easemobname", chatName(id),
                    "userAvatar", avatar, "nickname", nick);
        }
    }

    private static final class Goods {
        int id, sort, sales;
        String name, num, sortName;
        double price;

        String cover() {
            return "pic/goods/" + id + ".png";
        }

        JSONObject row() {
            return obj("id", id, "goodsName", name, "price", money(price), "goodsCover", cover(), "sales", sales);
        }
    }

    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final Random random = new Random();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>(), lastSms = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final List<JSONObject> categories = new ArrayList<>();
    private final Map<Integer, Goods> goods = new LinkedHashMap<>();
    private final List<JSONObject> addresses = new ArrayList<>(), cart = new ArrayList<>(), orders = new ArrayList<>();
    private final List<JSONObject> threads = new ArrayList<>(), userGoods = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextAddress = 1, nextCart = 1, nextOrder = 1, nextThread = 1, nextUserGoods = 1, nextUpload = 1;
    private String msg;

    Api() {
        addUser("13700000001", "123456", "1", "种植户小李", null, true);
        for (String d : EXPERT_DISTRICTS) {
            addUser("139000000" + String.format("%02d", users.size()), "123456", "2", d + "农技专家", d, true);
        }
        for (String top : CATALOGUE) {
            String[] parts = top.split("\\|");
            int topId = category(parts[0], 0);
            for (int i = 1; i < parts.length; i++) {
                String[] sub = parts[i].split(":");
                int subId = category(sub[0], topId);
                for (String name : sub[1].split(",")) {
                    Goods g = new Goods();
                    g.id = goods.size() + 1;
                    g.sort = subId;
                    g.sortName = sub[0].split(" ")[1];
                    g.name = name;
                    g.num = "NB" + (10000 + g.id);
                    g.price = 3 + (g.id * 7919 % 9000) / 100.0;
                    g.sales = 10 + g.id * 173 % 500;
                    goods.put(g.id, g);
                }
            }
        }
        for (String s : USER_GOODS) {
            String[] f = s.split(",");
            addUserGoods(1, f[0], f[1], f[2], f[3], "13700000001", "pic/usergoods/" + nextUserGoods + ".png");
        }
    }

    private User addUser(String phone, String pass, String type, String nick, String district, boolean seed) {
        User u = new User();
        u.id = users.size() + 1;
        u.phone = phone;
        u.pass = pass;
        u.type = type;
        u.nick = nick;
        u.district = district;
        u.avatar = seed ? "pic/avatar/" + u.id + ".png" : "";
        users.put(u.id, u);
        return u;
    }

    private int category(String idAndName, int parent) {
        String[] f = idAndName.split(" ");
        int id = Integer.parseInt(f[0]);
        categories.add(obj("id", id, "sortName", f[1], "sortPic", "pic/sort/" + id + ".png", "parent", parent));
        return id;
    }

    private void addUserGoods(int user, String name, String price, String unit, String amount, String phone, String cover) {
        userGoods.add(0, obj("msgId", nextUserGoods++, "goodsName", name, "price", price, "unit", unit,
                "amount", amount, "phone", phone, "goodsCover", cover, "userID", user));
    }

    synchronized String lastSms(String phone) {
        return lastSms.get(phone);
    }

    synchronized byte[] uploaded(String path) {
        return uploads.get(path);
    }

    /** Stores an uploaded picture and gives the reply of /Img/stream2Image. */
    synchronized String upload(byte[] bytes) {
        if (bytes.length == 0) {
            return reply("1", "没有收到图片", "");
        }
        String path = "upload/" + nextUpload++ + ".png";
        uploads.put(path, bytes);
        return reply("2", "上传成功", obj("goodsCover", path));
    }

    /** Answers one request; data is the JSON text of the form field "data". */
    synchronized String handle(String data) {
        try {
            JSONObject r;
            try {
                r = new JSONObject(data == null ? "" : data);
            } catch (JSONException e) {
                throw fail("请求参数错误");
            }
            msg = "操作成功";
            Object out = act(r.optString("action"), r);
            return reply("2", msg, out);
        } catch (Fail f) {
            return reply(f.code, f.getMessage(), "");
        }
    }

    private Object act(String action, JSONObject r) {
        switch (action) {
            case "getVerCode": {
                String phone = need(r, "userName", "请输入手机号");
                int type = r.optInt("type");
                if (type != 1 && type != 2) {
                    throw fail("验证码类型错误");
                } else if (type == 1 && byPhone(phone) != null) {
                    throw fail("该手机号已注册");
                } else if (type == 2 && byPhone(phone) == null) {
                    throw fail("该手机号未注册");
                }
                String code = String.valueOf(100000 + random.nextInt(900000));
                codes.put(type + ":" + phone, code);
                lastSms.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                System.out.flush();
                msg = "验证码已发送";
                return "";
            }
            case "reg": {
                String phone = need(r, "userName", "请输入手机号");
                String pass = need(r, "userPass", "请输入密码");
                if (byPhone(phone) != null) {
                    throw fail("该手机号已注册");
                }
                checkCode(1, phone, r.optString("vercode"));
                msg = "注册成功";
                return addUser(phone, pass, "1", phone, null, false).json();
            }
            case "login": {
                User u = byPhone(r.optString("userName"));
                if (u == null || !u.pass.equals(r.optString("userPass"))) {
                    throw new Fail("13", "手机号或密码错误");
                }
                msg = "登录成功";
                return u.json();
            }
            case "findPwd": {
                User u = byPhone(need(r, "userName", "请输入手机号"));
                if (u == null) {
                    throw fail("该手机号未注册");
                }
                checkCode(2, u.phone, r.optString("vercode"));
                msg = "验证成功";
                return obj("id", u.id, "userName", u.phone);
            }
            case "updatePwd": {
                User u = user(r);
                u.pass = need(r, "userPass", "请输入新密码");
                msg = "密码修改成功";
                return "";
            }
            case "addFeedback":
                feedback.add(need(r, "content", "请输入反馈内容"));
                msg = "感谢您的反馈";
                return "";
            case "getCategoryTree": {
                JSONArray a = new JSONArray();
                for (JSONObject c : categories) {
                    if (c.optInt("parent") == r.optInt("sortid")) {
                        a.put(obj("id", c.optInt("id"), "sortName", c.optString("sortName"), "sortPic", c.optString("sortPic")));
                    }
                }
                return a;
            }
            case "getGoodsList": {
                int type = r.optInt("type"), sort = r.optInt("sortid"), order = r.optInt("ordertype", 1);
                if (type < 2 || type > 4) {
                    throw fail("查询类型错误");
                }
                List<Goods> list = new ArrayList<>();
                for (Goods g : goods.values()) {
                    boolean in = g.sort == sort || type != 3 && parentOf(g.sort) == sort;
                    if (in && (type != 4 || g.name.contains(r.optString("searchkey")))) {
                        list.add(g);
                    }
                }
                Comparator<Goods> by = order == 2 ? Comparator.comparingDouble(g -> g.price)
                        : order == 3 ? Comparator.comparingDouble(g -> -g.price) : Comparator.comparingInt(g -> -g.sales);
                Collections.sort(list, by.thenComparingInt(g -> g.id));
                List<JSONObject> rows = new ArrayList<>();
                for (Goods g : list) {
                    rows.add(g.row());
                }
                return page(rows, r.optInt("spage", 1));
            }
            case "getGoodsInfo": {
                Goods g = goods(r.optInt("goodsid"));
                JSONArray ads = new JSONArray(), pics = new JSONArray();
                for (int i = 1; i <= 2 + g.id % 2; i++) {
                    ads.put("pic/goods/" + g.id + "_a" + i + ".png");
                }
                for (int i = 1; i <= 2; i++) {
                    pics.put("pic/goods/" + g.id + "_d" + i + ".png");
                }
                JSONArray desc = new JSONArray().put("品名：" + g.name).put("类别：" + g.sortName).put("销量：" + g.sales);
                return obj("id", g.id, "goodsName", g.name, "price", money(g.price), "goodsNum", g.num, "goodsCover", g.cover(),
                        "sales", g.sales, "goodsDesc", desc.toString(), "gongdsImg", ads.toString(), "imgDesc", pics.toString());
            }
            case "addCart": {
                User u = user(r);
                Goods g = goods(r.optInt("goodsid"));
                int amount = amount(r);
                msg = "已加入购物车";
                for (JSONObject c : cart) {
                    if (c.optInt("userid") == u.id && c.optInt("goodsid") == g.id) {
                        put(c, "amount", c.optInt("amount") + amount);
                        return "";
                    }
                }
                cart.add(obj("id", nextCart++, "userid", u.id, "goodsid", g.id, "amount", amount));
                return "";
            }
            case "getCartList": {
                User u = user(r);
                JSONArray a = new JSONArray();
                for (JSONObject c : cart) {
                    if (c.optInt("userid") == u.id) {
                        Goods g = goods(c.optInt("goodsid"));
                        a.put(obj("id", c.optInt("id"), "goodsid", g.id, "goodsName", g.name, "goodsCover", g.cover(),
                                "price", money(g.price), "amount", c.optInt("amount")));
                    }
                }
                return a;
            }
            case "editCart":
                put(cartRow(user(r), r.optInt("id")), "amount", amount(r));
                msg = "修改成功";
                return "";
            case "cartDel": {
                User u = user(r);
                List<JSONObject> rows = new ArrayList<>();
                for (int id : ids(r.optString("id"))) {
                    rows.add(cartRow(u, id));
                }
                cart.removeAll(rows);
                msg = "删除成功";
                return "";
            }
            case "Balance": {
                User u = user(r);
                JSONObject address = new JSONObject();
                for (JSONObject a : addresses) {
                    if (a.optInt("userID") == u.id && "1".equals(a.optString("state"))) {
                        address = a;
                    }
                }
                JSONArray rows = new JSONArray();
                if ("1".equals(r.optString("type"))) {
                    for (int id : ids(r.optString("id"))) {
                        JSONObject c = cartRow(u, id);
                        rows.put(balanceRow(goods(c.optInt("goodsid")), c.optInt("amount"), address));
                    }
                } else if ("2".equals(r.optString("type"))) {
                    rows.put(balanceRow(goods(r.optInt("goodsid")), amount(r), address));
                } else {
                    throw fail("结算类型错误");
                }
                msg = "请确认订单";
                return rows;
            }
            case "addOrder": {
                User u = user(r);
                JSONObject a = address(u, r.optInt("addressid"), "1");
                JSONArray list = r.optJSONArray("goodsList");
                if (list == null) {
                    try {
                        list = new JSONArray(r.optString("goodsList"));
                    } catch (JSONException e) {
                        list = new JSONArray();
                    }
                }
                if (list.length() == 0) {
                    throw fail("请选择商品");
                }
                JSONArray items = new JSONArray();
                Set<Integer> bought = new HashSet<>();
                double total = 0;
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.optJSONObject(i);
                    Goods g = goods(o == null ? 0 : o.optInt("id"));
                    int n = amount(o);
                    items.put(obj("goodsCover", g.cover(), "goodsName", g.name, "goodsAmount", n, "price", money(g.price)));
                    total += g.price * n;
                    bought.add(g.id);
                }
                if ("1".equals(r.optString("type"))) {
                    for (Iterator<JSONObject> it = cart.iterator(); it.hasNext(); ) {
                        JSONObject c = it.next();
                        if (c.optInt("userid") == u.id && bought.contains(c.optInt("goodsid"))) {
                            it.remove();
                        }
                    }
                }
                String payType = r.optString("payType").isEmpty() ? "1" : r.optString("payType");
                Date now = new Date();
                int id = nextOrder++;
                orders.add(obj("id", id, "userID", u.id,
                        "orderCode", new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", id),
                        "addtime", time(now), "state", "3".equals(payType) ? "待发货" : "待付款", "payType", payType,
                        "totalMoney", money(total), "goodsList", items, "address", obj("name", a.optString("name"),
                                "phone", a.optString("phone"), "area", a.optString("area"), "address", a.optString("address"))));
                msg = "下单成功";
                return obj("id", id);
            }
            case "getOrderInfo": {
                User u = user(r);
                for (JSONObject o : orders) {
                    if (o.optInt("id") == r.optInt("orderid") && o.optInt("userID") == u.id) {
                        return o;
                    }
                }
                throw fail("订单不存在");
            }
            case "getAddressList": {
                User u = user(r);
                JSONArray a = new JSONArray();
                for (String state : new String[] {"1", "0"}) {
                    for (JSONObject o : addresses) {
                        if (o.optInt("userID") == u.id && state.equals(o.optString("state"))) {
                            a.put(o);
                        }
                    }
                }
                return a;
            }
            case "addAddress": {
                User u = user(r);
                boolean first = true;
                for (JSONObject o : addresses) {
                    first &= o.optInt("userID") != u.id;
                }
                JSONObject o = obj("id", nextAddress, "userID", u.id, "state", first ? "1" : "0");
                addresses.add(addressFields(o, r));
                nextAddress++;
                msg = "地址添加成功";
                return "";
            }
            case "editAddress":
                addressFields(address(user(r), r.optInt("id"), "4"), r);
                msg = "地址修改成功";
                return "";
            case "addressDel": {
                User u = user(r);
                JSONObject a = address(u, r.optInt("id"), "4");
                addresses.remove(a);
                if ("1".equals(a.optString("state"))) {
                    for (JSONObject o : addresses) {
                        if (o.optInt("userID") == u.id) {
                            put(o, "state", "1");
                            break;
                        }
                    }
                }
                msg = "地址删除成功";
                return "";
            }
            case "chooseAddress": {
                User u = user(r);
                JSONObject a = address(u, r.optInt("id"), "4");
                for (JSONObject o : addresses) {
                    if (o.optInt("userID") == u.id) {
                        put(o, "state", o == a ? "1" : "0");
                    }
                }
                msg = "默认地址设置成功";
                return "";
            }
            case "getMessageList": {
                User u = user(r);
                boolean expert = "2".equals(u.type);
                JSONArray a = new JSONArray();
                for (JSONObject t : threads) {
                    if (t.optInt(expert ? "contactID" : "userID") == u.id) {
                        User other = users.get(t.optInt(expert ? "userID" : "contactID"));
                        a.put(obj("id", t.optInt("id"), "userID", t.optInt("userID"), "contactID", t.optInt("contactID"),
                                "nickname", other.nick, "addtime", t.optString("addtime")));
                    }
                }
                return a;
            }
            case "addMessage": {
                User u = user(r);
                String district = need(r, "address", "请选择地区");
                for (User e : users.values()) {
                    if (district.equals(e.district)) {
                        int id = nextThread++;
                        threads.add(0, obj("id", id, "userID", u.id, "contactID", e.id, "addtime", time(new Date())));
                        msg = "已为您联系" + e.nick;
                        return obj("messageid", id);
                    }
                }
                throw fail("该地区暂无专家");
            }
            case "getMessageInfo": {
                JSONObject t = thread(user(r), r.optInt("messageid"));
                User asker = users.get(t.optInt("userID")), expert = users.get(t.optInt("contactID"));
                return obj("user", obj("username", chatName(asker.id), "nickname", asker.nick),
                        "contact", obj("username", chatName(expert.id), "nickname", expert.nick));
            }
            case "messageDel":
                threads.remove(thread(user(r), r.optInt("messageid")));
                msg = "删除成功";
                return "";
            case "getUserGoodsList": {
                int type = r.optInt("type");
                if (type != 1 && type != 2) {
                    throw fail("查询类型错误");
                }
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject o : userGoods) {
                    if (type == 1 || o.optString("goodsName").contains(r.optString("searchkey"))) {
                        rows.add(o);
                    }
                }
                return page(rows, r.optInt("spage", 1));
            }
            case "addUserGoods": {
                User u = user(r);
                addUserGoods(u.id, need(r, "goodsName", "请输入商品名称"), need(r, "price", "请输入价格"), r.optString("unit"),
                        r.optString("amount"), need(r, "phone", "请输入联系电话"), r.optString("goodsCover"));
                msg = "发布成功";
                return "";
            }
            default:
                throw fail("未知的请求：" + action);
        }
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private User user(JSONObject r) {
        User u = users.get(r.optInt("userid"));
        if (u == null) {
            throw fail("请先登录");
        }
        return u;
    }

    private void checkCode(int type, String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(type + ":" + phone))) {
            throw fail("验证码错误");
        }
        codes.remove(type + ":" + phone);
    }

    private Goods goods(int id) {
        Goods g = goods.get(id);
        if (g == null) {
            throw fail("商品不存在");
        }
        return g;
    }

    private int parentOf(int sort) {
        for (JSONObject c : categories) {
            if (c.optInt("id") == sort) {
                return c.optInt("parent");
            }
        }
        return 0;
    }

    private JSONObject cartRow(User u, int id) {
        for (JSONObject c : cart) {
            if (c.optInt("id") == id && c.optInt("userid") == u.id) {
                return c;
            }
        }
        throw fail("购物车中没有这件商品");
    }

    private JSONObject address(User u, int id, String code) {
        for (JSONObject o : addresses) {
            if (o.optInt("id") == id && o.optInt("userID") == u.id) {
                return o;
            }
        }
        throw new Fail(code, "地址不存在");
    }

    private JSONObject addressFields(JSONObject o, JSONObject r) {
        String[] f = {"name", "请输入收货人", "phone", "请输入手机号", "area", "请选择地区", "address", "请输入详细地址"};
        List<String> values = new ArrayList<>();
        for (int i = 0; i < f.length; i += 2) {
            values.add(need(r, f[i], f[i + 1]));
        }
        for (int i = 0; i < f.length; i += 2) {
            put(o, f[i], values.get(i / 2));
        }
        return o;
    }

    private JSONObject thread(User u, int id) {
        for (JSONObject t : threads) {
            if (t.optInt("id") == id && (t.optInt("userID") == u.id || t.optInt("contactID") == u.id)) {
                return t;
            }
        }
        throw fail("会话不存在");
    }

    private static JSONObject balanceRow(Goods g, int amount, JSONObject address) {
        return obj("id", g.id, "goodsName", g.name, "goodsCover", g.cover(), "price", money(g.price), "amount", amount,
                "address", address);
    }

    private static int amount(JSONObject r) {
        int n = r == null ? 0 : r.optInt("amount", 1);
        if (n < 1) {
            throw fail("数量不正确");
        }
        return n;
    }

    private static List<Integer> ids(String text) {
        List<Integer> ids = new ArrayList<>();
        for (String s : text.split(",")) {
            try {
                ids.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException e) {
                throw fail("请选择商品");
            }
        }
        return ids;
    }

    private static JSONArray page(List<JSONObject> rows, int spage) {
        JSONArray a = new JSONArray();
        for (int i = (Math.max(spage, 1) - 1) * PAGE; i < rows.size() && i < Math.max(spage, 1) * PAGE; i++) {
            a.put(rows.get(i));
        }
        return a;
    }

    private static String need(JSONObject r, String key, String message) {
        String v = r.optString(key).trim();
        if (v.isEmpty()) {
            throw fail(message);
        }
        return v;
    }

    private static String chatName(int id) {
        return "nongbb" + (id + 10000);
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String time(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    private static Fail fail(String message) {
        return new Fail("1", message);
    }

    private static String reply(String code, String message, Object data) {
        return obj("returnCode", code, "returnMsg", message, "data", data).toString();
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
