/*
 * A growth-class lesson list reply. Its status comes from ProtocolData's code rather than
 * BaseResponse, and data holds the lessons.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.Lesson;
import cn.teltaren.xxt.db.bean.ProtocolData;

import java.util.List;

public class GCLessonItemsResponse extends ProtocolData {

	private List<Lesson> data;

	public List<Lesson> getData() {
		return data;
	}

	public void setData(List<Lesson> data) {
		this.data = data;
	}
}
