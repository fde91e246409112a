package cn.teltaren.xxt.net.response;

/**
 * 上报消息回执返回
 */
public class ReportMessageReceiptResponse extends BaseResponse {
	
}
