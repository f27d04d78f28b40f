/*
 * Contract for handlers that act on one incoming push message.
 */
package com.norsavan.client.push;

public interface IHandlePushMessage {
	public void handlerPushMsg(PushMsg msg);
	public void test(String params);
}
