/*
 * List item wrapper holding a TopRomsBean entry and an isAd flag that defaults to false; nothing
 * here ties the two together, so an item may set both or neither.
 */
package com.alrovel.druler.bean;

/**
 * Gba 列表Tops
 */
public class GbaTopsBean {
    private boolean isAd;
    private TopRomsBean topRomsBean;

    public TopRomsBean getTopRomsBean() {
        return topRomsBean;
    }

    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }

    public void setTopRomsBean(TopRomsBean topRomsBean) {
        this.topRomsBean = topRomsBean;

    }

    @Override
    public String toString() {
        return "GbaTopsBean{" +
                "isAd=" + isAd +
                ", topRomsBean=" + topRomsBean +
                '}';
    }
}
