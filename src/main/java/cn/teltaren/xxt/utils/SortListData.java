/*
 * sortIndex computes the sorted order as a list of original positions, and sortList then uses
 * those positions to build the reordered list.
 */
package cn.teltaren.xxt.utils;

import cn.teltaren.xxt.db.bean.Lesson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @Description: 课程排序，按课程名称中的序号(第一组数字)从小到大，没有序号的排在最后，序号相同的保持原顺序
 */
public class SortListData {

	/**
	 * 得到排序后每个课程在原列表中的位置
	 */
	public static List<Integer> sortIndex(final List<Lesson> list) {
		List<Integer> index = new ArrayList<Integer>();
		if (list == null) {
			return index;
		}
		for (int i = 0; i < list.size(); i++) {
			index.add(i);
		}
		Collections.sort(index, new Comparator<Integer>() {
			@Override
			public int compare(Integer lhs, Integer rhs) {
				long l = getNumber(list.get(lhs).getName());
				long r = getNumber(list.get(rhs).getName());
				// The keys are compared without subtraction, which could overflow when one key is
				// Long.MAX_VALUE.
				return l < r ? -1 : (l == r ? 0 : 1);
			}
		});
		return index;
	}

	/**
	 * 按位置取出课程，得到排序后的列表
	 */
	public static List<Lesson> sortList(List<Integer> index, List<Lesson> list) {
		List<Lesson> sortList = new ArrayList<Lesson>();
		for (int i : index) {
			// index must come from sortIndex on this same list, or positions may be out of range.
			sortList.add(list.get(i));
		}
		return sortList;
	}

	private static long getNumber(String name) {
		long number = -1;
		for (int i = 0; name != null && i < name.length(); i++) {
			char c = name.charAt(i);
			if (c >= '0' && c <= '9') {
				// Only the first run of digits counts, e.g. "第12课3" gives 12; a name with no
				// digits gives Long.MAX_VALUE so it sorts last.
				number = (number < 0 ? 0 : number * 10) + (c - '0');
			} else if (number >= 0) {
				break;
			}
		}
		return number < 0 ? Long.MAX_VALUE : number;
	}
}
