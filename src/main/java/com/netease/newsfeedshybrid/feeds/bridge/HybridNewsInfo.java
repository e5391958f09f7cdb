/*
 * Carries thirteen string fields for one news item and is Parcelable, so it can pass in an Intent
 * or Bundle. A null field is written and read back as null.
 */
package com.netease.newsfeedshybrid.feeds.bridge;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One news item opened from the H5 feed; its fields go into the detail page's URL.
 */
public class HybridNewsInfo implements Parcelable {
    public String url;
    public String id;
    public String appKey;
    public String secretKey;
    public String dataType;
    public String infoText;
    public String itemType;
    public String position;
    public String requestId;
    public String sourceType;
    public String contentId;
    public String contentTag;
    public String uniqueId;

    public HybridNewsInfo() {
    }

    /**
     * Must read in exactly the order writeToParcel writes, because a Parcel holds values without
     * names; a new field goes in the same place in both methods.
     */
    protected HybridNewsInfo(Parcel in) {
        url = in.readString();
        id = in.readString();
        appKey = in.readString();
        secretKey = in.readString();
        dataType = in.readString();
        infoText = in.readString();
        itemType = in.readString();
        position = in.readString();
        requestId = in.readString();
        sourceType = in.readString();
        contentId = in.readString();
        contentTag = in.readString();
        uniqueId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(id);
        dest.writeString(appKey);
        dest.writeString(secretKey);
        dest.writeString(dataType);
        dest.writeString(infoText);
        dest.writeString(itemType);
        dest.writeString(position);
        dest.writeString(requestId);
        dest.writeString(sourceType);
        dest.writeString(contentId);
        dest.writeString(contentTag);
        dest.writeString(uniqueId);
    }

    @Override
    public int describeContents() {
        // 0 because nothing here holds a file descriptor.
        return 0;
    }

    /**
     * Parcel rebuilds objects through a public static field with this exact name.
     */
    public static final Creator<HybridNewsInfo> CREATOR = new Creator<HybridNewsInfo>() {
        @Override
        public HybridNewsInfo createFromParcel(Parcel in) {
            return new HybridNewsInfo(in);
        }

        @Override
        public HybridNewsInfo[] newArray(int size) {
            // Used when a whole array of these is unparcelled.
            return new HybridNewsInfo[size];
        }
    };
}
