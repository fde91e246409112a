/*
 * The request body for growth-class calls. It carries the account, a timestamp and two hashed
 * values derived from it, plus optional subject ids.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 成长课堂请求体：Gson 序列化后 POST 给服务器，未设置的字段不出现在 JSON 中
 */
public class GrowthClassRequest {

	// 登录账号
	private String account;
	// 时间戳
	private long timestamp;
	// MD5(APP_SECRET + timestamp)
	private String app_secret;
	// MD5(access_token + timestamp)
	private String access_token;
	/**
	 * Field names with underscores become the JSON keys as written, since Gson uses field names
	 * unless configured otherwise.
	 */
	private String sid;
	// 科目id
	private String subject_sid;

	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * timestamp is a primitive long, so it is always serialized, as 0 if this is never called. The
	 * hashed values must be computed from the same value passed here.
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setApp_secret(String app_secret) {
		this.app_secret = app_secret;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setSubject_sid(String subject_sid) {
		this.subject_sid = subject_sid;
	}
}
