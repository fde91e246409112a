/*
 * Carries an access token, sid, stu_sequence and sfamily_id as plain fields, with accessors whose
 * names keep the underscores of the field names.
 */
package cn.teltaren.xxt.db.bean;

public class GrowthClassUser {
	private String access_token;
	/**
	 * Primitive, so it reads 0 until set.
	 */
	private int sfamily_id;
	public int getSfamily_id() {
		return sfamily_id;
	}
	public void setSfamily_id(int sfamily_id) {
		this.sfamily_id = sfamily_id;
	}
	private String sid;
	private String stu_sequence;
	public String getAccess_token() {
		return access_token;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getStu_sequence() {
		return stu_sequence;
	}
	public void setStu_sequence(String stu_sequence) {
		this.stu_sequence = stu_sequence;
	}
	
	
	
}
