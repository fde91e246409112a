/*
 * A read-only comment under a home-school circle post: the commenter's name, avatar thumbnail
 * path, time and text. QTHomeSchoolCircleCommentResponse carries a list of these.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 家校圈动态的评论
 */
public class CommentItem {

	private String senderName;
	private String thumbAvatar;
	private String dataTime;
	private String comment;

	public String getSenderName() {
		return senderName;
	}

	public String getThumbAvatar() {
		return thumbAvatar;
	}

	public String getDataTime() {
		return dataTime;
	}

	public String getComment() {
		return comment;
	}

}
