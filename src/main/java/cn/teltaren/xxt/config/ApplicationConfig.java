/*
 * Gathers client-wide constants: network timeout and pool size, server endpoint URLs, client
 * version, local database name and versions, message refresh intervals, and a separate set of
 * course URLs. Most endpoints are built by joining paths onto URL_ROOT when the interface is
 * initialized, so changing that one root moves them together. The course URLs at the end use their
 * own fixed host. Some endpoints end in a business ID from CMDConfig, which ties the two files
 * together.
 */
package cn.teltaren.xxt.config;

/**
 * 应用配置参数 类名称：ApplicationConfig
 */
public interface ApplicationConfig {
    // 网络相关参数
    /**
     * HTTP请求超时时间(单位:毫秒)
     */
    int CONNECTION_TIMEOUT = 20 * 1000;

    /**
     * 线程池中的线程数量
     */
    int THERAD_POOL_COUNT = 5;

    /**
     * 接口路径 开始
     */
    String URL_ROOT = "http://203.0.113.10:12121/";// 正式根服务器
    /**
     * Base for the combined system endpoints. URL_SETTING_ACCOUNT_SUBMIT and
     * URL_SETTING_ACCOUNT_CHANGE_PASSWORD append /10006 and /10007, the same values as
     * CMDConfig.SETTING_ACCOUNT_SUBMIT and SETTING_ACCOUNT_CHANGE_PASSWORD.
     */
    String URL_SYS = URL_ROOT + "mobile2/pull/combine/sys"; //系列整合接口
    String URL_ADDRESS = URL_ROOT + "mobile2/pull/combine/address";
    /**
     * Resolves to the same string as URL_GET_HOT_ACTIVITIES and URL_HOME_SCHOOL, so the three
     * constants address one endpoint.
     */
    String URL_GROWTH_HELPER_JUMP = URL_ROOT + "mobile2/pull/combine/html5"; //成长小助手页面跳转url
    String URL_MSG_HISTORY_LIST = URL_ROOT + "mobile2/pull/webapp/messagehis/list";// 历史消息记录列表接口
    String URL_PUBLIC_RANGE = URL_ROOT + "mobile2/pull/webapp/base/tea/active_type";
    String URL_OLWORK_MSG = URL_ROOT + "mobile2/pull/webapp/servicemsg/new";
    String URL_UPLOAD_IMAGE_MSG = URL_ROOT + "mobile2/pull/upload/msgpic/"; //消息图片上传路径
    String URL_UPLOAD_IMAGE_HOMEWORK = URL_ROOT + "mobile2/pull/upload/homeworkpic/"; //作业图片上传路径
    /**
     * Same path as URL_UPLOAD_IMAGE_WEIBO, so album and weibo pictures upload to one location.
     */
    String URL_UPLOAD_IMAGE_ALBUM = URL_ROOT + "mobile2/pull/upload/weibopic/"; //相册图片上传路径
    String URL_UPLOAD_AUDIO = URL_ROOT + "mobile2/pull/upload/audio/"; //音频上传路径
    String URL_UPLOAD_IMAGE_USER = URL_ROOT + "mobile2/pull/upload/userpic/"; //头像上传
    String URL_UPLOAD_IMAGE_WEIBO = URL_ROOT + "mobile2/pull/upload/weibopic/"; //微博图片上传
    String URL_HOMESCHOOL_WEIBO = URL_ROOT + "mobile2/pull/webapp/jxq/weibo"; //家校圈微博接口
    String URL_HOMESCHOOL_WEIBO_GOOD = URL_ROOT + "mobile2/pull/webapp/jxq/praise"; //家校圈微博已点赞接口
    String URL_HOMESCHOOL_GETCOMMENT = URL_ROOT + "mobile2/pull/webapp/jxq/comment"; //获取评论接口
    String URL_HOMESCHOOL_COMMENT = URL_ROOT + "mobile2/pull/webapp/jxq/sendComment"; //评论接口
    String URL_SCHEDULE_LIST = URL_ROOT + "mobile2/pull/webapp/classcourse/list"; //课程表接口
    /**
     * The suffix 40302 equals CMDConfig.SUBJECT_LIST; URL_SEND_STU_COMMENTS below likewise ends
     * with CMDConfig's 40401.
     */
    String URL_SUBJECT_LIST = URL_ROOT + "mobile2/pull/combine/html5/40302"; //科目接口
    /**
     * In an interface every field is implicitly public static final, so these explicit modifiers
     * change nothing compared with the lines above.
     */
    public static final String URL_CLASS_LIST = URL_ROOT + "mobile2/pull/webapp/base/tea/class_list";// 获取拥有年级高权限的班级列表信息
    public static final String URL_ALBUM_LIST = URL_ROOT + "mobile2/pull/webapp/photoAlbum/list"; //班级相册接口
    public static final String URL_SEND_NOTICE = URL_ROOT + "mobile2/pull/webapp/notice/add";// 发通知新增接口
    public static final String URL_STU_COMMENTS_HISTORY = URL_ROOT + "mobile2/pull/webapp/stucomment/single_list"; //点评历史
    public static final String URL_STU_COMMENTS_STU_LIST = URL_ROOT + "mobile2/pull/webapp/stucomment/stu_list"; //点评学生列表
    public static final String URL_STU_COMMENTS_COMMENT_LIST = URL_ROOT + "mobile2/pull/webapp/stucomment/comment_list"; //点评评语列表
    public static final String URL_SEND_STU_COMMENTS = URL_ROOT + "mobile2/pull/combine/html5/40401"; //发表点评
    public static final String URL_GET_HOT_ACTIVITIES = URL_ROOT + "mobile2/pull/combine/html5"; //热门活动
    public static final String URL_HOME_SCHOOL = URL_ROOT + "mobile2/pull/combine/html5"; //家校圈

