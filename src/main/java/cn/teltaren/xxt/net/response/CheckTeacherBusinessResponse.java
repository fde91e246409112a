/*
 * Response bean extending BaseResponse with a status code and two text fields, leftMinInfo and
 * dealResult, held as plain properties.
 */
package cn.teltaren.xxt.net.response;

public class CheckTeacherBusinessResponse extends BaseResponse {
	
	/**
	 * Boxed Integer, so it is null when never set, and unboxing it unchecked would then throw.
	 */
	private Integer status;
	private String leftMinInfo;
	private String dealResult;
	
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public String getLeftMinInfo() {
		return leftMinInfo;
	}
	public void setLeftMinInfo(String leftMinInfo) {
		this.leftMinInfo = leftMinInfo;
	}
	public String getDealResult() {
		return dealResult;
	}
	public void setDealResult(String dealResult) {
		this.dealResult = dealResult;
	}
	
}
