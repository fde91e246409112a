package cn.teltaren.xxt.net.response;

/**
 * 返回班级通知
 */
public class OlworkMsgResponse extends BaseResponse {

}
