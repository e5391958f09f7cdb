/*
 * Example record holding a mark, a title and an image URL as plain strings, each null until set,
 * with no logic beyond getters and setters.
 */
package com.alrovel.druler.bean;

/**
 * d 样例的bean
 */

public class DEgBean {

	private String d_mark;
	private String d_title;
	private String img_url;

	public String getD_mark() {
		return d_mark;
	}

	public String getD_title() {
		return d_title;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setD_mark(String d_mark) {
		this.d_mark = d_mark;
	}

	public void setD_title(String d_title) {
		this.d_title = d_title;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
}
