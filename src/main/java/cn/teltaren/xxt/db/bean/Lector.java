/*
 * A read-only lecturer profile with name, avatar path and intro; LiveVideoDetail refers to one.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 讲师
 */
public class Lector {

	// 讲师姓名
	private String name;
	// 头像路径
	private String avatar;
	// 讲师简介
	private String intro;

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getIntro() {
		return intro;
	}
}