    public static final String URL_JXSP = URL_ROOT + "mobile2/pull/combine/jxsp"; //教学视频
    public static final String URL_JXHD = URL_ROOT + "mobile2/pull/combine/jxhd"; //教学互动
    public static final String URL_SETTING_ACCOUNT_SUBMIT = URL_SYS + "/10006"; //安全设置 提交
    public static final String URL_SETTING_ACCOUNT_CHANGE_PASSWORD = URL_SYS + "/10007"; //安全设置修改密码
    /**
     * Same string as URL_UPLOAD_IMAGE_USER.
     */
    public static final String URL_SETTING_ACCOUNT_UPLOAD_USERPIC_SERVER_PATH = URL_ROOT + "mobile2/pull/upload/userpic/";
    /**
     * 接口路径 结束
     */

    /**
     * 客户端版本号
     */
    public static final String VERSION = "2_0_0";

    /**
     * VERSION is part of the path, so changing VERSION changes this URL too; 2_0_0 yields a path
     * ending in f/version/2_0_0.
     */
    public static final String URL_HISTORY = URL_ROOT + "mobile2/pull/f/version/" + VERSION;// 业务历史前缀

    /**
     * 消息分页条数
     */
    public static final int MESSAGE_PAGE_NUMBER = 15;

    //本地数据库参数 开始
    /**
     * 应用数据库名字
     */
    public static final String DATABSE_NAME = "XiaoXunTong.db";

    /**
     * 应用数据库版本号
     */
    public static final int DATABSE_VERSION = 1;

    /**
     * 应用数据库老版本号
     */
    public static final int DATABSE_VERSION_OLD = 1;
    //本地数据库参数 结束

    // 消息自动刷新参数 开始

    /**
     * 刷新消息时间, 应用在前台时(单位：毫秒)
     */
    public static final long REFRESH_MESSAGE_TIME_FRONT = 1000 * 40;

    /**
     * 刷新消息时间, 应用在后台时(单位：毫秒)
     */
    public static final long REFRESH_MESSAGE_TIME_BACKGROUP = 1000 * 20;

    //消息自动刷新参数 结束

    public static final String APP_ID = "YOUR_APP_ID";
    /**
     * Built from URL_ROOT with the path combine/ctd, the Ctd interface that CMDConfig's
     * MAKING_A_CALL and HANG_UP note they go through.
     */
    public static final String DIAL_NUMBER = ApplicationConfig.URL_ROOT + "mobile2/pull/combine/ctd";

    //应用数据库表单名字
    public static enum DATABSE_TABLE {MESSAGE_INFO, CONTACT, CONTACT_GROUP}

    /**
     * These course URLs use their own fixed host rather than URL_ROOT, so changing URL_ROOT does
     * not move them.
     */
    public static final String USER_LOGIN = "http://m.course-portal.example/m/user/login.json";// 用户登录接口
    public static final String GROWTH_URL = "http://m.course-portal.example/m/";

    //课程接口
    public static final String LESSON_ITEMS = "http://m.course-portal.example/m/lesson/items.json";// 课节接口
    public static final String LESSON_DETAIL_WITH_RIGHT = "http://m.course-portal.example/m/lesson/detail_with_right.json";// 课程详情接口
    public static final String LIVEVIDEO_ITEMS = "http://m.course-portal.example/m/livevideo/items.json";// 直播列表接口
    public static final String LIVEVIDEO_DETAIL = "http://m.course-portal.example/m/livevideo/detail.json";// 直播详情接口
    public static final String SUBJECT_ITEMS = "http://m.course-portal.example/m/subject/items.json";
}
