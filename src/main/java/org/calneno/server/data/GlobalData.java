/*
 * Holds constants shared by the data classes: conversion type codes, charset names, mail folder
 * names, numeric return codes and network ports. PasswordConvertor switches on the conversion
 * codes, and the result objects carry the return codes.
 */
package org.calneno.server.data;

public class GlobalData {
	/**
	 * PasswordConvertor returns the password unchanged for codes 0 to 3; codes 11 to 14 select its
	 * DES-based branches.
	 */
	public final static int CONVERT_NONE_NONE = 0;
	public final static int CONVERT_GZ_NONE = 1;
	public final static int CONVERT_7Z_NONE = 2;
	public final static int CONVERT_ZIP_NONE = 3;
	public final static int CONVERT_GZ_DES = 11;
	public final static int CONVERT_7Z_DES = 12;
	public final static int CONVERT_ZIP_DES = 13;
	public final static int CONVERT_7Z_WP7DES = 14;
	
	// charset
	public final static String DEFAULT_CHARSET = "GB18030";
	public final static String UTF8_CHARSET = "UTF-8";

	
	public final static String NULL_STRING = "";
	public final static String COPYRIGHT = "www.school.example";
	
	/**
	 * Not final, so any code can change this shared value at run time.
	 */
	public static int BUFFER_LENGTH = 32768;
	
	// folder name
	public final static String INBOX = "INBOX";
	/**
	 * Named subfolders share the INBOX prefix and use a dot as the separator.
	 */
	public final static String DRAFT = "INBOX.Drafts";
	public final static String TRASH = "INBOX.Trash";
	public final static String SENT = "INBOX.Sent";
	public final static String STAR = "INBOX.Star";
	public final static String SPAM = "INBOX.Spam";
	public final static String TOBESENT = "INBOX.ToBeSent";
	public final static String FAX = "INBOX.Fax";
    public final static String SELFDEFINE = "self_define";
    public final static String ALLINBOX = "ALLINBOX";
    public final static String ALLDRAFTS = "ALLDRAFTS";
    public final static int INBOX_DEFAULT_MAINNUM = 30;
	
	// return value
	public final static int SUCC = 0;
	public final static int FAIL = -1;
	public final static int NAME_PASS_FAIL = -2;
	public final static int ALL_RECIEVE_ERROR = -5;
	public final static int CONSISTENCY = -10;
	public final static int WAITING = -9;
	public final static int NOT_REGISTER = -7;
	public final static int SERVER_INTERNAL_FAIL = -4;
	public final static int IS_BIG_MAIL = -17;
	public final static int TOO_MANY_CONNECTION = -12;
	public static final int ACCOUNT_LOGIN_IS_FORBIDDEN = -14;
	// socket listen port
	public final static int SOCKET_SERVER_PORT = 6666;
	/**
	 * Unlike the ports around it, this one is not final and can be reassigned.
	 */
	public static int SOCKET_SERVER_PORT_IHOST = 6665;
	public final static int WS_PORT = 8080;
	
	/**
	 * GroupContact's no-argument constructor sets this as its starting ReturnCode. It differs from
	 * SUCC and from every negative failure code.
	 */
	public final static int INIT_CODE = 100000;
	
	public final static String UNNAME = "未命名";
	
	public final static String INVALID_PASS = "www.school.example";
	public final static String INVALID_USER = "1user@mail.example";
	public final static String VALID_USER = "user9@mail.example";
	
	
	public final static String VALID_PASS = "YOUR_PASSWORD";
	public final static int PUSH_SOCKET_PORT = 7777;
	public final static int XMPPSERVER_PORT = 5222;
	
}
