/*
 * One recognition hit: a name and its confidence score. The score stays text, so callers must
 * parse it before comparing.
 */
package com.alrovel.druler.bean;

/**
 * 图片识别结果（名称、置信度）
 */
public class DistinguishBean {

	private String name; // 识别名称
	private String score; // 置信度，JSON 中的数字按字符串保存

	public String getName() {
		return name;
	}

	public String getScore() {
		return score;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
