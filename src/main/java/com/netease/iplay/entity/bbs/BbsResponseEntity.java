package com.netease.iplay.entity.bbs;

public class BbsResponseEntity {
    public int code;
    private MessageEntity message;
    private VariablesEntity variables;

    public MessageEntity getMessage() {
        return message;
    }

    public VariablesEntity getVariables() {
        return variables;
    }

    public BbsResponseEntity() {
    }

    /**
     * A response that carries only an error text, as its message, with an empty messageval.
     */
    public BbsResponseEntity(String error) {
        message = new MessageEntity();
        message.setMessagestr(error);
        message.setMessageval("");
    }
}
