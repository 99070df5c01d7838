/*
 * Holds two strings, messageval and messagestr, behind plain setters and getters; both stay null
 * until set, and nothing checks their content.
 */
package com.netease.iplay.entity.bbs;

public class MessageEntity{
  
    private String messageval;
    private String messagestr;

    
    public void setMessageval(String messageval) {
         this.messageval = messageval;
     }
     public void setMessagestr(String messagestr) {
         this.messagestr = messagestr;
     }

     public String getMessageval() {
         return messageval;
     }

     public String getMessagestr() {
         return messagestr;
     }

    
}
