/*
 * Response envelope for a config request: an int code, a message and a data payload holding an ad
 * control block and an update block. All nested types are non-static inner classes, so code that
 * builds one directly needs an enclosing BaseConfigResponse instance, as in response.new
 * UpdateBean(). Every field starts as null or zero until a setter or deserializer fills it.
 */
package com.alrovel.druler.bean;

public class BaseConfigResponse {

	private int code;
	private ConfigBean data;
	private String msg;

	public int getCode() {
		return code;
	}

	public ConfigBean getData() {
		return data;
	}

	public String getMsg() {
		return msg;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setData(ConfigBean data) {
		this.data = data;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Inside this file, ConfigBean means this inner class, not com.alrovel.druler.bean.ConfigBean,
	 * which has different fields.
	 */
	public class ConfigBean {
		private AdControl control;
		private UpdateBean update;

		public AdControl getControl() {
			return control;
		}

		public UpdateBean getUpdate() {
			return update;
		}

		public void setControl(AdControl control) {
			this.control = control;
		}

		public void setUpdate(UpdateBean update) {
			this.update = update;
		}
	}

	/**
	 * Update details; id and version are boxed Integer and stay null when absent, while
	 * isForceUpdate and updateType are kept as strings rather than booleans or enums.
	 */
	public class UpdateBean {
		private String apkUrl;
		private String appId;
		private String desc;
		private Integer id;
		private String isForceUpdate;
		private String netUrl;
		private String updateType;
		private Integer version;

		public String getApkUrl() {
			return apkUrl;
		}

		public String getAppId() {
			return appId;
		}

		public String getDesc() {
			return desc;
		}

		public Integer getId() {
			return id;
		}

		public String getIsForceUpdate() {
			return isForceUpdate;
		}

		public String getNetUrl() {
			return netUrl;
		}

		public String getUpdateType() {
			return updateType;
		}

		public Integer getVersion() {
			return version;
		}

		public void setApkUrl(String apkUrl) {
			this.apkUrl = apkUrl;
		}

		public void setAppId(String appId) {
			this.appId = appId;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public void setId(Integer id) {
			this.id = id;
		}

		public void setIsForceUpdate(String isForceUpdate) {
			this.isForceUpdate = isForceUpdate;
		}

		public void setNetUrl(String netUrl) {
			this.netUrl = netUrl;
		}

		public void setUpdateType(String updateType) {
			this.updateType = updateType;
		}

		public void setVersion(Integer version) {
			this.version = version;
		}

		@Override
		public String toString() {
			// String fields are wrapped in single quotes while id and version are printed bare, so
			// an unset string shows as 'null' in quotes and an unset version as null.
			return "UpdateBean{" +
					"id=" + id +
					", appId='" + appId + '\'' +
					", version=" + version +
					", desc='" + desc + '\'' +
					", isForceUpdate='" + isForceUpdate + '\'' +
					", updateType='" + updateType + '\'' +
					", apkUrl='" + apkUrl + '\'' +
					", netUrl='" + netUrl + '\'' +
					'}';
		}
	}

	/**
	 * Ad switch settings; id and version are stored as Integer but read and written as int.
	 */
	public class AdControl {
		private String appId;
		private Integer id;
		private String isOpenAd;
		private String phoneOS;
		private Integer version;

		public String getAppId() {
			return appId;
		}

		/**
		 * Unboxes the stored Integer, so calling this before id is set throws
		 * NullPointerException.
		 */
		public int getId() {
			return id;
		}

		public String getIsOpenAd() {
			return isOpenAd;
		}

		public String getPhoneOS() {
			return phoneOS;
		}

		/**
		 * Same unboxing as getId: a null version throws NullPointerException.
		 */
		public int getVersion() {
			return version;
		}

		public void setAppId(String appId) {
			this.appId = appId;
		}

		/**
		 * The int argument is autoboxed into the Integer field, so once this setter runs id can no
		 * longer be null.
		 */
		public void setId(int id) {
			this.id = id;
		}

		public void setIsOpenAd(String isOpenAd) {
			this.isOpenAd = isOpenAd;
		}

		public void setPhoneOS(String phoneOS) {
			this.phoneOS = phoneOS;
		}

		public void setVersion(int version) {
			this.version = version;
		}

		@Override
		public String toString() {
			return "AdControl{" +
					"id=" + id +
					", appId='" + appId + '\'' +
					", version=" + version +
					", phoneOS='" + phoneOS + '\'' +
					", isOpenAd='" + isOpenAd + '\'' +
					'}';
		}
	}
}
