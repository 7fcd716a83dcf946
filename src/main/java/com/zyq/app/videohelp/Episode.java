/*
 * Wraps one entry of a season's episode array, copying its index_title and av_id values into
 * public fields; a missing key makes the constructor throw JSONException.
 */
package com.zyq.app.videohelp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One episode of a bangumi season: its title and the AV number of its video.
 */
public class Episode {
    public String title;
    public String aid;

    public Episode(JSONObject episode) throws JSONException {
        this.title = episode.getString("index_title");
        this.aid = episode.getString("av_id");
    }
}
