/*
 * Update notice with download URL, explanation text, boxed network version number and a
 * force-update flag kept as a string.
 */
package com.alrovel.druler.bean;

public class UpdateInfoBean {
	private String update_url;
	private String update_explain;
	/**
	 * net_version is an Integer, so it is null when absent and must be checked before being
	 * unboxed for comparison.
	 */
	private Integer net_version;
	private String is_force_update;

	public String getIs_force_update() {
		return is_force_update;
	}

	public Integer getNet_version() {
		return net_version;
	}

	public String getUpdate_explain() {
		return update_explain;
	}

	public String getUpdate_url() {
		return update_url;
	}

	public void setIs_force_update(String is_force_update) {
		this.is_force_update = is_force_update;
	}

	public void setNet_version(Integer net_version) {
		this.net_version = net_version;
	}

	public void setUpdate_explain(String update_explain) {
		this.update_explain = update_explain;
	}

	public void setUpdate_url(String update_url) {
		this.update_url = update_url;
	}

	@Override
	public String toString() {
		// net_version is printed bare while the strings are quoted.
		return "UpdateInfoBean{" +
				"update_url='" + update_url + '\'' +
				", update_explain='" + update_explain + '\'' +
				", net_version=" + net_version +
				", is_force_update='" + is_force_update + '\'' +
				'}';
	}
}
