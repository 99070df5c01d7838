/*
 * Holds the many optional fields of a forum response's variables object: member and session
 * strings, message prompts, thread and post lists, forum hierarchy, permissions, poll data and
 * per-post comments, mostly through plain getters and setters. One field keeps raw Gson JSON for
 * the caller to read. The only logic is preComments, which copies the comments map, keyed by post
 * id, into the matching PostEntity objects of postlist so each post carries its own comments; it
 * must be called after postlist and comments are both filled.
 */
package com.netease.iplay.entity.bbs;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VariablesEntity {
	/**
	 * Public as well as reachable through getMyprompt and setMyprompt; fid is public and has no
	 * accessors at all.
	 */
	public int myprompt;
	private NoticeEntity notice;
	private String onlineusernum;
	private String member_uid;
	private String formhash;
	private String saltkey;
	private String ismoderator;
	private String readaccess;
	private String member_username;
	private String member_avatar;
	private String groupid;
	private String cookiepre;
	private String auth;
	private MsgPromptEntity post; // "帖子提醒"
	private MsgPromptEntity pcomment; // "的点评"
	private MsgPromptEntity system; // "系统提醒"
	private String member_credits; // "积分"
	private String member_email; // "邮件"
	private String setting_bbclosed; // "关闭"
	public String fid;
	/**
	 * Both are strings, unlike the int ppp below.
	 */
	private String perpage, favid;
	/**
	 * Kept apart from threadlist; each field holds its own list and neither is filled from the
	 * other.
	 */
	private List<ForumThreadEntity> forum_threadlist; // 版块帖子列表

	private List<ForumThreadEntity> threadlist; // 版块帖子列表
	/**
	 * Kept as a raw Gson JsonElement, so its shape is not fixed here and getList returns the tree
	 * unparsed.
	 */
	private JsonElement list;

	private ThreadEntity thread;
	private ForumEntity forum; // 当前版块父赛区信息
	private List<ForumEntity> sublist; // 当前版块下的子版块列表
	private List<ForumEntity> forumlist; // 当前版块所有父赛区列表

	/**
	 * Maps type ids to names; see ThreadTypeEntity.type2String.
	 */
	private ThreadTypeEntity threadtypes;
	private List<PostEntity> postlist;
	private AllowPermEntity allowperm;
	private List<CategoryEntity> catlist;
	private int ppp;
	private SpecialPollEntity special_poll;
	/**
	 * Comments stay in this map and are not seen on the posts until preComments copies them
	 * across.
	 */
	private Map<String, List<CommentEntity>> comments;
	private String noticeauthor;
	private String noticeauthormsg;
	private String noticetrimstr;

	public int getMyprompt() {
		return myprompt;
	}

	public void setMyprompt(int myprompt) {
		this.myprompt = myprompt;
	}

	public MsgPromptEntity getPost() {
		return post;
	}

	public void setPost(MsgPromptEntity post) {
		this.post = post;
	}

	public MsgPromptEntity getPcomment() {
		return pcomment;
	}

	public void setPcomment(MsgPromptEntity pcomment) {
		this.pcomment = pcomment;
	}

	public MsgPromptEntity getSystem() {
		return system;
	}

	public void setSystem(MsgPromptEntity system) {
		this.system = system;
	}

	public void setOnlineusernum(String onlineusernum) {
		this.onlineusernum = onlineusernum;
	}

	public void setMember_uid(String member_uid) {
		this.member_uid = member_uid;
	}

	public void setFormhash(String formhash) {
		this.formhash = formhash;
	}

	public void setSaltkey(String saltkey) {
		this.saltkey = saltkey;
	}

	public void setIsmoderator(String ismoderator) {
		this.ismoderator = ismoderator;
	}

	public void setReadaccess(String readaccess) {
		this.readaccess = readaccess;
	}

	public void setMember_username(String member_username) {
		this.member_username = member_username;
	}

	public void setMember_avatar(String member_avatar) {
		this.member_avatar = member_avatar;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public void setNotice(NoticeEntity notice) {
		this.notice = notice;
	}

	public void setCookiepre(String cookiepre) {
		this.cookiepre = cookiepre;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getOnlineusernum() {
		return onlineusernum;
	}

	public String getMember_uid() {
		return member_uid;
	}

	public String getFormhash() {
		return formhash;
	}

	public String getSaltkey() {
		return saltkey;
	}

	public String getIsmoderator() {
		return ismoderator;
	}

	public String getReadaccess() {
		return readaccess;
	}

	public String getMember_username() {
		return member_username;
	}

	public String getMember_avatar() {
		return member_avatar;
	}

	public String getGroupid() {
		return groupid;
	}

	public NoticeEntity getNotice() {
		return notice;
	}

	public String getCookiepre() {
		return cookiepre;
	}

	public String getAuth() {
		return auth;
	}

	public String getMember_credits() {
		return member_credits;
	}

	public void setMember_credits(String member_credits) {
		this.member_credits = member_credits;
	}

	public String getMember_email() {
		return member_email;
	}

	public void setMember_email(String member_email) {
		this.member_email = member_email;
	}

	public String getSetting_bbclosed() {
		return setting_bbclosed;
	}

	public void setSetting_bbclosed(String setting_bbclosed) {
		this.setting_bbclosed = setting_bbclosed;
	}

	public String getPerpage() {
		return perpage;
	}

	public void setPerpage(String perpage) {
		this.perpage = perpage;
	}

	public List<ForumThreadEntity> getForum_threadlist() {
		return forum_threadlist;
	}

	public void setForum_threadlist(List<ForumThreadEntity> forum_threadlist) {
		this.forum_threadlist = forum_threadlist;
	}

	public JsonElement getList() {
		return list;
	}

	public List<ForumThreadEntity> getThreadlist() {
		return threadlist;
	}

	public void setThreadlist(List<ForumThreadEntity> threadlist) {
		this.threadlist = threadlist;
	}

	public void setList(JsonElement list) {
		this.list = list;
	}

	public ThreadEntity getThread() {
		return thread;
	}

	public void setThread(ThreadEntity thread) {
		this.thread = thread;
	}

	public ForumEntity getForum() {
		return forum;
	}

	public void setForum(ForumEntity forum) {
		this.forum = forum;
	}

	public List<ForumEntity> getSublist() {
		return sublist;
	}

	public void setSublist(List<ForumEntity> sublist) {
		this.sublist = sublist;
	}

	public List<ForumEntity> getForumlist() {
		return forumlist;
	}

	public void setForumlist(List<ForumEntity> forumlist) {
		this.forumlist = forumlist;
	}

	public ThreadTypeEntity getThreadtypes() {
		return threadtypes;
	}

	public void setThreadtypes(ThreadTypeEntity threadtypes) {
		this.threadtypes = threadtypes;
	}

	public List<PostEntity> getPostlist() {
		return postlist;
	}

	public void setPostlist(List<PostEntity> postlist) {
		this.postlist = postlist;
	}

	public AllowPermEntity getAllowperm() {
		return allowperm;
	}

	public void setAllowperm(AllowPermEntity allowperm) {
		this.allowperm = allowperm;
	}

	public List<CategoryEntity> getCatlist() {
		return catlist;
	}

	public void setCatlist(List<CategoryEntity> catlist) {
		this.catlist = catlist;
	}

	public int getPpp() {
		return ppp;
	}

	public void setPpp(int ppp) {
		this.ppp = ppp;
	}

	public SpecialPollEntity getSpecial_poll() {
		return special_poll;
	}

	public void setSpecial_poll(SpecialPollEntity special_poll) {
		this.special_poll = special_poll;
	}

	public Map<String, List<CommentEntity>> getComments() {
		return comments;
	}

	public void setComments(Map<String, List<CommentEntity>> comments) {
		this.comments = comments;
	}

	public String getFavid() {
		return favid;
	}

	public void setFavid(String favid) {
		this.favid = favid;
	}

	public String getNoticeauthor() {
		return noticeauthor;
	}

	public void setNoticeauthor(String noticeauthor) {
		this.noticeauthor = noticeauthor;
	}

	public String getNoticeauthormsg() {
		return noticeauthormsg;
	}

	public void setNoticeauthormsg(String noticeauthormsg) {
		this.noticeauthormsg = noticeauthormsg;
	}

	public String getNoticetrimstr() {
		return noticetrimstr;
	}

	public void setNoticetrimstr(String noticetrimstr) {
		this.noticetrimstr = noticetrimstr;
	}

	/**
	 * 解析一下评论数据，结构为Map<pid, List<comment>
	 * 
	 * @param d
	 */
	public static VariablesEntity preComments(VariablesEntity d) {
		// Works in place and returns the same object, so callers may chain it or ignore the return
		// value; a null comments map leaves d unchanged.
		if (d.getComments() != null) {
			Map<String, List<CommentEntity>> comments = d.getComments();
			for (Map.Entry<String, List<CommentEntity>> setO : comments
					.entrySet()) {
				String pid = setO.getKey();
				List<CommentEntity> cs = setO.getValue();
				// A null or empty list is skipped, so its post keeps hasComments as it was.
				if (cs != null && cs.size() > 0) {
					// Every post is scanned for each key, so a post id appearing twice in postlist
					// gets the same comments on both posts.
					for (PostEntity post : d.getPostlist()) {
						if (post.getPid().equals(pid)) {
							// Created only when absent; comments already in the list stay and the
							// new ones are added after them.
							if (post.commentsList == null) {
								post.commentsList = new ArrayList<CommentEntity>();
							}
							post.hasComments = true;
							post.commentsList.addAll(cs);
							// Set to this key's count only, not to the list's total size after the
							// append.
							post.commentsSize = cs.size();
							// Flags more than three comments: with 4 comments hasMoreComments
							// becomes true, with 3 it is left as it was rather than set false.
							if (post.commentsSize > 3) {
								post.hasMoreComments = true;
							}
						}
					}
				}
			}
		}
		return d;
	}
}
