package com.cmsc.cmmusic.common.data;

/**
 * Answer to a registration; it carries only the result code and message.
 */
public class RegistResult extends Result {

}
