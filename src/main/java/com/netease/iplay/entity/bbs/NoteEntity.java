/*
 * Forum notice with author, note text, dateline and an optional Notevar of tid, pid and subject;
 * json2NoteEntity builds one from raw text through JsonUtil.toBean.
 */
package com.netease.iplay.entity.bbs;

import com.netease.iplay.leaf.lib.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A forum notice. notevar stays null when the server sends it as something other than an object.
 */
public class NoteEntity {
    private String uid;
    private String author;
    private String authorid;
    private String note;
    private String dateline;
    /**
     * Null whenever the notice has no Notevar, so check it before calling its getters.
     */
    private Notevar notevar;

    /**
     * Static, so it can be made without an outer NoteEntity; its three fields are read-only.
     */
    public static class Notevar {
        private String tid;
        private String pid;
        private String subject;

        public String getTid() {
            return tid;
        }

        public String getPid() {
            return pid;
        }

        public String getSubject() {
            return subject;
        }
    }

    /**
     * Null when the text is not a JSON object.
     */
    public static NoteEntity json2NoteEntity(String json) {
        try {
            // Only JSONException is caught; any other exception from parsing or from toBean
            // reaches the caller.
            return JsonUtil.toBean(new JSONObject(json), NoteEntity.class);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getUid() {
        return uid;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorid() {
        return authorid;
    }

    public String getNote() {
        return note;
    }

    public String getDateline() {
        return dateline;
    }

    public Notevar getNotevar() {
        return notevar;
    }
}
