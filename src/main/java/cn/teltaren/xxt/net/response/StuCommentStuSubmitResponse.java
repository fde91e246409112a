package cn.teltaren.xxt.net.response;

/**
 *	学生评论-提交评论返回值
 */
public class StuCommentStuSubmitResponse extends BaseResponse {
	
}
