/*
 * Describes one message for display. It holds sender id, type and name, avatars, text, time,
 * attached images and audio clips, a sent flag, an unread count, a mode and a nested MessageCount
 * of delivery figures. Image and Audio are small nested holders, one per attachment. The accessors
 * store or return their fields as they are, and the lists are not copied.
 */
package cn.teltaren.xxt.db.bean;

import java.util.List;

public class MessageInfo {
    private String msgId;
    private Integer linkManId;
    private Integer linkManType;
    private Integer isGroupSend;
    private String orgUserPic;
    private String thumbAvatar;
    private String content;
    private String dateTime;
    private List<Image> images;
    private List<Audio> audios;
    /**
     * Boolean wrapper, so getIsSended returns null until set, and unboxing it in a condition then
     * throws NullPointerException.
     */
    private Boolean isSended;

    // 联系人名称
    private String linkManName;

    /**
     * Starts as an empty MessageCount, so getMessageCount is non-null unless setMessageCount is
     * given null.
     */
    private MessageCount messageCount = new MessageCount();

    // 未读数
    private Integer unreadCount;

    // 消息模式
    private Integer msgMode;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public Integer getLinkManId() {
        return linkManId;
    }

    public void setLinkManId(Integer linkManId) {
        this.linkManId = linkManId;
    }

    /**
     * The accessor pair is spelled linkMandType but reads and writes linkManType.
     */
    public Integer getLinkMandType() {
        return linkManType;
    }

    public void setLinkMandType(Integer linkManType) {
        this.linkManType = linkManType;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public MessageCount getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(MessageCount messageCount) {
        this.messageCount = messageCount;
    }

    public Integer getMsgMode() {
        return msgMode;
    }

    public void setMsgMode(Integer msgMode) {
        this.msgMode = msgMode;
    }
    
	public Integer getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(Integer unreadCount) {
		this.unreadCount = unreadCount;
	}
	
	public String getLinkManName() {
		return linkManName;
	}

	public void setLinkManName(String linkManName) {
		this.linkManName = linkManName;
	}

	public Integer getIsGroupSend() {
		return isGroupSend;
	}

	public void setIsGroupSend(Integer isGroupSend) {
		this.isGroupSend = isGroupSend;
	}

	/**
	 * Returns the list passed to setImages itself, so changes made through it show in this object;
	 * it is null until set.
	 */
	public List<Image> getImages() {
		return images;
	}

	public void setImages(List<Image> image) {
		this.images = image;
	}

	public List<Audio> getAudios() {
		return audios;
	}

	public void setAudios(List<Audio> audios) {
		this.audios = audios;
	}

	public Boolean getIsSended() {
		return isSended;
	}

	public void setIsSended(Boolean isSended) {
		this.isSended = isSended;
	}

	/**
	 * Holds the original and thumbnail address of one attached image.
	 */
	public static class Image {
		public String getOriginal() {
			return original;
		}
		public void setOriginal(String original) {
			this.original = original;
		}
		public String getThumb() {
			return thumb;
		}
		public void setThumb(String thumb) {
			this.thumb = thumb;
		}
		private String original;
		private String thumb;
	}
    
    /**
     * Holds the length in seconds and the url of one attached audio clip.
     */
    public static class Audio {
    	public Integer getSeconds() {
			return seconds;
		}
		public void setSeconds(Integer seconds) {
			this.seconds = seconds;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		private Integer seconds;
    	private String url;
	}
}
