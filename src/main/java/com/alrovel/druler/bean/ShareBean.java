/*
 * Shared-item record holding author, status, image URL, type, the cankao and target strings each
 * paired with a double length, a degree and a read count; toString prints every field.
 */
package com.alrovel.druler.bean;

public class ShareBean {

	private String author;
	private String status;
	private String img_url;
	private String cankao;
	/**
	 * Lengths and degree are primitive doubles, so an unset value reads as 0.0 rather than null.
	 */
	private double cankao_length;
	private String target;
	private double target_length;
	/**
	 * read_times is a boxed Integer, unlike the doubles, and stays null until set.
	 */
	private Integer read_times;
	private double degree;
	private String type;

	public String getAuthor() {
		return author;
	}

	public String getCankao() {
		return cankao;
	}

	public double getCankao_length() {
		return cankao_length;
	}

	public double getDegree() {
		return degree;
	}

	public String getImg_url() {
		return img_url;
	}

	public Integer getRead_times() {
		return read_times;
	}

	public String getStatus() {
		return status;
	}

	public String getTarget() {
		return target;
	}

	public double getTarget_length() {
		return target_length;
	}

	public String getType() {
		return type;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setCankao(String cankao) {
		this.cankao = cankao;
	}

	public void setCankao_length(double cankao_length) {
		this.cankao_length = cankao_length;
	}

	public void setDegree(double degree) {
		this.degree = degree;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public void setRead_times(Integer read_times) {
		this.read_times = read_times;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setTarget_length(double target_length) {
		this.target_length = target_length;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Strings are printed in single quotes and numbers bare, e.g. cankao_length=2.5 and
		// target_length=0.0 when the target length was never set.
		return "ShareBean{" +
				"author='" + author + '\'' +
				", status='" + status + '\'' +
				", img_url='" + img_url + '\'' +
				", cankao='" + cankao + '\'' +
				", cankao_length=" + cankao_length +
				", target='" + target + '\'' +
				", target_length=" + target_length +
				", read_times=" + read_times +
				", degree=" + degree +
				", type='" + type + '\'' +
				'}';
	}
}
