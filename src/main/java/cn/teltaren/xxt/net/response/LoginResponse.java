/*
 * A login reply with a cmd code, version fields and a list of UserInfo entries. cmd and mustUpdate
 * are primitive ints and read 0 when not present, while versionCode is a string.
 */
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

	public String getVersionCode() {
		return versionCode;
	}

	public String getVersionUrl() {
		return versionUrl;
	}

	public String getVersionDesc() {
		return versionDesc;
	}

	public int getMustUpdate() {
		return mustUpdate;
	}

	public List<UserInfo> getItems() {
		return items;
	}
}
