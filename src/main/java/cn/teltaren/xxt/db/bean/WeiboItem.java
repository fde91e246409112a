/*
 * A home-school circle post: sender, time, text, image list, and the like and comment counters.
 * weiboId is a long while senderId is an int.
 */
package cn.teltaren.xxt.db.bean;

import java.util.List;

/**
 * 家校圈动态
 */
public class WeiboItem {

	private long weiboId;
	private int senderId;
	private String senderName;
	private String thumbAvatar;
	private String dataTime;
	private String content;
	private int praise;
	private int commentNum;
	private List<ImageItem> images;

	public long getWeiboId() {
		return weiboId;
	}

	public int getSenderId() {
		return senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getThumbAvatar() {
		return thumbAvatar;
	}

	public String getDataTime() {
		return dataTime;
	}

	public String getContent() {
		return content;
	}

	/*
	 * 点赞数
	 */
	public int getPraise() {
		return praise;
	}

	/**
	 * Together with setCommentNum, the only mutator here. The two counters can be changed in place
	 * while all other fields stay as received.
	 */
	public void setPraise(int praise) {
		this.praise = praise;
	}

	/*
	 * 评论数
	 */
	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public List<ImageItem> getImages() {
		return images;
	}

}
