/*
 * Holds one shared int constant, 10000, under the name UPDATE_UNREAD_MSG.
 */
package com.norsavan.data;

public class ConstantDefine {
	public static final int UPDATE_UNREAD_MSG = 10000;
}
