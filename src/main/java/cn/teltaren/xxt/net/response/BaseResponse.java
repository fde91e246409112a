/*
 * The common status part of server replies, which every response type here extends.
 */
package cn.teltaren.xxt.net.response;

/**
 * 服务器返回的公共部分：resultState 为 1 表示成功，resultMsg 为提示信息
 */
public class BaseResponse {

	/**
	 * Boxed, so it may be null; compare with equals, or check for null before unboxing.
	 */
	private Integer resultState;
	private String resultMsg;
	/**
	 * 服务器处理时间 yyyy-MM-dd HH:mm:ss
	 */
	private String operationTime;

	public Integer getResultState() {
		return resultState;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public String getOperationTime() {
		return operationTime;
	}
}
