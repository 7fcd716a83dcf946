/*
 * Copies the season fields that the screens display out of one JSON object. Every field is read in
 * the constructor, so a single missing key throws JSONException and no partial object is produced.
 * introShort is derived from introLong for the collapsed view.
 */
package com.zyq.app.videohelp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The details of a bangumi season that FanjuActivity and JieXi2Activity show, read from the
 * "result" object of the season info.
 */
public class ShowDetail {
    public String title;
    public String introShort;
    public String introLong;
    public String playCount;
    public String followers;
    public String danmaku;
    /** Objects with "actor" (and "role"). */
    public JSONArray actors;
    /** Objects that Episode reads, newest first. */
    public JSONArray episodes;

    public ShowDetail(JSONObject season) throws JSONException {
        title = season.getString("title");
        introLong = season.getString("evaluate");
        // Keeps at most 40 chars plus an ellipsis. A 50-char evaluate becomes its first 40 chars
        // and "…", 41 chars in all; one of exactly 40 chars is kept as is.
        introShort = introLong.length() > 40 ? introLong.substring(0, 40) + "…" : introLong;
        playCount = season.getString("play_count");
        followers = season.getString("favorites");
        danmaku = season.getString("danmaku_count");
        actors = season.getJSONArray("actor");
        episodes = season.getJSONArray("episodes");
    }
}
