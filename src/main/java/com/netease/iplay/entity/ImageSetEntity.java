/*
 * Describes one picture in a picture set: title, comment count and link, image URLs at several
 * sizes, keyword, link, news URL, count, note, ids and point. Every field is a String, so counts
 * and sizes arrive as text and are never converted here. Each accessor stores or returns the
 * reference exactly as given.
 */
package com.netease.iplay.entity;

public class ImageSetEntity {
    private String comment;// 参与数
    private String commenturl;
    private String img;// 图片url
    /**
     * Sized variant of img; img, img_600x450 and img_900x600 are separate fields, and setting one
     * leaves the others unchanged.
     */
    private String img_600x450;
    private String img_900x600;

    private String keyword;
    private String link;
    private String newsurl;// 新闻url
    /**
     * Both nimg and pic_url_s are labelled thumbnails, but they are separate fields; each is set
     * and read only through its own accessors.
     */
    private String nimg;// 缩略图
    private String no;// 数量
    private String note;
    private String oimg;
    private String photoid;// 帖子，新闻的id
    private String pic_url;// 原图url
    private String pic_url_s;// 缩略图
    private String point;
    private String setid;// 套图id
    private String setname;
    private String simg;
    private String title;
    private String s16img;
    private String status;
    private String quciksort;
    private String ptime;
    private String settag;
    private String topicid;
    private String uploaddate;

    /**
     * Accessors copy the reference only; no value is trimmed, checked or converted.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Keeps the participation count as given text; a caller that needs a number must parse it, and
     * any non-numeric value fails there rather than here.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public void setCommenturl(String commenturl) {
        this.commenturl = commenturl;
    }

    public String getCommenturl() {
        return commenturl;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }

    public void setImg_600x450(String img_600x450) {
        this.img_600x450 = img_600x450;
    }

    public String getImg_600x450() {
        return img_600x450;
    }

    public void setImg_900x600(String img_900x600) {
        this.img_900x600 = img_900x600;
    }

    public String getImg_900x600() {
        return img_900x600;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public void setNewsurl(String newsurl) {
        this.newsurl = newsurl;
    }

    public String getNewsurl() {
        return newsurl;
    }

    public void setNimg(String nimg) {
        this.nimg = nimg;
    }

    public String getNimg() {
        return nimg;
    }

    /**
     * The count is stored as text, e.g. "12", so numeric comparisons need parsing first.
     */
    public void setNo(String no) {
        this.no = no;
    }

    public String getNo() {
        return no;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setOimg(String oimg) {
        this.oimg = oimg;
    }

    public String getOimg() {
        return oimg;
    }

    /**
     * The id of a post or news item; it is independent of newsurl, and nothing here keeps the two
     * consistent.
     */
    public void setPhotoid(String photoid) {
        this.photoid = photoid;
    }

    public String getPhotoid() {
        return photoid;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url_s(String pic_url_s) {
        this.pic_url_s = pic_url_s;
    }

    public String getPic_url_s() {
        return pic_url_s;
    }

    /**
     * Stored as given with no format check; this is the last field with accessors.
     */
    public void setPoint(String point) {
        this.point = point;
    }

    public String getPoint() {
        return point;
    }

}
