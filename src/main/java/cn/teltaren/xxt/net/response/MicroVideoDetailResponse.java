/*
 * Extends ProtocolData with one LessonDetail held in data, read and written through plain
 * accessors.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.LessonDetail;
import cn.teltaren.xxt.db.bean.ProtocolData;

public class MicroVideoDetailResponse extends ProtocolData {
	
	private LessonDetail data;

	public LessonDetail getData() {
		return data;
	}

	public void setData(LessonDetail data) {
		this.data = data;
	}

}
