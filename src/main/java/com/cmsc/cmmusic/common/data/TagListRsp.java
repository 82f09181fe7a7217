package com.cmsc.cmmusic.common.data;

import java.util.List;

/**
 * The counter is kept as a string and is never compared with the size of tagInfos. The two can
 * disagree.
 */
public class TagListRsp extends Result {
    private String resCounter;
    private List<TagInfo> tagInfos;

    /**
     * @return the resCounter
     */
    public String getResCounter() {
        return resCounter;
    }

    /**
     * @param resCounter the resCounter to set
     */
    public void setResCounter(String resCounter) {
        this.resCounter = resCounter;
    }

    /**
     * @return the tagInfos
     */
    public List<TagInfo> getTagInfos() {
        return tagInfos;
    }

    /**
     * @param tagInfos the tagInfos to set
     */
    public void setTagInfos(List<TagInfo> tagInfos) {
        this.tagInfos = tagInfos;
    }

    /**
     * Prints the whole tag list through the list's own toString.
     */
    @Override
    public String toString() {
        return "TagListRsp [resCounter=" + resCounter + ", tagInfos=" + tagInfos + ", getResCode()=" + getResCode()
                + ", getResMsg()=" + getResMsg() + "]";
    }
}
