/*
 * Top-level config record with a config string, a boxed version number that stays null when unset
 * and a boolean switch that defaults to false; its fields differ from the inner ConfigBean in
 * BaseConfigResponse.
 */
package com.alrovel.druler.bean;

public class ConfigBean {

	private String d_config;
	private Integer d_config_version;
	private boolean d_switch;

	public String getD_config() {
		return d_config;
	}

	public Integer getD_config_version() {
		return d_config_version;
	}

	public boolean isD_switch() {
		return d_switch;
	}

	public void setD_config(String d_config) {
		this.d_config = d_config;
	}

	public void setD_config_version(Integer d_config_version) {
		this.d_config_version = d_config_version;
	}

	public void setD_switch(boolean d_switch) {
		this.d_switch = d_switch;
	}
}
