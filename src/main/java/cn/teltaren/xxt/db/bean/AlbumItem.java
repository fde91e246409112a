/*
 * Holds one album's id, name, photo count, owner text and cover as plain fields. Its getters and
 * setters store and return each value unchanged.
 */
package cn.teltaren.xxt.db.bean;

public class AlbumItem{
	
	private Integer albumId;
	private String albumName;
	private Integer photosNum;
	private String belongs;
	private String cover;
	/*
	 * 相册id
	 */
	public int getAlbumId() {
		// Unboxes the Integer field, so setAlbumId must have stored a non-null id first;
		// getPhotosNum has the same need for photosNum.
		return albumId;
	}
	public void setAlbumId(Integer albumId) {
		this.albumId = albumId;
	}
	/*
	 * 相册名称
	 */
	public String getAlbumName() {
		return albumName;
	}
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}
	/*
	 * 相片数量
	 */
	public int getPhotosNum() {
		return photosNum;
	}
	public void setPhotosNum(Integer photosNum) {
		this.photosNum = photosNum;
	}
	
	public String getBelongs() {
		return belongs;
	}
	public void setBelongs(String belongs) {
		this.belongs = belongs;
	}
	
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}

	
}
