package cn.teltaren.xxt.net.response;

/**
 * 密码找回返回
 */
public class PasswordForgotResponse extends BaseResponse {
	
}
