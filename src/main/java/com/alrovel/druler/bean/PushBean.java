/*
 * Push message payload with debug flag, title, subtitle, content type, content parameter and
 * sender id, all kept as strings and null until set.
 */
package com.alrovel.druler.bean;

public class PushBean {
	/**
	 * isDebug is a string, not a boolean, so callers compare its text rather than test it
	 * directly.
	 */
	private String isDebug;// 是否是Debug
	private String title; // 标题
	private String subTitle; // 副标题
	private String type; // 推送内容类型
	private String param; // 内容
	private String fromInstallationId; // 来自谁

	public String getFromInstallationId() {
		return fromInstallationId;
	}

	public String getIsDebug() {
		return isDebug;
	}

	public String getParam() {
		return param;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public void setFromInstallationId(String fromInstallationId) {
		this.fromInstallationId = fromInstallationId;
	}

	public void setIsDebug(String isDebug) {
		this.isDebug = isDebug;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Every field is printed in single quotes, so an unset value appears as 'null'.
		return "PushBean{" +
				"isDebug='" + isDebug + '\'' +
				", title='" + title + '\'' +
				", subTitle='" + subTitle + '\'' +
				", type='" + type + '\'' +
				", param='" + param + '\'' +
				", fromInstallationId='" + fromInstallationId + '\'' +
				'}';
	}
}
