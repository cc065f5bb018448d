/*
 * Stands in for the data of the app's backend server, which can't be had: the shape of
 * backend/seed.json, loaded once at start; the server keeps its changes in memory.
 */
package com.selrimex.backend;

import com.google.gson.Gson;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Seed {
    static class Channel { int channelId, parentId; String channelName; }
    static class Picture { String imgPath, description; }
    static class Content {
        int contentId, channelId, inTopic;
        boolean recommend;
        Integer topicId, voteTopicId;
        String title, description, titleImg, topicImg, topicDesc, link, mediaPath, author, origin;
        List<Picture> pictures = new ArrayList<>();
    }
    static class User { int id; String email, password, authId, nickName, gender, comefrom, mobile, userImg; }
    static class Comment {
        int commentId, contentId, userId, ups;
        Integer parentId;
        long createTime;
        String text;
        transient Set<Integer> upBy = new HashSet<>();
    }
    static class Collect { int userId, colType, colId; }
    static class Option { int voteId, voteNum; String voteName; }
    static class Vote {
        int topicId, contentId;
        long createTime;
        String subject;
        List<Option> votes = new ArrayList<>();
        transient Set<String> voters = new HashSet<>();
    }
    static class Dict { int id, priority; String name; }
    static class Business {
        int id, priority, busTypeId, busAreaId;
        long createTime;
        double longitude, latitude;
        String name, level, openTime, route, tel, logo, img1, img2, desc;
    }

    List<Channel> channels;
    List<Content> contents;
    List<User> users;
    List<Comment> comments;
    List<Collect> collects;
    List<Vote> votes;
    List<Integer> messages;
    List<Dict> areas, types;
    List<Business> businesses;
    transient Map<String, Integer> delivered = new HashMap<>();
    transient List<Map<String, String>> evaluations = new ArrayList<>();

    static Seed load() {
        try (InputStreamReader r = new InputStreamReader(
                Seed.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("backend/seed.json not readable", e);
        }
    }
}
