/*
 * App entry with a name, an icon URL and a boxed read count that is null until set.
 */
package com.alrovel.druler.bean;

public class DMyAppBean {

	// 我的d app的name
	private String d_app_name;
	// 我的d app的图标的url
	private String d_url;
	// 我的d app的阅读次数
	private Integer d_readtimes;

	public String getD_app_name() {
		return d_app_name;
	}

	public Integer getD_readtimes() {
		return d_readtimes;
	}

	public String getD_url() {
		return d_url;
	}

	public void setD_app_name(String d_app_name) {
		this.d_app_name = d_app_name;
	}

	public void setD_readtimes(Integer d_readtimes) {
		this.d_readtimes = d_readtimes;
	}

	public void setD_url(String d_url) {
		this.d_url = d_url;
	}

	@Override
	public String toString() {
		// d_readtimes is an Integer but is printed inside quotes like the string fields, so a
		// count of 5 shows as d_readtimes='5'.
		return "DMyAppBean{" +
				"d_app_name='" + d_app_name + '\'' +
				", d_url='" + d_url + '\'' +
				", d_readtimes='" + d_readtimes + '\'' +
				'}';
	}
}
