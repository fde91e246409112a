package cn.teltaren.xxt.net.response;

/**
 *	添加评论返回
 */
public class HomeSchoolCommentResponse extends BaseResponse {
	
}
