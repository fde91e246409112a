/*
 * A read-only rating of a teaching video: the score, the rater's kind and name, when it was made,
 * and its text. It has only getters.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 教学视频的评价
 */
public class Comment {

	// 评分 0-5
	private int score;
	// 评价人类型: 2 家长, 其他 教师
	private int userType;
	// 评价人姓名
	private String userName;
	// 评价时间 yyyy-MM-dd HH:mm
	private String commentTime;
	// 评价内容
	private String content;

	public int getScore() {
		return score;
	}

	public int getUserType() {
		return userType;
	}

	public String getUserName() {
		return userName;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public String getContent() {
		return content;
	}
}
