/*
 * Plain holder for a reference object: its name, a description and its real length in centimetres.
 * The setters do no checking, so a length of zero or below is stored unchanged.
 */
package com.alrovel.druler.bean;

/**
 * 尺子修复参照物
 */
public class FixWayBean {

	private String name; // 参照物名称
	private String supply; // 说明
	/**
	 * Real length in cm. A double, because every receiver reads the "length" extra with
	 * getDoubleExtra.
	 */
	private double length;

	public double getLength() {
		return length;
	}

	public String getName() {
		return name;
	}

	public String getSupply() {
		return supply;
	}

	public void setLength(double length) {
		this.length = length;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSupply(String supply) {
		this.supply = supply;
	}
}
