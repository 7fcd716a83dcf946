package com.zyq.app.videohelp;

import org.json.JSONArray;

/**
 * The details of a bangumi season that FanjuActivity and JieXi2Activity show.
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
}
