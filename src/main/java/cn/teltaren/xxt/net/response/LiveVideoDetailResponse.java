/*
 * Extends ProtocolData with a single LiveVideoDetail in data, null until set through setData.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.LiveVideoDetail;
import cn.teltaren.xxt.db.bean.ProtocolData;

public class LiveVideoDetailResponse extends ProtocolData {

    private LiveVideoDetail data;

    public LiveVideoDetail getData() {
        return data;
    }

    public void setData(LiveVideoDetail data) {
        this.data = data;
    }
}
