/*
 * Holds the code and message pairs for failures when there is no network or no phone number.
 */
package com.cmsc.cmmusic.common;

/**
 * 错误码管理
 */
public class ErrCode {

    final static String FAIL_NO_NET_CODE = "-10000";

    final static String FAIL_NO_NET_MSG = "没有连接网络";

    final static String FAIL_NO_PHONE_CODE = "-20000";

    final static String FAIL_NO_PHONE_MSG = "无法获取用户手机号";

}
