/*
 * Adds a video uid, sfamily_id and stu_sequence to the fields of GrowthClassRequest. All three are
 * wrapper or string values that are null until set.
 */
package cn.teltaren.xxt.db.bean;

public class VideoRequest extends GrowthClassRequest {

    private Integer uid;
    private Integer sfamily_id;
    private String stu_sequence;

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public Integer getSfamily_id() {
        return sfamily_id;
    }

    public void setSfamily_id(Integer sfamily_id) {
        this.sfamily_id = sfamily_id;
    }

    public String getStu_sequence() {
        return stu_sequence;
    }

    public void setStu_sequence(String stu_sequence) {
        this.stu_sequence = stu_sequence;
    }
}
