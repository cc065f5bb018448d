/*
 * Stands in for the app's backend server, which can't be had: the answers of its /rn/... paths,
 * computed from the seed data and the request, with every change kept in memory.
 */
package com.selrimex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selrimex.backend.Seed.Business;
import com.selrimex.backend.Seed.Collect;
import com.selrimex.backend.Seed.Comment;
import com.selrimex.backend.Seed.Content;
import com.selrimex.backend.Seed.Dict;
import com.selrimex.backend.Seed.Option;
import com.selrimex.backend.Seed.User;
import com.selrimex.backend.Seed.Vote;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class Api {
    static final int PORT = 4180;
    static final String BASE = "http://127.0.0.1:" + PORT;
    private final Seed d = Seed.load();

    synchronized List<Map<String, String>> evaluations() {
        return new ArrayList<>(d.evaluations);
    }

    synchronized JsonObject call(String path, Map<String, String> p) {
        int ch = num(p, "channelId");
        switch (path) {
            case "/rn/channel/getChannels":
                return obj("channels", arr(d.channels.stream().filter(c -> c.parentId == ch),
                        c -> obj("channelId", c.channelId, "channelName", c.channelName)));
            case "/rn/content/getPicContents":
            case "/rn/content/getContents":
                return contents(p, c -> ch == 0 || c.channelId == ch);
            case "/rn/content/getRecommendContents":
                return contents(p, c -> c.recommend && (ch == 0 ? c.mediaPath != null : c.channelId == ch));
            case "/rn/content/getVideoContents":
                return contents(p, c -> c.mediaPath != null && (ch == 0 || c.channelId == ch));
            case "/rn/content/getContentsByTopicId":
                int topic = num(p, "topicId");
                return contents(p, c -> topic != 0 && c.inTopic == topic);
            case "/rn/content/getContentsBySearchKey":
                String key = str(p, "searchKey").toLowerCase(Locale.ROOT);
                return contents(p, c -> (c.title + "\n" + c.description).toLowerCase(Locale.ROOT).contains(key));
            case "/rn/content/getContent":
                Content one = content(num(p, "contentId"));
                return one == null ? status(2, "内容不存在") : obj("errcode", 0, "errmsg", "", "content", json(one));
            case "/rn/comment/getComments":
                return obj("comments", arr(page(commentsOf(p), c -> c.commentId, p, true), this::json));
            case "/rn/comment/getHotComments":
                return obj("comments", arr(commentsOf(p).sorted(Comparator.<Comment>comparingInt(c -> -c.ups)
                        .thenComparingInt(c -> -c.commentId)).limit(size(p)), this::json));
            case "/rn/comment/create":
                return createComment(p);
            case "/rn/comment/ups":
                return ups(p);
            case "/rn/comment/getMyComments":
                return myComments(p, (u, c) -> c.userId == u.id);
            case "/rn/comment/getMyReplyComments":
                return myComments(p, (u, c) -> c.parentId != null && comment(c.parentId).userId == u.id);
            case "/rn/collect/create":
                return collect(p);
            case "/rn/collect/delete":
                return uncollect(p);
            case "/rn/collect/getNewCollects":
                return collects(p, "contents", id -> content(id) == null ? null : json(content(id)));
            case "/rn/collect/getTieCollects":
                return collects(p, "comments", id -> comment(id) == null ? null : json(comment(id)));
            case "/rn/vote/getVote":
                return getVote(p);
            case "/rn/vote/create":
                return vote(p);
            case "/rn/user/login":
                return login(p);
            case "/rn/user/getUser":
                User me = user(p);
                return me == null ? needLogin() : obj("errcode", 0, "errmsg", "", "user", json(me));
            case "/rn/user/updateUser":
                return updateUser(p);
            case "/rn/user/updatePwd":
                return updatePwd(p);
            case "/rn/user/getPassword":
                return byEmail(p) == null ? status(2, "该邮箱未注册") : status(0, "找回密码的邮件已发送到您的邮箱");
            case "/rn/message/getMessage":
                return nextMessage(p);
            case "/rn/message/getMyMessages":
                int n = d.delivered.getOrDefault(str(p, "terminalId"), 0);
                return obj("contents", arr(page(d.contents.stream().filter(c -> d.messages.subList(0, n).contains(c.contentId)),
                        c -> c.contentId, p, false), this::json));
            case "/rn/business/getBusinessArea":
                return obj("businessAreas", dicts(d.areas));
            case "/rn/business/getBusinessType":
                return obj("businessTypes", dicts(d.types));
            case "/rn/business/getBusinessListBySearchKey":
                return searchBusinesses(p);
            case "/rn/business/getBusinessListByCoordinate":
                return nearBusinesses(p);
            case "/rn/bussiness/evaluate":
                return evaluate(p);
            default:
                return status(404, "接口不存在");
        }
    }

    byte[] html(String name) {
        String title = "外部页面 " + name.substring(name.indexOf('-') + 1), text = "这是一个站外链接的示例页面。";
        if (!name.startsWith("ext-")) {
            Content c = content(parseInt(name));
            if (c == null) {
                return null;
            }
            title = c.title;
            text = c.description;
        }
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1><p>" + esc(text) + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    // contents

    private JsonObject contents(Map<String, String> p, Predicate<Content> filter) {
        return obj("contents", arr(page(d.contents.stream().filter(filter), c -> c.contentId, p, true), this::json));
    }

    private Content content(int id) {
        return d.contents.stream().filter(c -> c.contentId == id).findFirst().orElse(null);
    }

    private JsonObject json(Content c) {
        return obj("contentId", c.contentId, "title", c.title, "description", c.description, "titleImg", url(c.titleImg),
                "comments", d.comments.stream().filter(x -> x.contentId == c.contentId).count(),
                "urlDynamic", BASE + "/page/" + c.contentId + ".html", "topicId", c.topicId,
                "topicImg", url(c.topicImg), "topicDesc", c.topicDesc, "link", url(c.link),
                "pictures", arr(c.pictures.stream(), x -> x.description == null ? obj("imgPath", url(x.imgPath))
                        : obj("imgPath", url(x.imgPath), "description", x.description)),
                "voteTopicId", c.voteTopicId, "channelId", c.channelId, "mediaPath", url(c.mediaPath),
                "author", c.author, "origin", c.origin);
    }

    // comments

    private Stream<Comment> commentsOf(Map<String, String> p) {
        int id = num(p, "contentId");
        return d.comments.stream().filter(c -> c.contentId == id);
    }

    private Comment comment(int id) {
        return d.comments.stream().filter(c -> c.commentId == id).findFirst().orElse(null);
    }

    private JsonObject json(Comment c) {
        JsonArray follows = new JsonArray();
        for (Comment q = parent(c); q != null; q = parent(q)) {
            follows.add(obj("text", q.text, "commentUserName", userById(q.userId).nickName, "createTime", q.createTime));
        }
        User u = userById(c.userId);
        Content t = content(c.contentId);
        return obj("commentId", c.commentId, "contentId", c.contentId, "contentTitle", t == null ? null : t.title,
                "text", c.text, "commentUserName", u.nickName, "userImg", url(u.userImg), "createTime", c.createTime,
                "ups", c.ups, "follows", follows, "content", t == null ? null : json(t));
    }

    private Comment parent(Comment c) {
        return c.parentId == null ? null : comment(c.parentId);
    }

    private JsonObject createComment(Map<String, String> p) {
        User u = user(p);
        if (u == null) {
            return needLogin();
        }
        Comment c = new Comment();
        c.contentId = num(p, "entityId");
        if ("2".equals(str(p, "commentType"))) {
            Comment parent = comment(num(p, "commentId"));
            if (parent == null) {
                return status(3, "回复的跟帖不存在");
            }
            c.parentId = parent.commentId;
            c.contentId = c.contentId == 0 ? parent.contentId : c.contentId;
        }
        if (content(c.contentId) == null) {
            return status(2, "内容不存在");
        }
        c.text = str(p, "text");
        if (c.text.isEmpty()) {
            return status(4, "跟帖内容不能为空");
        }
        c.commentId = d.comments.stream().mapToInt(x -> x.commentId).max().orElse(0) + 1;
        c.userId = u.id;
        c.createTime = System.currentTimeMillis();
        d.comments.add(c);
        return status(0, "跟帖成功");
    }

    private JsonObject ups(Map<String, String> p) {
        User u = user(p);
        Comment c = comment(num(p, "commentId"));
        if (u == null) {
            return needLogin();
        } else if (c == null) {
            return status(2, "跟帖不存在");
        } else if (!c.upBy.add(u.id)) {
            return status(3, "您已经顶过了");
        }
        c.ups++;
        return status(0, "顶跟帖成功");
    }

    private JsonObject myComments(Map<String, String> p, BiPredicate<User, Comment> mine) {
        User u = user(p);
        if (u == null) {
            return needLogin("comments");
        }
        List<Comment> rows = page(d.comments.stream().filter(c -> mine.test(u, c)), c -> c.commentId, p, false);
        return obj("errcode", 0, "errmsg", "", "comments", arr(rows, this::json));
    }

    // collections

    private JsonObject collect(Map<String, String> p) {
        User u = user(p);
        int type = num(p, "colType"), id = num(p, "colId");
        if (u == null) {
            return needLogin();
        } else if (type == 2 ? comment(id) == null : type != 1 && type != 3 || content(id) == null) {
            return status(2, "收藏的内容不存在");
        } else if (d.collects.stream().anyMatch(k -> k.userId == u.id && k.colType == type && k.colId == id)) {
            return status(0, "已收藏");
        }
        Collect k = new Collect();
        k.userId = u.id;
        k.colType = type;
        k.colId = id;
        d.collects.add(k);
        return status(0, "收藏成功");
    }

    private JsonObject uncollect(Map<String, String> p) {
        User u = user(p);
        if (u == null) {
            return needLogin();
        }
        d.collects.removeIf(k -> k.userId == u.id && k.colType == num(p, "colType") && k.colId == num(p, "colId"));
        return status(0, "删除成功");
    }

    private JsonObject collects(Map<String, String> p, String key, Function<Integer, JsonObject> row) {
        User u = user(p);
        if (u == null) {
            return needLogin(key);
        }
        List<Collect> mine = d.collects.stream().filter(k -> k.userId == u.id && k.colType == num(p, "colType"))
                .collect(Collectors.toList());
        Collections.reverse(mine);
        return obj("errcode", 0, "errmsg", "", key,
                arr(mine.stream().map(k -> row.apply(k.colId)).filter(r -> r != null).limit(size(p)), r -> r));
    }

    // votes

    private Vote findVote(int topicId, int contentId) {
        return d.votes.stream().filter(v -> v.topicId == topicId).findFirst()
                .orElse(d.votes.stream().filter(v -> contentId != 0 && v.contentId == contentId).findFirst().orElse(null));
    }

    private JsonObject getVote(Map<String, String> p) {
        Vote v = findVote(num(p, "topicId"), num(p, "contentId"));
        if (v == null) {
            return status(2, "投票不存在");
        }
        JsonObject c = json(content(v.contentId));
        return obj("errcode", 0, "errmsg", "", "contentId", v.contentId, "contentTitle", c.get("title"),
                "contentTitleImg", c.get("titleImg"), "description", c.get("description"), "review", c.get("comments"),
                "subject", v.subject, "createTime", v.createTime, "topicId", v.topicId,
                "voteCount", v.votes.stream().mapToInt(o -> o.voteNum).sum(),
                "isVote", v.voters.contains(str(p, "terminalId")) ? 1 : 0,
                "votes", arr(v.votes.stream(), o -> obj("voteId", o.voteId, "voteName", o.voteName, "voteNum", o.voteNum)));
    }

    private JsonObject vote(Map<String, String> p) {
        String voter = str(p, "terminalId");
        Vote v = findVote(num(p, "topicId"), num(p, "entityId"));
        Option o = v == null ? null
                : v.votes.stream().filter(x -> x.voteId == num(p, "voteItemId")).findFirst().orElse(null);
        if (voter.isEmpty()) {
            return needLogin();
        } else if (v == null) {
            return status(2, "投票不存在");
        } else if (o == null) {
            return status(3, "投票选项不存在");
        } else if (!v.voters.add(voter)) {
            return status(4, "您已经投过票了");
        }
        o.voteNum++;
        return status(0, "投票成功");
    }

    // users

    private User user(Map<String, String> p) {
        String auth = str(p, "authId");
        return d.users.stream().filter(u -> !auth.isEmpty() && auth.equals(u.authId)).findFirst().orElse(null);
    }

    private User userById(int id) {
        return d.users.stream().filter(u -> u.id == id).findFirst().orElse(null);
    }

    private User byEmail(Map<String, String> p) {
        String email = str(p, "email");
        return d.users.stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private JsonObject json(User u) {
        return obj("nickName", u.nickName, "email", u.email, "gender", u.gender, "comefrom", u.comefrom,
                "mobile", u.mobile, "userImg", url(u.userImg));
    }

    private JsonObject login(Map<String, String> p) {
        User u = byEmail(p);
        if (str(p, "email").isEmpty() || str(p, "password").isEmpty()) {
            return status(2, "请输入邮箱和密码");
        } else if (u == null || !u.password.equals(str(p, "password"))) {
            return status(3, "邮箱或密码错误");
        }
        return obj("errcode", 0, "errmsg", "登录成功", "auth", obj("id", u.authId), "user", json(u));
    }

    private JsonObject updateUser(Map<String, String> p) {
        User u = user(p);
        if (u == null) {
            return needLogin();
        }
        u.nickName = p.containsKey("nickName") ? str(p, "nickName") : u.nickName;
        u.gender = p.containsKey("gender") ? str(p, "gender") : u.gender;
        u.comefrom = p.containsKey("comefrom") ? str(p, "comefrom") : u.comefrom;
        u.mobile = p.containsKey("mobile") ? str(p, "mobile") : u.mobile;
        return status(0, "保存成功");
    }

    private JsonObject updatePwd(Map<String, String> p) {
        User u = user(p);
        if (u == null) {
            return needLogin();
        } else if (!u.password.equals(str(p, "oldPwd"))) {
            return status(2, "原密码错误");
        } else if (str(p, "newPwd").isEmpty()) {
            return status(3, "新密码不能为空");
        }
        u.password = str(p, "newPwd");
        return status(0, "密码修改成功");
    }

    // messages

    private JsonObject nextMessage(Map<String, String> p) {
        String terminal = str(p, "terminalId");
        int n = d.delivered.getOrDefault(terminal, 0);
        if (n >= d.messages.size()) {
            return obj("content", null);
        }
        d.delivered.put(terminal, n + 1);
        Content c = content(d.messages.get(n));
        return obj("content", c == null ? null : json(c));
    }

    // businesses

    private JsonArray dicts(List<Dict> list) {
        return arr(list.stream().sorted(Comparator.comparingInt(x -> x.priority)),
                x -> obj("id", "" + x.id, "name", x.name, "priority", "" + x.priority));
    }

    private String dictName(List<Dict> list, int id) {
        return list.stream().filter(x -> x.id == id).map(x -> x.name).findFirst().orElse("");
    }

    private List<Business> byPriority(Predicate<Business> filter) {
        return d.businesses.stream().filter(filter)
                .sorted(Comparator.<Business>comparingInt(b -> b.priority).thenComparingInt(b -> b.id))
                .collect(Collectors.toList());
    }

    private JsonObject searchBusinesses(Map<String, String> p) {
        String key = str(p, "searchKey").toLowerCase(Locale.ROOT);
        List<Business> all = byPriority(b -> (b.name + "\n" + b.desc + "\n" + dictName(d.types, b.busTypeId) + "\n"
                + dictName(d.areas, b.busAreaId)).toLowerCase(Locale.ROOT).contains(key));
        int at = anchor(all, p);
        return businesses(at == 0 ? all.subList(0, 0) : around(all, at, size(p), false), Collections.emptyMap());
    }

    private JsonObject nearBusinesses(Map<String, String> p) {
        double lon = decimal(p, "coordinateX"), lat = decimal(p, "coordinateY");
        Map<Business, Long> dist = new HashMap<>();
        if (!Double.isNaN(lon) && !Double.isNaN(lat)) {
            d.businesses.forEach(b -> dist.put(b, metres(lon, lat, b.longitude, b.latitude)));
        }
        List<Business> all = byPriority(b -> true);
        all.sort(Comparator.comparingLong(b -> dist.getOrDefault(b, 0L)));
        return businesses(around(all, anchor(all, p), size(p), num(p, "compareFlag") != 5), dist);
    }

    /** Index of the businessId anchor in the list: -1 for none (first page), list size when unknown. */
    private int anchor(List<Business> all, Map<String, String> p) {
        int id = num(p, "businessId"), i = 0;
        while (id != 0 && i < all.size() && all.get(i).id != id) {
            i++;
        }
        return id == 0 ? -1 : i;
    }

    private List<Business> around(List<Business> all, int at, int size, boolean before) {
        if (at < 0) {
            return all.subList(0, Math.min(size, all.size()));
        } else if (at >= all.size()) {
            return all.subList(0, 0);
        }
        return before ? all.subList(Math.max(0, at - size), at) : all.subList(at + 1, Math.min(all.size(), at + 1 + size));
    }

    private JsonObject businesses(List<Business> list, Map<Business, Long> dist) {
        return obj("businessList", arr(list.stream(), b -> obj("id", "" + b.id, "name", b.name, "level", b.level,
                "createTime", "" + b.createTime, "openTime", b.openTime, "route", b.route, "tel", b.tel,
                "logo", url(b.logo), "img1", url(b.img1), "img2", url(b.img2), "priority", "" + b.priority,
                "desc", b.desc, "busTypeId", "" + b.busTypeId, "busTypeName", dictName(d.types, b.busTypeId),
                "busAreaId", "" + b.busAreaId, "busAreaName", dictName(d.areas, b.busAreaId),
                "longitude", "" + b.longitude, "latitude", "" + b.latitude,
                "distance", dist.containsKey(b) ? "" + dist.get(b) : "")));
    }

    private static long metres(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    private JsonObject evaluate(Map<String, String> p) {
        if (!str(p, "point").matches("[1-5]")) {
            return status(2, "请选择1到5星的评分");
        } else if (str(p, "desc").isEmpty()) {
            return status(3, "请填写评价内容");
        }
        d.evaluations.add(new HashMap<>(p));
        return status(0, "评价成功");
    }

    // helpers

    static JsonObject status(int code, String msg) {
        return obj("errcode", code, "errmsg", msg);
    }

    private static JsonObject needLogin(String... emptyLists) {
        JsonObject o = status(1001, "请先登录");
        for (String key : emptyLists) {
            o.add(key, new JsonArray());
        }
        return o;
    }

    /** A JSON object from name, value pairs; a null value is kept as JSON null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static <T> JsonArray arr(Stream<T> items, Function<T, JsonElement> f) {
        JsonArray a = new JsonArray();
        items.forEach(x -> a.add(f.apply(x)));
        return a;
    }

    private static <T> JsonArray arr(List<T> items, Function<T, JsonElement> f) {
        return arr(items.stream(), f);
    }

    /** Paging: newest first; afterId gives the nearest newer rows, ascending when asked. */
    private static <T> List<T> page(Stream<T> rows, ToIntFunction<T> id, Map<String, String> p, boolean afterAscending) {
        int after = num(p, "afterId"), before = num(p, "beforeId");
        List<T> r;
        if (after > 0) {
            r = rows.filter(x -> id.applyAsInt(x) > after).sorted(Comparator.comparingInt(id)).limit(size(p))
                    .collect(Collectors.toList());
            if (!afterAscending) {
                Collections.reverse(r);
            }
        } else {
            r = rows.filter(x -> before <= 0 || id.applyAsInt(x) < before)
                    .sorted(Comparator.comparingInt(id).reversed()).limit(size(p)).collect(Collectors.toList());
        }
        return r;
    }

    private static int size(Map<String, String> p) {
        int n = num(p, "pageSize");
        return n > 0 ? n : 10;
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static int num(Map<String, String> p, String key) {
        return parseInt(str(p, key));
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double decimal(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(str(p, key));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static String url(String path) {
        return path == null || !path.startsWith("/") ? path : BASE + path;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
