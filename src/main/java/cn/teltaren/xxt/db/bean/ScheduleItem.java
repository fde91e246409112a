/*
 * One period in a class timetable: its sort position, period label, course, and the teacher's name
 * and picture. Every field except course has a setter; course can only be read here. sort is a
 * plain int that reads 0 when never set.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 课表一节课
 */
public class ScheduleItem {

	private int sort;
	private String period;
	private String course;
	private String teacherName;
	private String teacherPic;

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getCourse() {
		return course;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getTeacherPic() {
		return teacherPic;
	}

	public void setTeacherPic(String teacherPic) {
		this.teacherPic = teacherPic;
	}

}
