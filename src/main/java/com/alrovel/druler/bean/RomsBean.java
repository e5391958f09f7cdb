/*
 * Network record for one ROM: id, name, size, description, tag, icon, detail images, usage and
 * type strings, MD5 checksum and download link, plus an ad flag and a local file path, each held
 * as given with no derived values.
 */
package com.alrovel.druler.bean;

/**
 * ROM 网络Bean
 */

public class RomsBean {

    /**
     * id is a boxed Integer and stays null until set.
     */
    private Integer id;
    private String name;
    /**
     * size is kept as a string rather than a number of bytes.
     */
    private String size;
    private String desc;
    private String tag;
    private String icon;
    private String detailImgs;
    private String isUse; // 是否使用过
    private String type; // 类型
    /**
     * md5 is stored as given; nothing in this class checks it against a downloaded file.
     */
    private String md5; // MD5
    private String fileUrl; // 文件下载链接
    /**
     * isAd defaults to false, and its accessor pair is isAd and setAd, the bean naming for a
     * boolean property.
     */
    private boolean isAd; // 是否是广告
    /**
     * localFilePath stays null until a caller sets it; it is not filled from any other field in
     * this class.
     */
    private String localFilePath; // 本地目标文件目录

    public String getDesc() {
        return desc;
    }

    public String getDetailImgs() {
        return detailImgs;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getIcon() {
        return icon;
    }

    public Integer getId() {
        return id;
    }

    public String getIsUse() {
        return isUse;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public String getMd5() {
        return md5;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getTag() {
        return tag;
    }

    public String getType() {
        return type;
    }

    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDetailImgs(String detailImgs) {
        this.detailImgs = detailImgs;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsUse(String isUse) {
        this.isUse = isUse;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Prints every field except isAd and localFilePath, with size shown bare and the other strings
     * in single quotes.
     */
    @Override
    public String toString() {
        return "RomsBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", size=" + size +
                ", desc='" + desc + '\'' +
                ", tag='" + tag + '\'' +
                ", icon='" + icon + '\'' +
                ", detailImgs='" + detailImgs + '\'' +
                ", isUse='" + isUse + '\'' +
                ", type='" + type + '\'' +
                ", md5='" + md5 + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                '}';
    }
}
