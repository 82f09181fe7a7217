/*
 * Tag record; toString shows both fields for logging.
 */
package com.cmsc.cmmusic.common.data;

/**
 * One tag: id and name.
 */
public class TagInfo {

	private String tagId;
	private String tagName;

	public String getTagId() {
		return tagId;
	}

	public String getTagName() {
		return tagName;
	}

	@Override
	public String toString() {
		return "TagInfo [tagId=" + tagId + ", tagName=" + tagName + "]";
	}

}
