/*
 * Names four live video states, each with a display label that getString returns.
 */
package cn.teltaren.xxt.db.bean;

public enum LiveVideoState {
	NotStart("未开始"), UnKown("未知"), Living("直播中"), Over("已结束");

	private String info;

	LiveVideoState(String info) {
		this.info = info;
	}

	public String getString() {
		return info;
	}
}
