/*
 * Holds the inputs for rewriting HTML text: an encoded HTML tag to unwrap, a search pattern with
 * its replacement string, a nested ItRegEntity and a String-to-String map. Each field is plain
 * state behind simple accessors.
 */
package com.netease.iplay.entity;

import java.io.Serializable;
import java.util.Map;

public class CompressEntity implements Serializable{

    private String unWrapHtmlTag;//需要解开的编码过的html标签
    
    /**
     * Despite the Map in its name, this is an ItRegEntity; the getter and setter pass the
     * reference through unchanged.
     */
    private ItRegEntity ltNetImgMap;
    
    private String findReg;//需要查找的正则字符串
    
    private String replaceReg;//找到后进行替换的字符串
    
    private Map<String,String> tieMap;

    public String getUnWrapHtmlTag() {
        return unWrapHtmlTag;
    }

    public void setUnWrapHtmlTag(String unWrapHtmlTag) {
        this.unWrapHtmlTag = unWrapHtmlTag;
    }

    public ItRegEntity getLtNetImgMap() {
        return ltNetImgMap;
    }

    public void setLtNetImgMap(ItRegEntity ltNetImgMap) {
        this.ltNetImgMap = ltNetImgMap;
    }

    public String getFindReg() {
        return findReg;
    }

    public void setFindReg(String findReg) {
        this.findReg = findReg;
    }

    public String getReplaceReg() {
        return replaceReg;
    }

    public void setReplaceReg(String replaceReg) {
        this.replaceReg = replaceReg;
    }

    public Map<String, String> getTieMap() {
        return tieMap;
    }

    
    
}
