/*
 * Response bean with a list of SubItem, one GradeItem and a separate SubItem in teaItem, all null
 * until set.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.GradeItem;
import cn.teltaren.xxt.db.bean.SubItem;

import java.util.List;

/**
 *	教学视频返回值
 */
public class TeachingVideoHomeResponse extends BaseResponse {
	
	private List<SubItem> subItems;
	private GradeItem grade;
	/**
	 * Same SubItem type as the list entries, but held on its own outside subItems.
	 */
	private SubItem teaItem;
	
	public List<SubItem> getSubItems() {
		return subItems;
	}
	public void setSubItems(List<SubItem> subItems) {
		this.subItems = subItems;
	}
	public GradeItem getGrade() {
		return grade;
	}
	public void setGrade(GradeItem grade) {
		this.grade = grade;
	}
	public SubItem getTeaItem() {
		return teaItem;
	}
	public void setTeaItem(SubItem teaItem) {
		this.teaItem = teaItem;
	}
	
	
	
}
