/*
 * Serializable holder for one parsed video entry, sent between activities in an Intent; the
 * three-argument constructor fills id, and the four-argument one fills time and urls instead.
 */
package com.zyq.app.videohelp;

import java.io.Serializable;

public class Video implements Serializable {
    public String title;
    public String id;
    public String size;
    public String time;
    public String[] urls;

    public Video(String title, String id, String size) {
        this.title = title;
        this.id = id;
        this.size = size;
    }

    public Video(String title, String time, String size, String[] urls) {
        this.title = title;
        this.time = time;
        this.size = size;
        this.urls = urls;
    }
}
