/*
 * Extends ProtocolData rather than BaseResponse and carries a list of GCLiveVideoItem in data,
 * null until set.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.GCLiveVideoItem;
import cn.teltaren.xxt.db.bean.ProtocolData;

import java.util.List;

public class GCLiveVideoItemsResponse extends ProtocolData {

	private List<GCLiveVideoItem> data;

	public List<GCLiveVideoItem> getData() {
		return data;
	}

	public void setData(List<GCLiveVideoItem> data) {
		this.data = data;
	}
}
