/*
 * A subject in the growth-class module. type holds bit flags, so test single flags with a bitwise
 * AND rather than comparing the whole value.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 成长课堂科目
 */
public class GCSubject {

	// 科目id
	private String sid;
	// 科目名称
	private String name;
	// 科目图标路径
	private String icon;
	// 科目类型，按位组合，见 SubjectType
	private int type;

	public String getSid() {
		return sid;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public int getType() {
		return type;
	}
}
