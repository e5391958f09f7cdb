/*
 * One recommended entry, a title and an image address. toString prints both fields in quotes and
 * shows null for a field that was never set.
 */
package com.alrovel.druler.bean;

/**
 * Gba 列表顶部推荐（Gson 按字段名填充）
 */
public class TopRomsBean {

    private String title;
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "TopRomsBean{" +
                "title='" + title + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                '}';
    }
}
