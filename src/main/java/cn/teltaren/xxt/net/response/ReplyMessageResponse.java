package cn.teltaren.xxt.net.response;

/**
 * 回复消息返回
 */
public class ReplyMessageResponse extends BaseResponse {

}
