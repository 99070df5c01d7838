/*
 * Holds four string fields, each with a plain setter and getter; nothing is parsed or checked,
 * every field stays null until set, and, unlike ForumThreadEntity, the class is not Serializable.
 */
package com.netease.iplay.entity.bbs;

public class NoticeEntity{
  
    private String newmypost;
    private String newprompt;
    private String newpush;
    private String newpm;

    
    
    public void setNewmypost(String newmypost) {
         this.newmypost = newmypost;
     }
     public void setNewprompt(String newprompt) {
         this.newprompt = newprompt;
     }
     public void setNewpush(String newpush) {
         this.newpush = newpush;
     }
     public void setNewpm(String newpm) {
         this.newpm = newpm;
     }

     public String getNewmypost() {
         return newmypost;
     }

     public String getNewprompt() {
         return newprompt;
     }

     public String getNewpush() {
         return newpush;
     }

     public String getNewpm() {
         return newpm;
     }

    
}
