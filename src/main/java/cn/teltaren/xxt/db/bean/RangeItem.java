package cn.teltaren.xxt.db.bean;

/**
 * 公开范围（HomeSchoolRangeResponse 的列表项；没有调用者读取它的字段）
 */
public class RangeItem {

}
