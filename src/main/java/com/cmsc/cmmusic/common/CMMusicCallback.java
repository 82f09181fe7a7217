/*
 * Single-method callback through which asynchronous results of type T reach the host app.
 */
package com.cmsc.cmmusic.common;

/**
 * The host app implements it; every asynchronous call and screen reports through it.
 */
public interface CMMusicCallback<T> {
	void operationResult(T result);
}
