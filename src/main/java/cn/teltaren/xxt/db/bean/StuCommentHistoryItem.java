/*
 * A read-only past evaluation with content, two time fields and rankIco. All four are strings, so
 * rankIco must be parsed before any numeric use.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 学生点评-历史点评一项，rankIco 为等级 "1".."5"
 */
public class StuCommentHistoryItem {

	private String content;
	private String dateTime;
	private String time;
	private String rankIco;

	public String getContent() {
		return content;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getTime() {
		return time;
	}

	public String getRankIco() {
		return rankIco;
	}

}
