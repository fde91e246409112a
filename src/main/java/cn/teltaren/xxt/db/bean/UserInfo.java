/*
 * Keeps one user's details as a serializable, cloneable bean: ids, name, account, student
 * sequence, avatars, school, area, account type, new message count, a ctd switch and an extend
 * page address.
 */
package cn.teltaren.xxt.db.bean;

import java.io.Serializable;

public class UserInfo implements Serializable, Cloneable {

    private static final long serialVersionUID = 8169683055665016036L;

    // 用户ID
    private Integer userId;
    // 用户姓名
    private String userName;
    // 账号
    private String account;
    private String stuSequence;
    // 用户头像地址
    private String orgUserPic;
    // 用头像户缩略图
    private String thumbAvatar;
    // 学校名称
    private String schoolName;
    // 学校id
    private Integer schoolId;
    private String areaAbb;
    // 账号类型
    private Integer accountType;
    private Integer newMsgNum;

    /**
     * Returns 0 unless set, because ctdEnable is declared further down with 0 as its starting
     * value.
     */
    public Integer getCtdEnable() {
        return ctdEnable;
    }

    public void setCtdEnable(Integer ctdEnable) {
        this.ctdEnable = ctdEnable;
    }

    // 此参数用于集团电话功能模块
    private Integer ctdEnable = 0;

    private String extendPageURL;

    /**
     * Object.clone copies the fields one by one. Every field here is an Integer or String, which
     * cannot change, so the copy can be altered through setters without touching the original.
     */
    @Override
    public UserInfo clone() throws CloneNotSupportedException {
        return (UserInfo) super.clone();
    }

    /**
     * Unboxes userId, so setUserId must have stored a non-null value first; getSchoolId and
     * getAccountType work the same way.
     */
    public int getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOrgUserPic() {
        return orgUserPic;
    }

    public void setOrgUserPic(String orgUserPic) {
        this.orgUserPic = orgUserPic;
    }

    public String getThumbAvatar() {
        return thumbAvatar;
    }

    public void setThumbAvatar(String thumbAvatar) {
        this.thumbAvatar = thumbAvatar;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(Integer schoolId) {
        this.schoolId = schoolId;
    }

    public String getAreaAbb() {
        return areaAbb;
    }

    public void setAreaAbb(String areaAbb) {
        this.areaAbb = areaAbb;
    }


    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(Integer accountType) {
        this.accountType = accountType;
    }

	/**
	 * Returns the wrapper itself, so the count can be null until set.
	 */
	public Integer getNewMsgNum() {
		return newMsgNum;
	}

	public void setNewMsgNum(Integer newMsgNum) {
		this.newMsgNum = newMsgNum;
	}

	public String getExtendPageURL() {
		return extendPageURL;
	}

	public void setExtendPageURL(String extendPageURL) {
		this.extendPageURL = extendPageURL;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getStuSequence() {
		return stuSequence;
	}

	public void setStuSequence(String stuSequence) {
		this.stuSequence = stuSequence;
	}
}
