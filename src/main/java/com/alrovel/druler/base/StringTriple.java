package com.alrovel.druler.base;

import java.io.Serializable;

/**
 * Triple类型
 */
public class StringTriple implements Serializable {

	/**
	 * All three fields start as null and are set only through the setters. The class is
	 * Serializable, so renaming or adding fields changes its serialized form.
	 */
	private String first;
	private String second;
	private String third;

	/**
	 * 获取第一个值
	 * 
	 * @return 第一个值
	 */
	public String getFirst() {
		return first;
	}

	/**
	 * @return the third
	 */
	public String getThird() {
		return third;
	}

	/**
	 * 获取第二个值
	 * 
	 * @return 第二个值
	 */
	public String getSecond() {
		return second;
	}

	/**
	 * 设置第一个值
	 * 
	 * @param first
	 *            第一个值
	 */
	public void setFirst(String first) {
		this.first = first;
	}

	/**
	 * @param third
	 *            the third to set
	 */
	public void setThird(String third) {
		this.third = third;
	}

	/**
	 * 设置第二个值
	 * 
	 * @param second
	 *            第二个值
	 */
	public void setSecond(String second) {
		this.second = second;
	}

}
