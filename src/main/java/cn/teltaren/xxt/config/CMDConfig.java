/*
 * Lists the integer business IDs that identify each business request, grouped by module. Within a
 * group the leading digits follow the module number in the group comments, such as 10001 under
 * system 100 and 20101 under messages 200. Some values repeat, so code that switches on an ID
 * cannot tell apart constants that share one.
 */
package cn.teltaren.xxt.config;

public interface CMDConfig {

	//系统相关 系统-业务ID=100 开始
	/**
	 * 登陆业务ID
	 */
	public static final int SYS_LOGIN = 10001;
	
	/**
	 * 注销业务ID
	 */
	public static final int SYS_LOGOUT = 10002;
	/**
	 * 忘记密码业务ID
	 */
	public static final int SYS_PASSWORD_FORGET = 10003;

	/**
	 * 重置密码业务ID
	 */
	public static final int SYS_PASSWORD_RESET = 10004;

	/**
	 * 欢迎页及应用信息配置 不能乱动
	 */
	public static final int SYS_TRENDS_PASSWORD = 10005;

	/**
	 * 业务历史ID
	 */
	public static final int SYS_HISTORY = 10006;

	/**
	 * 安全设置提交资料业务Id
	 */
	public static final int SETTING_ACCOUNT_SUBMIT = 10006;

	/**
	 * 修改密码Id
	 */
	public static final int SETTING_ACCOUNT_CHANGE_PASSWORD = 10007;
	//系统相关 系统-业务ID=100 结束

	/** 获取验证码ID */
	public static final int GET_VERTIFY_CODE = 10010;
	/** 修改密码ID */
	public static final int RESET_PASSWORD = 10011;

	/** 反馈业务Id */
	public static final int FEED_BACK = 10022;

	//消息相关 系统-业务ID=200 开始
	/**
	 * 新消息列表
	 */
	public static final int JXHD_NEW_MESSAGE_LIST = 20101;
	
	/**
	 * 发送消息
	 */
	public static final int JXHD_SEND_MESSAGE = 20102;
	
	/**
	 * 获取已收消息点击详情
	 */
	public static final int JXHD_MESSAGE_RECEIVED_INFO = 20103;
	
	/**
	 * 消息补发业务ID
	 */
	public static final int JXHD_RESEND_MESSAGE = 20104;
	
	/**
	 * 收件箱业务ID
	 */
	public static final int JXHD_RECEIVED_MESSAGE = 20105;
	/**
	 * 查询短信模板标题
	 */
	public static final int JXHD_SMS_TEMPALTE_TITLE = 20106;
	/**
	 * Detail counterpart of JXHD_SMS_TEMPALTE_TITLE (20106), numbered right after it.
	 */
	public static final int JXHD_SMS_TEMPALTE_DETAIL = 20107;

	//消息相关 系统-业务ID=200 结束
	
	//家校圈相关 系统-业务ID=400 开始
	/**
	 * 家校圈消息发送
	 */
	public static final int HOMESCHOOL_SEND_MESSAGE = 40101;
	/**
	 * 家校圈消息删除
	 */
	public static final int HOMESCHOOL_DELETE_MESSAGE = 40102;

	/**
	 * 家校圈未读数
	 */
	public static final int JXQ_WEIBO_UNREAD = 40103;
	//家校圈相关 系统-业务ID=400 结束


	//电话相关 系统-业务ID=700 开始
	public static final int CHECK_TEACHER_STATUS = 70001; //请求老师是否忙
	/**
	 * Telephone IDs sit in the 700xx range; only 70003 and 70004 are noted as going through the
	 * Ctd interface, whose URL is ApplicationConfig.DIAL_NUMBER.
	 */
	public static final int CHECK_CALLING_HISTORY = 70002; //查询通话记录
	public static final int MAKING_A_CALL = 70003; //走 Ctd 接口
	public static final int HANG_UP = 70004; //走 Ctd 接口
	//电话相关 系统-业务ID=700 结束
	
	//新消息导航详情
	public static final int NEW_NAVIGATE_MESSAGE = 40001;
	
	//通讯录
	public static final int ADDRESS_GROUP_LIST = 30101;
	/**
	 * Address-book IDs continue the 3010x sequence started by ADDRESS_GROUP_LIST.
	 */
	public static final int ADDRESS_GROUP_CONTACT_LIST = 30102;
	public static final int ADDRESS_CONTACT_DIALOG_HISTORY = 30103;
	public static final int ADDRESS_REPLY=30104;
	public static final int CTD_MEAL_GET = 30105;
	public static final int ADDRESS_ZIP_URL=30106;
	
	//家校成长圈 模块开始 	40400
	public static final int STU_COMMENTS_SUBMIT = 40401; //学生评语点评
	/**
	 * Shares 40401 with STU_COMMENTS_SUBMIT, and ApplicationConfig.URL_SEND_STU_COMMENTS ends in
	 * the same number. SYS_HISTORY and SETTING_ACCOUNT_SUBMIT likewise share 10006.
	 */
	public static final int GROWTH_HELPER_JUMP = 40401; //成长小助手跳转url
	//家校成长圈 模块结束
	
	public static final int NEW_ALBUM = 40201; //新建相册
	public static final int SEND_PHOTOS = 40202; //发送相册
	
	public static final int SETTING_HOMEWORK = 40301; //设置作业权限
	/**
	 * Matches the /40302 suffix of ApplicationConfig.URL_SUBJECT_LIST.
	 */
	public static final int SUBJECT_LIST = 40302; //科目列表
	
	//教学视频模块开始
	public static final int TEACHING_VIDEO_HOME 		   = 60001; //视频首页
	public static final int TEACHING_VIDEO_GRADE 		   = 60002; //年级列表
	public static final int TEACHING_VIDEO_LIST 		   = 60003; //视频列表
	public static final int TEACHING_VIDEO_DETAIL          = 60004; //视频详情
	public static final int TEACHING_VIDEO_SUMBIT_COMMENT  = 60007; //视频评论
	/**
	 * Declaration order differs from numeric order here: 60005 follows 60004 and 60007, and 60006
	 * is not assigned in this interface.
	 */
	public static final int TEACHING_RESEARCH_VIDEO_LIST          = 60005; //教研参赛视频详情
	public static final int TEACHING_VIDEO_COMMENT_LIST				   = 60008; //视频评论列表
	//教学视频模块结束
	
	
}
