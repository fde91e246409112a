/*
 * Gives each of the three subject kinds a bit from its position: 1, 2 and 4. So hasValue(5) holds
 * for question and exam.
 */
package cn.teltaren.xxt.db.bean;

public enum SubjectType {
	question("答疑"), video("视频"), exam("测验");

	// 定义私有变量
	private String info;
	private int bit;

	// 构造函数，枚举类型只能为私有
	SubjectType(String info) {
		this.info = info;
		this.bit = 1 << this.ordinal();
	}

	public int getBit() {
		return bit;
	}

	public boolean hasValue(int value) {
		return (bit & value) != 0;
	}
}
