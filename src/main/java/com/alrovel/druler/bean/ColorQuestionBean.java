/*
 * Holds two strings, an end value and an image URL, with plain getters and setters and no other
 * logic.
 */
package com.alrovel.druler.bean;

public class ColorQuestionBean {

	private String end;
	private String img_url;

	public String getEnd() {
		return end;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
}
