/*
 * Holds one call history entry: start time, callee name and phone, caller type, state, minutes
 * used, and link id and type. Each value is stored and returned as set.
 */
package cn.teltaren.xxt.db.bean;

public class HistroyContactItem {

    /**
     * starttime, calleephone and state start empty and callee starts with a default name, so fresh
     * items show text rather than null.
     */
    private String starttime = "";
    private String callee = "未知联系人";
    private String calleephone = "";
    /**
     * Wrapper types, so callertype, useminute, linkId and linkType are null until set.
     */
    private Integer callertype;
    private String state = "";
    private  Integer useminute;

    private  Long linkId;
    private  Long linkType;

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getCallee() {
        return callee;
    }

    public void setCallee(String callee) {
        this.callee = callee;
    }

    public String getCalleephone() {
        return calleephone;
    }

    public void setCalleephone(String calleephone) {
        this.calleephone = calleephone;
    }

    public Integer getCallertype() {
        return callertype;
    }

    public void setCallertype(Integer callertype) {
        this.callertype = callertype;
    }

	public Integer getUseminute() {
		return useminute;
	}

	public void setUseminute(Integer useminute) {
		this.useminute = useminute;
	}

    /**
     * The accessor pair is named for linkManId but reads and writes the linkId field.
     */
    public Long getLinkManId() {
        return linkId;
    }

    public void setLinkManId(Long linkId) {
        this.linkId = linkId;
    }

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

    public Long getLinkType() {
        return linkType;
    }

    public void setLinkType(Long linkType) {
        this.linkType = linkType;
    }
}
