/*
 * Pairs a subject id with its name. subjectId is a primitive and reads 0 when never set.
 */
package cn.teltaren.xxt.db.bean;

public class SubjectItem {

	private int subjectId;
	private String subjectName;

	public int getSubjectId() {
		return subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}
}
