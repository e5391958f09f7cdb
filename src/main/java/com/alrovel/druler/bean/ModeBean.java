/*
 * Serializable description of a mode entry: display name, description, activity name, an int icon,
 * the network data fetched for it and plugin settings. Because the object holds a ModeNetBean,
 * that class must also be Serializable for a ModeBean to serialize.
 */
package com.alrovel.druler.bean;

import java.io.Serializable;

/**
 * 模式对象
 */
public class ModeBean implements Serializable {

	private String name; // 模式名称
	private String desc; // 描述
	private String activity; // 启动的activity
	/**
	 * img is an int, so it is 0 when no icon has been set.
	 */
	private int img; // 图标
	/**
	 * modeNetBean stays null until network data is attached, so readers must check it before use.
	 */
	private ModeNetBean modeNetBean; // 网络拉取到的数据
	private boolean isPlugin;// 是否插件
	private boolean isNew;// 是否最新
	private String pluginName;// 插件名称
	private String pluginLuanchActivity;// 插件启动Activity

	public String getActivity() {
		return activity;
	}

	public String getDesc() {
		return desc;
	}

	public int getImg() {
		return img;
	}

	public ModeNetBean getModeNetBean() {
		return modeNetBean;
	}

	public String getName() {
		return name;
	}

	public String getPluginLuanchActivity() {
		return pluginLuanchActivity;
	}

	public String getPluginName() {
		return pluginName;
	}

	public boolean isNew() {
		return isNew;
	}

	public boolean isPlugin() {
		return isPlugin;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setImg(int img) {
		this.img = img;
	}

	public void setModeNetBean(ModeNetBean modeNetBean) {
		this.modeNetBean = modeNetBean;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNew(boolean aNew) {
		isNew = aNew;
	}

	public void setPlugin(boolean plugin) {
		isPlugin = plugin;
	}

	public void setPluginLuanchActivity(String pluginLuanchActivity) {
		this.pluginLuanchActivity = pluginLuanchActivity;
	}

	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}
}
