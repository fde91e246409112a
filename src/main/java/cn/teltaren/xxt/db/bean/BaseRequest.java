/*
 * A single request body shared by all server commands: callers set only the fields their cmd
 * needs, and the object is turned into JSON with Gson. Every scalar field is a boxed type that
 * stays null until its setter runs, and Gson skips null fields by default, so a request carries
 * only the keys that were set. A primitive field would instead always be sent, as 0 for an unset
 * int. Most setters take primitives and autobox, so once set, a field cannot be cleared through
 * them.
 */
package cn.teltaren.xxt.db.bean;

import java.util.ArrayList;
import java.util.List;

import cn.teltaren.xxt.db.bean.MessageInfo.Audio;
import cn.teltaren.xxt.db.bean.MessageInfo.Image;

/**
 * 请求体：各接口共用，Gson 序列化后 POST 给服务器，未设置的字段不出现在 JSON 中
 */
public class BaseRequest {

	/**
	 * Command code; QTGrowthHelperService sets it together with the user and school fields before
	 * posting.
	 */
	private Integer cmd;
	private String account;
	private String psw;
	private String appVersion;
	private String sysVersion;
	private String appId;
	private Integer userId;
	private Integer accountType;
	private String areaAbb;
	private Integer schoolId;
	private String userName;
	private String file;
	private String oldPsw;
	private String newPsw;
	private Integer intUserType;
	private String mobile;
	private Integer validate;
	private String content;
	private Integer parentId;
	private Integer serviceId;
	private String album;
	private Integer albumId;
	private String description;
	private String photos;
	private Integer belongto;
	private Integer page;
	private Integer type;
	private Integer flag;
	private Integer gradeBank;
	private Integer subjectId;
	private Integer classId;
	private String className;
	private String subject;
	private String original;
	private String thumb;
	private Integer videoId;
	private Integer score;
	private Integer rank;
	private Integer source;
	private String comment;
	private String studentIdsStr;
	private String phone;
	/**
	 * A Long rather than an Integer, so setLinkId keeps the full 64-bit value.
	 */
	private Long linkId;
	private String groupId;
	private Integer groupType;
	private Integer linkManId;
	private Integer linkManType;
	private Integer templateId;
	private String msgId;
	private String weiboId;
	private String dateTime;
	private String updateTime;
	/**
	 * An empty list is still sent, as [], because only null fields are left out.
	 */
	private List<String> hasRead;
	private List<String> hasSend;
	/**
	 * Declared as ArrayList, so the matching setters accept only ArrayList instances, not any
	 * List.
	 */
	private ArrayList<Contact> sendeeIdsItem;
	private ArrayList<ContactGroup> groupIdsItem;
	/**
	 * Media attachments use the nested Image and Audio types of MessageInfo. Unlike most fields
	 * they have getters, so code holding a built request can read them back.
	 */
	private ArrayList<Image> images;
	private ArrayList<Audio> audios;

	/**
	 * Autoboxes into the Integer field, so the cmd key is present once this is called, even with
	 * 0.
	 */
	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setSysVersion(String sysVersion) {
		this.sysVersion = sysVersion;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public void setAreaAbb(String areaAbb) {
		this.areaAbb = areaAbb;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public void setOldPsw(String oldPsw) {
		this.oldPsw = oldPsw;
	}

	public void setNewPsw(String newPsw) {
		this.newPsw = newPsw;
	}

	public void setIntUserType(int intUserType) {
		this.intUserType = intUserType;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setValidate(int validate) {
		this.validate = validate;
	}

	/**
	 * content is the only plain field that can be read back from a built request.
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPhotos(String photos) {
		this.photos = photos;
	}

	/**
	 * Takes Integer, unlike most setters here, so passing null leaves belongto out of the JSON
	 * again.
	 */
	public void setBelongto(Integer belongto) {
		this.belongto = belongto;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setGradeBank(int gradeBank) {
		this.gradeBank = gradeBank;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setStudentIdsStr(String studentIdsStr) {
		this.studentIdsStr = studentIdsStr;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Stored in the boxed Long field, so values beyond the Integer range are kept.
	 */
	public void setLinkId(long linkId) {
		this.linkId = linkId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public void setLinkManId(int linkManId) {
		this.linkManId = linkManId;
	}

	public void setLinkManType(int linkManType) {
		this.linkManType = linkManType;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setHasRead(List<String> hasRead) {
		this.hasRead = hasRead;
	}

	public void setHasSend(List<String> hasSend) {
		this.hasSend = hasSend;
	}

	/**
	 * Each contact and contact group is nested as a JSON object inside an array, with its own
	 * non-null fields only.
	 */
	public void setSendeeIdsItem(ArrayList<Contact> sendeeIdsItem) {
		this.sendeeIdsItem = sendeeIdsItem;
	}

	public void setGroupIdsItem(ArrayList<ContactGroup> groupIdsItem) {
		this.groupIdsItem = groupIdsItem;
	}

	public ArrayList<Image> getImages() {
		return images;
	}

	public void setImages(ArrayList<Image> images) {
		this.images = images;
	}

	public ArrayList<Audio> getAudios() {
		return audios;
	}

	public void setAudios(ArrayList<Audio> audios) {
		this.audios = audios;
	}

	/**
	 * Takes Integer, so null is accepted and leaves classId out of the serialized body.
	 */
	public void setClassId(Integer classId) {
		this.classId = classId;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setWeiboId(String weiboId) {
		this.weiboId = weiboId;
	}
}
