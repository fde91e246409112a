/*
 * Integer status codes for request results, login outcome and message state. Groups reuse values:
 * 1 means request success, login success and client message. The request failure codes 101, 102,
 * 201, 202 and 999 are not contiguous, so compare against the named constants, not ranges.
 */
package cn.teltaren.xxt.config;

public interface StateConfig {

	/**
	 * 请求成功标识
	 */
	public static final int RESPONSE_STATE_SUCCESS = 1;

	/**
	 * 请求失败标方标识:出现异常
	 */
	public static final int RESPONSE_STATE_EXCEPTION = 102;

	/**
	 * 请求失败标方标识:请求未知命令
	 */
	public static final int RESPONSE_STATE_UNKNOW_CMD = 201;

	/**
	 * 请求失败标方标识:请求内容错误
	 */
	public static final int RESPONSE_STATE_REQUEST_CONTENT_ERROR = 202;

	/**
	 * 请求失败标方标识:未知错误
	 */
	public static final int RESPONSE_STATE_UNKNOW_ERROR = 999;
	
	/**
	 * 新的登录请求，例如换了IP登录等
	 */
	public static final int RESPONSE_STATE_ASK_LOGIN = 101;

	//登录状态
	/**
	 * 登录成功
	 */
	public static final int LOGIN_STATE_SUCCESS = 1;
	
	/**
	 * 登录失败失败
	 */
	public static final int LOGIN_STATE_FAILD = 0;
	
	/**
	 * 消息状态：client------客户端消息
	 */
	public static final int MESSAGE_STATE_CLIENT = 1;

	/**
	 * 消息状态：sms------短信消息
	 */
	public static final int MESSAGE_STATE_SMS = 2;



}
