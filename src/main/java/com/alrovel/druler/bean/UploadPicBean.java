/*
 * One grid tile: either the add button (isAdd true) or a picture stored at filePath.
 */
package com.alrovel.druler.bean;

/**
 * 上传图片条目
 */
public class UploadPicBean {

	private boolean isAdd; // 是否为“添加”按钮
	private String filePath; // 本地图片路径

	public String getFilePath() {
		return filePath;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean add) {
		isAdd = add;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
