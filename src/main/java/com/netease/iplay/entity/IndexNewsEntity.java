/*
 * Holds one news list item, with the fields to be filled from a feed and the same values marked
 * @Column for the local db layer; the field order maps to the column news_order. The lists of
 * extra pictures and editors carry no @Column, but each has an annotated JSON string twin. The
 * list getters parse that string on their first call and keep the result. The no-arg setImgextras
 * and setEditors turn the list back into its string with Gson, so among the annotated fields only
 * the strings hold these lists. Identity rests on docid alone, in both equals and hashCode.
 */
package com.netease.iplay.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.netease.iplay.db.annotation.Column;
import com.netease.iplay.db.annotation.Ignore;
import com.netease.iplay.leaf.lib.util.JsonUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class IndexNewsEntity implements Serializable {

	private static final long serialVersionUID = -3931799803462742580L;
	public static final int TYPE_0 = 0;
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;
	public static final int TYPE_4 = 4;
	public static final int TYPE_5 = 5;
	public static final int TYPE_6 = 6;

	/**
	 * Starts at -1, which matches none of the TYPE_0 to TYPE_6 constants, so an item whose type
	 * was never set can be told apart from every named type.
	 */
	private  int type = -1;

	/**
	 * docid is the only field that equals and hashCode look at, so two items with the same docid
	 * count as one in sets and maps even when every other field differs.
	 */
	@Column
	@Ignore
	private String docid;
	@Column
	private String ptime;
	@Column
	private String digest;
	@Column
	private String title;
	@Column
	private String source;
	@Column
	private String url;
	@Column
	private String url_3w;
	@Column
	private String imgsrc;
	
	/**
	 * Stored under the column name news_order instead of the field name order.
	 */
	@Column(name="news_order")
	private String order;
	@Column
	private String lmodify;
	@Column
	private String specialID;

	public String gailou;
	public String bigpic_id;
	
	//权重
	@Column
	private String priority;
	
	//三小图
	private List<ImgSrc> imgextra;
	@Column
	private String imgextras;
	
	@Column
	private String imgType;
	
	@Column
	private String adTitle;
	
	//投稿
	private List<NewsEditorEntity> editor;
	@Column
	private String editors;
	
	@Column
	private String subtitle;
	@Column
	private String applist;
	@Column
	private String template;
	@Column
	private String hasImg;
	@Column
	private String picCount;
	@Column
	private String alias;
	@Column
	private Boolean hasIcon;
	@Column
	private String hasCover;
	@Column
	private String cid;
	@Column
	private String tname;
	@Column
	private String ename;
	@Column
	private String skipType;

	@Column
	private String photosetID;
	@Column
	private String voteID;
	@Column
	private String TAG;
	
	//评论条数
	@Column
	private int replyCount;
	
	@Column
	private String hasHead;
	@Column
	private String timeConsuming;
	
	private String TAGS;
	
	/**
	 * A Long, so it stays null until set, unlike the int replyCount, which reads 0 when never set.
	 */
	@Column
	private Long localId;
	@Column
	@Ignore
	private String localTopicId; //topic的id
	@Column
	private String localType;
	
	public String getDocid() {
		return docid;
	}


	public void setDocid(String docid) {
		this.docid = docid;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public int getReplyCount() {
		return replyCount;
	}


	public void setReplyCount(int reply) {
		this.replyCount = reply;
	}


	public String getPriority() {
		return priority;
	}


	public void setPriority(String priority) {
		this.priority = priority;
	}


	public String getImgsrc() {
		return imgsrc;
	}


	public void setImgsrc(String imgsrc) {
		this.imgsrc = imgsrc;
	}


	public String getDigest() {
		if(TextUtils.isEmpty(digest)){
			return "";
		}else{
			digest = digest.replaceAll("\r", "");
			digest = digest.replaceAll("\n", "");
			digest = digest.replaceAll("\r\n", "");
			digest = digest.replaceAll("\n\r", "");
			digest = digest.replaceAll("　", "");
		}
		return digest;
	}


	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getPtime() {
		return ptime;
	}

	public void setPtime(String ptime) {
		this.ptime = ptime;
	}

	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}


	public String getUrl_3w() {
		return url_3w;
	}


	public void setUrl_3w(String url_3w) {
		this.url_3w = url_3w;
	}


	public String getHasImg() {
		return hasImg;
	}


	public void setHasImg(String hasImg) {
		this.hasImg = hasImg;
	}


	public String getOrder() {
		return order;
	}


	public void setOrder(String order) {
		this.order = order;
	}


	public String getLmodify() {
		return lmodify;
	}


	public void setLmodify(String lmodify) {
		this.lmodify = lmodify;
	}


	public String getSubtitle() {
		return subtitle;
	}


	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}


	public String getTemplate() {
		return template;
	}


	public void setTemplate(String template) {
		this.template = template;
	}


	public String getTimeConsuming() {
		return timeConsuming;
	}


	public void setTimeConsuming(String timeConsuming) {
		this.timeConsuming = timeConsuming;
	}


	public String getHasHead() {
		return hasHead;
	}


	public void setHasHead(String hasHead) {
		this.hasHead = hasHead;
	}


	public String getAdTitle() {
		return adTitle;
	}


	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}


	public String getPhotosetID() {
		return photosetID;
	}


	public void setPhotosetID(String photosetID) {
		this.photosetID = photosetID;
	}


	public String getSource() {
		return source;
	}


	public void setSource(String source) {
		this.source = source;
	}


	public String getSpecialID() {
		return specialID;
	}


	public void setSpecialID(String specialID) {
		this.specialID = specialID;
	}


	public String getVoteID() {
		return voteID;
	}


	public void setVoteID(String voteID) {
		this.voteID = voteID;
	}


	public String getTAG() {
		return TAG;
	}


	public void setTAG(String tAG) {
		TAG = tAG;
	}


	public String getApplist() {
		return applist;
	}


	public void setApplist(String applist) {
		this.applist = applist;
	}


	public String getPicCount() {
		return picCount;
	}


	public void setPicCount(String picCount) {
		this.picCount = picCount;
	}


	public String getAlias() {
		return alias;
	}


	public void setAlias(String alias) {
		this.alias = alias;
	}


	public Boolean getHasIcon() {
		return hasIcon;
	}


	public void setHasIcon(Boolean hasIcon) {
		this.hasIcon = hasIcon;
	}


	public String getHasCover() {
		return hasCover;
	}


	public void setHasCover(String hasCover) {
		this.hasCover = hasCover;
	}


	public String getCid() {
		return cid;
	}


	public void setCid(String cid) {
		this.cid = cid;
	}


	public String getTname() {
		return tname;
	}


	public void setTname(String tname) {
		this.tname = tname;
	}


	public String getEname() {
		return ename;
	}


	public void setEname(String ename) {
		this.ename = ename;
	}


	public String getSkipType() {
		return skipType;
	}


	public void setSkipType(String skipType) {
		this.skipType = skipType;
	}


	public String getImgType() {
		return imgType;
	}


	public void setImgType(String imgType) {
		this.imgType = imgType;
	}


	/**
	 * Parses the imgextras JSON string into ImgSrc objects with JsonUtil.toList only when the list
	 * is still null and the string is not. It keeps the result, so later calls skip parsing, and
	 * changing imgextras after that has no effect on what this returns. With a null string it
	 * returns the list as it stands, which may be null.
	 */
	public List<ImgSrc> getImgextra() {
		if(imgextra == null && imgextras!=null){
			JSONArray extraArray = null;
			try {
				extraArray = new JSONArray(imgextras);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			imgextra = JsonUtil.toList(extraArray, ImgSrc.class);
		}
		return imgextra;
	}


	public void setImgextra(List<ImgSrc> imgextra) {
		this.imgextra = imgextra;
	}


	public String getImgextras() {
		return imgextras;
	}


	public void setImgextras(String imgextras) {
		this.imgextras = imgextras;
	}
	
	/**
	 * Fills imgextras from the list with Gson only while the string is still null and a list
	 * exists. An existing string is kept even if the list was replaced later, so the string must
	 * be cleared first to rewrite it. This is the reverse of the parsing in getImgextra.
	 */
	public void setImgextras() {
		if(imgextras == null && imgextra !=null){
			imgextras = new Gson().toJson(imgextra);
		}
	}

	/**
	 * Works the same way as getImgextra: it parses the editors JSON string into NewsEditorEntity
	 * objects once and caches them in editor for later calls.
	 */
	public List<NewsEditorEntity> getEditor() {
		if(editor == null && editors !=null){
			JSONArray EditorsArray = null;
			try {
				EditorsArray = new JSONArray(editors);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			editor = JsonUtil.toList(EditorsArray, NewsEditorEntity.class);
		}
		return editor;
	}


	public void setEditor(List<NewsEditorEntity> editor) {
		this.editor = editor;
	}


	public String getEditors() {
		return editors;
	}


	public void setEditors(String editors) {
		this.editors = editors;
	}
	
	/**
	 * Mirrors setImgextras(): fills editors from the editor list with Gson only while editors is
	 * still null, so a string that is already set is never overwritten.
	 */
	public void setEditors() {
		if(editors == null && editor !=null){
			editors = new Gson().toJson(editor);
		}
	}


	public Long getLocalId() {
		return localId;
	}


	public void setLocalId(Long localId) {
		this.localId = localId;
	}


	public String getLocalTopicId() {
		return localTopicId;
	}


	public void setLocalTopicId(String localTopicId) {
		this.localTopicId = localTopicId;
	}


	public String getLocalType() {
		return localType;
	}


	public void setLocalType(String localType) {
		this.localType = localType;
	}

	public int getType() {
		return type;
	}


	public void setType(int type) {
		this.type = type;
	}


	public String getTAGS() {
		return TAGS;
	}


	public void setTAGS(String tags) {
		this.TAGS = tags;
	}
	
	/**
	 * Two items are equal when their docid values are equal; other fields are ignored. An item
	 * without a docid equals only itself.
	 */
	@Override
	public boolean equals(Object object) {
		if(object == null)
			return false;
		if(this == object)
			return true;
		if(object instanceof IndexNewsEntity){
			IndexNewsEntity news = (IndexNewsEntity)object;
			if(this.getDocid() != null && this.getDocid().equals(news.getDocid()))
				return true;
		}
		return  false;
	}

	/**
	 * Agrees with equals by hashing docid alone. Every item without a docid hashes to 0, so all
	 * such items share one bucket in hash-based collections.
	 */
	@Override
	public int hashCode() {
		return docid == null ? 0 : docid.hashCode();
	}
	
	@Override
	public String toString() {
		// Shows only the topic id and the doc id, which is enough to tell items apart.
		return "topicId = " + localTopicId + " docId:" + docid;
	}
}
