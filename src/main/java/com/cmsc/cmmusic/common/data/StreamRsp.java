/*
 * Holds a stream URL string together with the result code and message inherited from Result.
 */
package com.cmsc.cmmusic.common.data;

public class StreamRsp extends Result {
    /**
     * Package-private field, reachable from this package without the accessors.
     */
    String streamUrl;

    /**
     * @return the streamUrl
     */
    public String getStreamUrl() {
        return streamUrl;
    }

    /**
     * @param streamUrl the streamUrl to set
     */
    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    @Override
    public String toString() {
        return "StreamRsp [streamUrl=" + streamUrl + ", getResCode()=" + getResCode() + ", getResMsg()=" + getResMsg()
                + "]";
    }

}
