/*
 * Category record with a type name, an image reference and an int count that defaults to 0 when
 * unset; toString prints all three.
 */
package com.alrovel.druler.bean;

/**
 * 分类Bean
 */

public class CategoryBean {

    private int _count;
    private String type;
    private String img;

    public String getImg() {
        return img;
    }

    public String getType() {
        return type;
    }

    /**
     * Accessor names keep the field's leading underscore.
     */
    public int get_count() {
        return _count;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void set_count(int _count) {
        this._count = _count;
    }

    @Override
    public String toString() {
        return "CategoryBean{" +
                "_count=" + _count +
                ", type='" + type + '\'' +
                ", img='" + img + '\'' +
                '}';
    }
}
