/*
 * Holds the mutable, shared URLs for the feed list and detail pages.
 */
package com.netease.newsfeedshybrid.feeds.util;

public class ApiUrls {
    public static String listUrl = "https://portal.example/h5/list/?s=seve";
    public static String detailUrl = "https://portal.example/h5/detail/?s=seve";
}
