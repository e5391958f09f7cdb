/*
 * Image path paired with an isSelect flag that starts false and changes only through setSelect.
 */
package com.alrovel.druler.bean;

public class ImageBean {

	private String imagePath;

	private boolean isSelect;

	public String getImagePath() {
		return imagePath;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setSelect(boolean select) {
		isSelect = select;
	}
}
