package cn.teltaren.xxt.net.response;

import java.util.List;

import cn.teltaren.xxt.db.bean.UserInfo;

public class LoginResponse extends BaseResponse {

	private int cmd;
	private String versionCode;
	private String versionUrl;
	private String versionDesc;
	private int mustUpdate;
	private List<UserInfo> items;

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionUrl() {
		return versionUrl;
	}

	public void setVersionUrl(String versionUrl) {
		this.versionUrl = versionUrl;
	}

	public String getVersionDesc() {
		return versionDesc;
	}

	public void setVersionDesc(String versionDesc) {
		this.versionDesc = versionDesc;
	}

	public int getMustUpdate() {
		return mustUpdate;
	}

	public void setMustUpdate(int mustUpdate) {
		this.mustUpdate = mustUpdate;
	}

	public List<UserInfo> getItems() {
		return items;
	}

	public void setItems(List<UserInfo> items) {
		this.items = items;
	}

}
