/*
 * Extends Contact with a last time and a timeLong value, both kept as strings and returned exactly
 * as set, and serialized along with the inherited fields.
 */
package cn.teltaren.xxt.db.bean;

public class CTDContact extends Contact {

    private static final long serialVersionUID = -5433165540017317884L;
    
    // 最后时间
    private String lastTime;
    private String timeLong;
    
    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

	public String getTimeLong() {
		return timeLong;
	}

	public void setTimeLong(String timeLong) {
		this.timeLong = timeLong;
	}

    
}
