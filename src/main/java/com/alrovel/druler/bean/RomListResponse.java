/*
 * Response envelope for the ROM list: an int code, a message and a data block holding two lists,
 * regular roms and top entries.
 */
package com.alrovel.druler.bean;

import java.util.List;

public class RomListResponse {

    private int code;
    private String msg;
    private RomListBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public RomListBean getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(RomListBean data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so building one in code needs an enclosing response, as in
     * response.new RomListBean(); either list stays null when absent.
     */
    public class RomListBean {

        private List<RomsBean> roms;
        private List<TopRomsBean> tops;

        public List<RomsBean> getRoms() {
            return roms;
        }

        public List<TopRomsBean> getTops() {
            return tops;
        }

        public void setRoms(List<RomsBean> roms) {
            this.roms = roms;
        }

        public void setTops(List<TopRomsBean> tops) {
            this.tops = tops;
        }
    }
}
