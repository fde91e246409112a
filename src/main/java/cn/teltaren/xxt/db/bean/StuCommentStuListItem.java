/*
 * A student entry for the evaluation screens that can be passed between components as a
 * Parcelable. writeToParcel and CREATOR must handle the four fields in the same order: studentId,
 * name, pic, selected. Changing one without the other mixes up the values on the receiving side.
 */
package cn.teltaren.xxt.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 学生点评-学生列表一项，selected 只在客户端使用（1 选中，0 未选）
 */
public class StuCommentStuListItem implements Parcelable {

	private Long studentId;
	private String name;
	private String pic;
	/**
	 * Parceled with the other fields, so a selection state survives being passed in an Intent or
	 * Bundle.
	 */
	private int selected;

	public StuCommentStuListItem() {
	}

	public Long getStudentId() {
		return studentId;
	}

	public void setStudentId(Long studentId) {
		this.studentId = studentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Unboxes studentId, so the item must have a non-null id before it is parceled.
		dest.writeLong(studentId);
		dest.writeString(name);
		dest.writeString(pic);
		dest.writeInt(selected);
	}

	public static final Parcelable.Creator<StuCommentStuListItem> CREATOR = new Parcelable.Creator<StuCommentStuListItem>() {
		@Override
		public StuCommentStuListItem createFromParcel(Parcel source) {
			StuCommentStuListItem item = new StuCommentStuListItem();
			item.studentId = source.readLong();
			item.name = source.readString();
			item.pic = source.readString();
			item.selected = source.readInt();
			return item;
		}

		@Override
		public StuCommentStuListItem[] newArray(int size) {
			return new StuCommentStuListItem[size];
		}
	};

}
