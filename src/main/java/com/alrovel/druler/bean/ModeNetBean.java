/*
 * Serializable record of mode settings fetched from the network; it sits inside ModeBean, which is
 * why it must be Serializable too. Status, version, game and window flags are kept as strings,
 * with two boolean flags alongside them.
 */
package com.alrovel.druler.bean;

import java.io.Serializable;

/**
 * 模式网络拉取数据对象
 */

public class ModeNetBean implements Serializable {

	private String mode_status; // 模式状态
	/**
	 * The minimum version is held as a string, so any comparison against an app version has to
	 * parse it first.
	 */
	private String mode_need_version; // 模式最低版本
	private String is_game; // 模式类型(是否为游戏)
	private String is_need_windows; // 模式是否需要悬浮窗权限
	private String mode_title; // 模式标题
	private String mode_url; // 模式要打开的链接
	private String mode_img; // 模式图片链接
	/**
	 * Unlike the string flags above, is_need_ad and is_need_save_pic are primitives, so an absent
	 * value reads as false rather than null.
	 */
	private boolean is_need_ad; // 是否需要检测广告
	private boolean is_need_save_pic; // 是否需要保存到本地

	public String getIs_game() {
		return is_game;
	}

	public String getIs_need_windows() {
		return is_need_windows;
	}

	public String getMode_img() {
		return mode_img;
	}

	public String getMode_need_version() {
		return mode_need_version;
	}

	public String getMode_status() {
		return mode_status;
	}

	public String getMode_title() {
		return mode_title;
	}

	public String getMode_url() {
		return mode_url;
	}

	public boolean isIs_need_ad() {
		return is_need_ad;
	}

	public boolean isIs_need_save_pic() {
		return is_need_save_pic;
	}

	public void setIs_game(String is_game) {
		this.is_game = is_game;
	}

	public void setIs_need_ad(boolean is_need_ad) {
		this.is_need_ad = is_need_ad;
	}

	public void setIs_need_save_pic(boolean is_need_save_pic) {
		this.is_need_save_pic = is_need_save_pic;
	}

	public void setIs_need_windows(String is_need_windows) {
		this.is_need_windows = is_need_windows;
	}

	public void setMode_img(String mode_img) {
		this.mode_img = mode_img;
	}

	public void setMode_need_version(String mode_need_version) {
		this.mode_need_version = mode_need_version;
	}

	public void setMode_status(String mode_status) {
		this.mode_status = mode_status;
	}

	public void setMode_title(String mode_title) {
		this.mode_title = mode_title;
	}

	public void setMode_url(String mode_url) {
		this.mode_url = mode_url;
	}
}
