/*
 * Stand-in for the iflytek speech SDK's InitListener (com.iflytek.cloud): told when an engine is
 * ready (code 0).
 */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
