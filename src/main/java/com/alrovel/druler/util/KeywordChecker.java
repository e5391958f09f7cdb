/*
 * Lazily loads the keyword array into a volatile field on first use and answers by substring
 * search over it, stopping at the first hit.
 */
package com.alrovel.druler.util;

import android.content.Context;

import com.alrovel.druler.R;

/**
 * Tells InterceptingWebViewClient which web requests to answer with an empty response: those whose
 * address contains one of the ad and tracking keywords in R.array.blocked_keywords.
 * Called on WebView IO threads; the list is read once and never changed afterwards.
 */
public class KeywordChecker {
    private static volatile String[] keywords;

    /**
     * @param lowerCaseUrl the request address, already lower-cased by the caller
     */
    public static boolean containsKeyword(Context context, String lowerCaseUrl) {
        if (lowerCaseUrl == null) {
            return false;
        }
        // Read once into a local so one call uses one array; two first callers may both load, and
        // each stores an equal array.
        String[] list = keywords;
        if (list == null) {
            list = context.getResources().getStringArray(R.array.blocked_keywords);
            keywords = list;
        }
        for (String keyword : list) {
            // Case-sensitive, so only keywords written in lower case can match the lower-cased
            // address.
            if (lowerCaseUrl.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
