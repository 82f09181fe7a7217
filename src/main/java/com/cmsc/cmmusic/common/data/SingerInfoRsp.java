/*
 * Carries one SingerInfo alongside the result code and message inherited from Result, with
 * toString rendering all three.
 */
package com.cmsc.cmmusic.common.data;

public class SingerInfoRsp extends Result {
    private SingerInfo singerInfo;

    /**
     * @return the singerInfo
     */
    public SingerInfo getSingerInfo() {
        return singerInfo;
    }

    /**
     * @param singerInfo the singerInfo to set
     */
    public void setSingerInfo(SingerInfo singerInfo) {
        this.singerInfo = singerInfo;
    }

    @Override
    public String toString() {
        // A singerInfo left unset prints as null rather than failing.
        return "SingerInfoRsp [singerInfo=" + singerInfo + ", getResCode()=" + getResCode() + ", getResMsg()="
                + getResMsg() + "]";
    }
}
