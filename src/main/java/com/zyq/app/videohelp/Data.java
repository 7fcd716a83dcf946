/*
 * Holds one public, mutable static video id with a fixed starting value.
 */
package com.zyq.app.videohelp;

public class Data {
    public static String videoId = "av4873874";
}
