package com.cmsc.cmmusic.common.data;

/**
 * Answer to a login; it carries only the result code and message.
 */
public class LoginResult extends Result {

}
