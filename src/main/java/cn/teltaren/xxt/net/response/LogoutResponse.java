package cn.teltaren.xxt.net.response;

/**
 *	登出返回
 */
public class LogoutResponse extends BaseResponse {
	
}
