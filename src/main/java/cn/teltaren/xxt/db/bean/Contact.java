/*
 * Describes one contact as a serializable bean of getters and setters: id, name, avatars, type,
 * remarks, phone, group, dial request, class name, a customer flag and a sort letter. Name, phone
 * and class name start as empty strings rather than null. ContactSelecter reads isCustomer when it
 * selects all.
 */
package cn.teltaren.xxt.db.bean;

import java.io.Serializable;

/**
 * Does not override equals or hashCode, so the indexOf calls in ContactSelecter find a contact
 * only when it is the very same object.
 */
public class Contact implements Serializable {

    private static final long serialVersionUID = -5433165540017317884L;
    
    // 用户ID
    private Integer linkManId;
    // 用户姓名
    private String linkManName = "";
    // 用户头像地址
    private String orgUserPic;
    // 用头像户缩略图
    private String thumbAvatar;
    // 联系人类型
    private Integer linkManType;
    // 用户备注
    private String remarks;
    // 电话
    private String phone = "";
    // 组id
    private Integer groupId;
    // 用于集团电话拨打的请求
    private String dialReq;
    // 用于显示班级名称的字段
    private String className = "";
    /**
     * Defaults to 0; ContactSelecter.selectedAll adds only contacts whose value here is 1.
     */
    private int isCustomer;
    
    /**
     * Set from outside and only stored here; nothing in this class derives it from the name.
     */
    private String sortLetter;
    
    public Integer getLinkManId() {
        return linkManId;
    }

    public void setLinkManId(Integer linkManId) {
        this.linkManId = linkManId;
    }

    public String getLinkManName() {
        return linkManName;
    }

    public void setLinkManName(String linkManName) {
        this.linkManName = linkManName;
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

    public Integer getLinkManType() {
        return linkManType;
    }

    public void setLinkManType(Integer linkManType) {
        this.linkManType = linkManType;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
    
    /**
     * Unboxes groupId, so calling this before setGroupId has stored a non-null value throws
     * NullPointerException.
     */
    public int getGroupId() {
    	return groupId;
    }
    
    public void setGroupId(Integer groupId) {
    	this.groupId = groupId;
    }

	public String getDialReq() {
		return dialReq;
	}

	public void setDialReq(String dialReq) {
		this.dialReq = dialReq;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getIsCustomer() {
		return isCustomer;
	}

	public void setIsCustomer(int isCustomer) {
		this.isCustomer = isCustomer;
	}

	public String getSortLetter() {
		return sortLetter;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}
	
	
}
