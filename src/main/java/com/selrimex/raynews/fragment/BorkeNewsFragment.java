package com.selrimex.raynews.fragment;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 爆料: the reader tips of channel 80, listed as VideoFragment lists its videos.
 */
public class BorkeNewsFragment extends VideoFragment {

    public BorkeNewsFragment() {
        super(80, "/rn/content/getPicContents", "爆料");
    }

    /** A tip is a full content item: it may carry a link, a topic, pictures or a vote. */
    @Override
    protected void putItem(HashMap<String, Object> hm, JSONObject item) throws JSONException {
        super.putItem(hm, item);
        hm.put("topicId", item.getString("topicId"));
        hm.put("topicImg", item.getString("topicImg"));
        hm.put("topicDesc", item.getString("topicDesc"));
        hm.put("link", item.getString("link"));
        hm.put("pictures", item.getJSONArray("pictures"));
        hm.put("voteTopicId", item.getString("voteTopicId"));
        hm.put("channelId", item.getString("channelId"));
    }
}
