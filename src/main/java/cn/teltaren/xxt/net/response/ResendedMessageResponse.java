package cn.teltaren.xxt.net.response;

/**
 *	重新推送消息返回
 */
public class ResendedMessageResponse extends BaseResponse {
	
}
