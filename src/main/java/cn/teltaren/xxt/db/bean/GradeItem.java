/*
 * Pairs a grade name with an int gradeBank value, both stored and returned unchanged; gradeBank is
 * 0 until set.
 */
package cn.teltaren.xxt.db.bean;

public class GradeItem{
	
	private String gradeName;
	private int gradeBank;
	public int getGradeBank() {
		return gradeBank;
	}
	public void setGradeBank(int gradeBank) {
		this.gradeBank = gradeBank;
	}
	public String getGradeName() {
		return gradeName;
	}
	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}
	
	
}
