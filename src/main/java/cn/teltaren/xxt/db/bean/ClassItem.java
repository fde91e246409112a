/*
 * Holds one class's id and display name. classId is boxed, so it stays null rather than 0 when no
 * value is set.
 */
package cn.teltaren.xxt.db.bean;

public class ClassItem {

	private Integer classId;
	private String className;

	public Integer getClassId() {
		return classId;
	}

	public void setClassId(Integer classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

}
