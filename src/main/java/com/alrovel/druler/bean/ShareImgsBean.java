/*
 * Wrapper that holds one ShareBean, null until setShareBean is called.
 */
package com.alrovel.druler.bean;

public class ShareImgsBean {

	private ShareBean shareBean;

	public ShareBean getShareBean() {
		return shareBean;
	}

	public void setShareBean(ShareBean shareBean) {
		this.shareBean = shareBean;
	}
}
