/*
 * Describes one micro course for listing: id, name, picture path, free and lock flags, view count
 * kept as text, total minutes and the lecturer as a Lector object. Values are stored and returned
 * unchanged.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 微课
 */
public class MicroVideo {

    // 课程id
    private int uid;
    // 名称
    private String name;
    // 视频图片路径
    private String src;
    // 是否是免费的课程
    private boolean is_free;
    // 是否解锁
    private boolean is_lock;
    // 课程被观看次数
    private String views;
    // 课程视频总时长
    private int minutes;
    // 授课的老师信息
    private Lector lector;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The accessors keep the is_ prefix of the fields, giving names like isIs_free; both flags are
     * false until set.
     */
    public boolean isIs_free() {
        return is_free;
    }

    public void setIs_free(boolean is_free) {
        this.is_free = is_free;
    }

    public boolean isIs_lock() {
        return is_lock;
    }

    public void setIs_lock(boolean is_lock) {
        this.is_lock = is_lock;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    /**
     * Returns the Lector object held here, which is null until setLector is called.
     */
    public Lector getLector() {
        return lector;
    }

    public void setLector(Lector lector) {
        this.lector = lector;
    }
}
