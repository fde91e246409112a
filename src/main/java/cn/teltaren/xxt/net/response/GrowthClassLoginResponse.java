/*
 * Extends ProtocolData with one GrowthClassUser held in data, exposed through a plain getter and
 * setter.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.GrowthClassUser;
import cn.teltaren.xxt.db.bean.ProtocolData;

public class GrowthClassLoginResponse extends ProtocolData {
	
	private GrowthClassUser data;

	public GrowthClassUser getData() {
		return data;
	}

	public void setData(GrowthClassUser data) {
		this.data = data;
	}
	
}
