/*
 * Integer type codes for message content, sending mode, event kind, client-versus-SMS delivery,
 * contact group and account type. Values overlap across groups: 1 is text type, group mode, client
 * message, teacher contact group and teacher account. A number therefore has meaning only together
 * with the field it came from.
 */
package cn.teltaren.xxt.config;

public interface TypeConfig {


	/**
	 * At -1 it lies below every code here, including 0 for MESSAGE_MODE_UNGROUP, so it matches
	 * none of them.
	 */
	public static final int UNKNOWN = -1;
	/**
	 * 消息类型：text------普通文本类型消息
	 */
	public static final int MESSAGE_TYPE_TEXT = 1;
	/**
	 * 消息类型：image------图片消息
	 */
	public static final int MESSAGE_TYPE_IMAGE = 2;

	/**
	 * 消息类型：sound------语音消息
	 */
	public static final int MESSAGE_TYPE_SOUND = 3;

	//消息模式
	/**
	 * 消息模式：ungroup------单条消息
	 */
	public static final int MESSAGE_MODE_UNGROUP = 0;

	/**
	 * 消息模式：group------组发消息
	 */
	public static final int MESSAGE_MODE_GROUP = 1;

	/**
	 * 消息模式：personal------群发消息
	 */
	public static final int MESSAGE_MODE_PERSONAL = 2;

	//消息事件类型

	/**
	 * 消息事件类型：班级通知
	 */
	public static final int MESSAGE_EVENT_TYPE_CLASS_NOTICE = 11;

	/**
	 * 消息事件类型：学校通知
	 */
	public static final int MESSAGE_EVENT_TYPE_SCHOOL_NOTICE = 4;

	/**
	 * 消息事件类型：评语
	 */
	public static final int MESSAGE_EVENT_TYPE_COMMENT = 5;

	/**
	 * 消息事件类型：布置作业
	 */
	public static final int MESSAGE_EVENT_TYPE_ASSIGN_HOMEWORK = 6;

	// 消息类型 客户端消息和短信 开始

	/**
	 * 消息类型:客户端消息
	 */
	public static final int MESSAGE_TYPE_CLIENT = 1;

	/**
	 * 消息类型:短信消息
	 */
	public static final int MESSAGE_TYPE_SMS = 2;

	// 消息类型 客户端消息和短信 结束

	//联系人
	/**
	 * 联系人分组类型：教师
	 */
	public static final int CONTACT_GROUP_TYPE_TEACHER = 1;

	/**
	 * 联系人分组类型：家长
	 */
	public static final int CONTACT_GROUP_TYPE_PARENTS = 2;

	//帐号类型
	/**
	 * 帐号类型：老师
	 */
	public static final int ACCOUNT_TYPE_TEACHER = 1;
	
    /**
	 * 帐号类型：家长
	 */
	public static final int ACCOUNT_TYPE_PARENTS = 2;
	
}
