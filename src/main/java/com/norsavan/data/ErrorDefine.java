/*
 * Defines integer result codes and fixed Chinese message strings for a mail client, plus static
 * helpers that turn a code into a message shown to the user. A caller passes a code and optional
 * extra text to handleError, which logs both, picks the matching helper with a switch, and returns
 * whether the code was recognised. Each helper builds or picks at most one message and passes it,
 * with the Activity or Context and a boolean flag, to ZzyUtil.showToast. Some helpers read the
 * shared GlobleData connection flags to choose between an offline message and a network-failure
 * message. Other helpers are never reached through handleError and must be called directly.
 */
package com.norsavan.data;

import android.app.Activity;
import android.content.Context;

import com.norsavan.client.util.ZzyUtil;

import org.apache.log4j.Logger;

/**
 * Holds only static members, so no instance is needed. handleError compares codes by value, so two
 * constants with the same number cannot be told apart.
 */
public class ErrorDefine {


	/**
	 * Used only by handleError, which logs every code it receives at error level.
	 */
	private final static Logger logger = Logger.getLogger(ErrorDefine.class);
	/**
	 * The four update codes run from -610000 down to -610003. Only UPDATE_FAIL has a case in
	 * handleError; the other three have their own helpers (handleUpdate_Sdcard_Is_Unmount and the
	 * next two), which callers invoke directly.
	 */
	public static final int UPDATE_FAIL = -610000;
	public static final int UPDATE_SDCARD_IS_UNMOUNT = -610001;
	public static final int UPDATE_SDCARD_IS_FULL = -610002;
	public static final int UPDATE_NO_NEED = -610003;
	/**
	 * handleError sends this code to handleNamePass, so it shows the same wording as
	 * NAME_PASS_FAIL.
	 */
	public static final int TOO_MANY_CONNECTION = -12;

	public static final int CONSISTENCY = -10;
	public static final int EMAIL_ADDRESS_ERROR = -11;
	public static final int WILLOVERFLOW = -13;
	public static final int WAITING = -9;
	public static final int SERVER_INNER_FAULT = -4;

	/**
	 * SHOW_PROGRESS_TITLE, CLOSE_PROGRESS_TITLE and LOAD_CACHE_DATA have no case in handleError,
	 * so passing them there only logs and returns false.
	 */
	public static final int SHOW_PROGRESS_TITLE = -101;
	public static final int CLOSE_PROGRESS_TITLE = -102;
	public static final int LOAD_CACHE_DATA = -103;
	/**
	 * The String constants here are fixed texts for callers to use. handleError and the helpers
	 * below build their own literals and do not read these fields.
	 */
	public static final String OVERFLOW_CANNOT_ATTACH_FILE = "使用流量已达到上限，附件收取失败！";
	public static final String OFFLINE_CANNOT_ATTACH_FILE = "目前处于离线状态，附件收取失败！";
	public static final int SOCKET_DISCONNECT = -8;
	public static final int SET_PRGERESS = -100;
	public static final int PASS_FAIL = -563243;

	public static final int BEFORE_LOAD_ALL_IN_ONE = -354237;
	public static final int BEFORE_LOAD_IN_ONE = -354239;
	public static final int LOAD_ALL_IN_ONE = -354238;
	public static final int OUT_OF_STORAGE = -354236;
	public static final int CREATEDIALOG = -354234;
	public static final int DOWNLOAD_ATT_FAIL = -342343;
	public static final int DOWNLOAD_ATT_SUCC = -342342;
	public static final int AFTER_READ_MAILLIST = -354233;
	public static final int LOAD_ALL_IN_ONE_TEMP = -354252;

	public static final int REMOVE_MORE_BUTTON = -400;
	public static final int RECEIVE_MAIL_OVER = -600;
	public static final int ATT_LEN_IS_ZERO = -563244;

	public static final int NAME_PASS_FAIL = -2;

	public static final int ENCRYPTE_DECRYPTE_ERROR = -5;

	/**
	 * SET_SIGNLIST_SELECTS_POP holds this same value, so handleError treats either constant as
	 * this case.
	 */
	public static final int ACCOUNT_IS_BECONTROLLED = -354283;
	public static final String LOADING_NOW = "正在载入...";
	public static final String WARNING = "警告！";
	public static final String DELETE_ONE_MONTH_EMAIL_FAIL = "删除一个月前的所有邮件失败，请重试!";
	public static final String DELETE_TEMP_FILE = "清空Bossmail附件文件夹失败，请重试!";
	public static final String DELETE_TEMP_APK = "删除下载的自动更新临时包失败，请重试";

	public static final String DELETE_READED_EMAIL_FAIL = "清空已删除的邮件失败，请重试!";
	public static final String DELETE_NOSEL_EMAIL_FAIL = "清空自定义邮件夹邮件失败，请重试!";

	public static final String DELETE_MAIL_COMPLETELE = "确定删除？";
	public static final String DELETE_COMPLETELE = "确定删除？";

	public static final String NO_UNREAD_MAIL = "无未读邮件！";
	public static final String ATTACHMENT_CANNOT_0 = "附件大小不能为0M!";
	public static final String ATTACHMENT_CANNOT_BIGGER = "附件不能大于5M！";
	public static final String FORMAT_UNMATCHED = "某些邮箱格式不正确！";
	public static final String ADD_ATLEASE_ONE_CONTACT = "请至少添加一个收件人！";
	public static final String ADD_ATTACHMENT_FROM_OTHER = " 添加附件失败,请从其他程序中添加！";
	public static final String SAME_ATTACHMENT_ADD_FAILURE = " 相同附件，添加失败!";
	public static final String EMPTY_CURRENT_ALL = "清空当前所有？";
	public static final String DELETE_AND_FIND_FROM_TRASH = "将邮件删除到废件箱？";
	public static final String CONFIRM_CANCEL_SEND = "确认取消发送？";
	public static final String DELETING_ACCOUNT = "正在删除帐号中...";
	public static final String PASSWORD_TOO_LONG = "密码太长！";
	/**
	 * These two tokens are the expected values of msg for INPUT_ACCOUNT_ERROR. Only the "format"
	 * token changes the message; "blank" falls into the default prompt.
	 */
	public static final String INPUT_ACCOUNT_ERROR_BLANK = "blank";
	public static final String INPUT_ACCOUNT_ERROR_FORMAT = "format";
	public static final int OPEN_ATTACH_DIALOG = -354287;
	public static final int SET_UNREAD_SUCCESS = -354285;
	public static final int DOWN_CONTACT_ON_OFFLINE_MODE = -354257;
	public static final int DOWN_ATCH_ON_OFFLINE_MODE = -354288;
	public static final int RECEIVE_ON_OFFLINE_MODE = -354256;
	public static final int UPDATE_SERVER_CONNECT_FAIL = -354286;
	public static final int INPUT_SHOW_NAME = -354282;
	public static final int SEARCH_COMPLETE = -354281;
	public static final int KEY_CANNOT_BE_NONE_ERROR = -354280;
	public static final int LOAD_IN_ALLONE_TEMP = -354279;
	public static final int HANDLE_DB_ERROR = -354278;
	public static final int PASSWORD_INCONSISTENT_ERROR = -354277;
	public static final int SAVE_ACCOUNT_TO_DB_ERROR = -354276;
	public static final int NAME_IS_SHORT_ERROR = -354275;
	public static final int NAME_IS_EXISTED_ERROR = -354274;
	public static final int SIGN_IS_EXISTED_ERROR = -354273;
	public static final int CANNOT_FIND_RES_ERROR = -354271;
	public static final int MSG_NOT_SIGN_ERROR = -354270;
	public static final int DOWNLOAD_SIGN_SUCCESS = -354269;
	public static final int CANCEL_DEFAULT_SIGN_ERROR = -354268;
	public static final int DELETE_SIGN_ERROR = -354266;
	public static final int MODIFY_SIGN_ERROR = -354267;
	public static final int INPUT_EXISTED_ERROR = -354265;
	public static final int INPUT_ACCOUNT_ERROR = -354264;
	public static final int LESS_THEN_SIX_ERROR = -354263;
	public static final int INPUT_PASSWORD_ERROR = -354262;
	public static final int WRONG_USER_NAME_ERROR = -354261;
	public static final int INPUT_USER_NAME_ERROR = -354260;
	public static final int EXISTED_USER_NAME_ERROR = -354259;
	public static final int NOT_ENOUGH_CONTACT_USER_SELECTED = -354258;
	public static final int DEL_ACCOUNT_FAIL_NOTEXISTS = -354255;
	public static final int DEL_ACCOUNT = -354248;
	public static final int CLOSE_PROGRESS_DIALOG = -354242;
	public static final int RECEIVE_ALL_ACCOUNT_MAIL = -354241;
	public static final int LOAD_IN_ONE = -354240;
	public static final int DEL_SUCC = -45323;
	public static final int SHOW_DIALOG = -45324;
	public static final int DEL_FAIL = -45326;
	public static final int CLOSE_DIALOG = -45325;
	public static final int AFTER_READ_MAILCENTER = -45327;
	/**
	 * Equal to ACCOUNT_IS_BECONTROLLED. A separate case for it in handleError would not compile,
	 * because Java rejects duplicate case labels.
	 */
	public static final int SET_SIGNLIST_SELECTS_POP = -354283;
	public static final int NETWORK_UNAVAILABLE = -1235;
	public static final int FORWARD_ERROR = -7;
	public static final int SHOW_MAIL_LIST_NOTIFY_DATA_CHANGE = -354253;
	public static final int LOAD_IN_ONE_TEMP = -354251;
	public static final int DOWNLOAD_CONTACT_SUCC = -354250;
	public static final int FINSH_ACTIVITY = -354249;
	public static final int JUST_NOTIFY_CHANGE = -354284;
	public static final int SAVE_SUCC = -354246;
	public static final int SEND_SUCC = -354245;
	public static final int ACCOUNT_NOT_EXISTS_SAME_DOMAIN = -354247;
	public static final int NO_MAIL_SERVER_EXIST = -354244;
	public static final int REVERT_MAILLIST_FAIL = -45321;
	public static final int SDCARD_OUT_OF_STORAGE = -454236;
	public static final int SDCARD_IS_NOT_AMMOUNT = -454237;
	public static final int Attachment_IS_NOT_EXIST = -454238;
	public static final int Attachment_IS_REMOVE = -454239;
	public static final int ERROR_OPEN_FILE = -354235;
	public static final int OUT_OF_ATT_LEN = -563242;
	public static final String DOWNLOAD_FAILURE = "下载失败！";
	public static final String DOWNLOAD_SUCCESS = "下载成功！";
	public static final String SEND_FAILURE = "发送失败！";
	public static final String FETCHING_MAIL_NOW = " 正在收取邮件...... ";
	public static final String FETCHING_SETTING = "获取设置中...";
	public static final int OFFLINE_MODE = -23523;
	public static final int ATTACH_FILE_NOT_EXIST = -354230;
	public static final int ATTACH_SIZE_OVER = -354232;
	public static final String DELETE_FAILURE = "删除失败！";
	public static final String PLEASE_WAIT = "请稍候...";
	public static final String IS_SAVING_DRAFT = "是否保存草稿？";
	public static final String IS_UPDATING = "正在检查升级中，请勿频繁操作！";
	public static final int NO_ZZY_ACCOUNT = -354243;
	public static final int OVERFLOW = -1213;
	public static final String DELETE_SUCCESS = " 删除成功！ ";
	public static final String DOWNLOADING_PICTURES = "正在下载图片...";
	public static final String DELETE_CONFORM = "删除确认";
	public static final int DOWNLOAD_PIC_SUCC = -342344;
	public static final int MAIL_ADDRESS_NOT_EXIST = -402;
	public static final int USER_PASSWORD_ERROR = -403;
	public static final int DOWNLOAD_PIC_FAIL = -342345;
	public static final int DOWNLOAD_MAIL_FAIL = -232352;
	/**
	 * FAIL and SUCC have no case in handleError, which returns false for them without showing
	 * anything. handleFail exists for callers that want the generic failure text.
	 */
	public static final int FAIL = -1;
	public static final int SUCC = 0;
	public static final String OPEN_MAIL_FALURE = "打开邮件失败！";
	public static final int OUT_OF_TRAFFIC = -1234;
	public static final int DBACTION_ERROR = -45320;
	public static final int SHOW_BATCH_SELECT = -45322;
	public static final int SOCKET_TIME_OUT = -3221;
	public static final int SOCKET_UNREACHABLE = -32234;
	/**
	 * The only positive code in the table. handleError maps it to handleSending.
	 */
	public static final int SENDING = 100000;
	public static final String MOVE_MAIL_SUCCESS = " 移动邮件成功！";
	public static final String MOVE_MAIL_FAILURE = " 移动邮件失败！";
	public static final String OPERATING_NOW = "正在操作...";
	public static final String OPEN_MAIL_FAIL = "打开邮件失败！ \n";
	public static final int SERVER_NET_CONN_FAIL = -3;
	public static final int SERVER_NO_MAIL_FOLDER = -6;
	public static final String CANNOT_FIND_ACCOUNT = "帐号找不到！";

	/**
	 * Returns true when ErrorCode matched a case and its helper ran, and false otherwise. msg is
	 * only consulted by DOWNLOAD_MAIL_FAIL, DOWNLOAD_ATT_SUCC, INPUT_ACCOUNT_ERROR,
	 * EXISTED_USER_NAME_ERROR and ACCOUNT_NOT_EXISTS_SAME_DOMAIN; every other case ignores it, so
	 * null is acceptable there.
	 */
	public static boolean handleError(Activity context, int ErrorCode, String msg) {
		// Runs before the switch, so success codes and unrecognised codes are logged too, with msg
		// printed as "null" when absent.
		logger.error("ErrorCode:" + ErrorCode + " msg:" + msg);
		switch (ErrorCode) {
		case NO_ZZY_ACCOUNT:
			handleNoZzyAccount(context);
			break;
		case SENDING:
			handleSending(context);
			break;
		case OUT_OF_TRAFFIC:
			handleOutOfTraffic(context);
			break;
		case SOCKET_TIME_OUT:
			handleSocketTimeOut(context);
			break;
		case SOCKET_UNREACHABLE:
			handleSocketUnreachable(context);
			break;
		case PASS_FAIL:
			handlePassFail(context);
			break;
		case Attachment_IS_NOT_EXIST:
			handleAttachmentIsNotExist(context);
			break;
		case Attachment_IS_REMOVE:
			handleAttachmentIsRemove(context);
			break;
		case NETWORK_UNAVAILABLE:
			handleNetworkUnavailable(context);
			break;
		case OFFLINE_MODE:
			handleOffLineMode(context);
			break;
		case SERVER_INNER_FAULT:
			handleServerInnerFault(context);
			break;
		case SERVER_NET_CONN_FAIL:
			handleServerNetConnFail(context);
			break;
		case FORWARD_ERROR:
			handleForwardError(context);
			break;
		case SERVER_NO_MAIL_FOLDER:
			handleServerNoMailFolder(context);
			break;
		case ENCRYPTE_DECRYPTE_ERROR:
			handleEncryptOrDecryptError(context);
			break;
		case DOWNLOAD_MAIL_FAIL:
			// A non-null msg is treated as the count of mails that failed and gets spliced into a
			// message. A null msg falls back to the connection-failure overload.
			if (msg != null) {
				handleDownloadMailFail(context, msg);
			} else {
				handleDownloadMailFail(context);
			}
			break;

		case OUT_OF_ATT_LEN:
			handleOutOfAttLen(context);
			break;
		case ATT_LEN_IS_ZERO:
			handleAttLenIsZero(context);
			break;
		case DOWNLOAD_PIC_SUCC:
			handleDownloadPicSucc(context);
			break;
		case DOWNLOAD_PIC_FAIL:
			handleDownloadPicFail(context);
			break;
		case DOWNLOAD_ATT_FAIL:
			handleDownloadAttFail(context);
			break;
		case DOWNLOAD_ATT_SUCC:
			// msg is shown exactly as given, so the caller supplies the whole success text.
			handleDownloadAttSucc(context, msg);
			break;

		case INPUT_ACCOUNT_ERROR:

			// msg is matched against INPUT_ACCOUNT_ERROR_FORMAT inside the helper rather than
			// shown.
			handleInputAccountError(context, msg);
			break;
		case EXISTED_USER_NAME_ERROR:
			handleExistedUserNameError(context, msg);
			break;
		case WRONG_USER_NAME_ERROR:
			handleWrongUserNameError(context);
			break;
		case INPUT_USER_NAME_ERROR:
			handleInputUserNameError(context);
			break;
		case INPUT_PASSWORD_ERROR:
			handleInputPasswordError(context);
			break;
		case LESS_THEN_SIX_ERROR:
			handleLessThenSixError(context);
			break;
		case INPUT_EXISTED_ERROR:
			handleInputExistedError(context);
			break;
		case DELETE_SIGN_ERROR:
			handleDeleteSignError(context);
			break;
		case MODIFY_SIGN_ERROR:
			handleModifySignError(context);
			break;
		case CANCEL_DEFAULT_SIGN_ERROR:
			handleCancelDefaultSignError(context);
			break;
		case DOWNLOAD_SIGN_SUCCESS:
			handleDownloadSignSuccess(context);
			break;
		case MSG_NOT_SIGN_ERROR:
			handleMsgNotSignError(context);
			break;
		case CANNOT_FIND_RES_ERROR:
			handleCannotFindResError(context);
			break;
		case SIGN_IS_EXISTED_ERROR:
			handleSignIsExistedError(context);
			break;
		case NAME_IS_EXISTED_ERROR:
			handleNameIsExistedError(context);
			break;

		case NOT_ENOUGH_CONTACT_USER_SELECTED:
			handleNotEnoughContactUserSelected(context);
			break;
		case RECEIVE_ON_OFFLINE_MODE:
			handleReceiveOnOffLineModeError(context);
			break;
		case DOWN_CONTACT_ON_OFFLINE_MODE:
			handleDownContactOnOffLineModeError(context);
			break;
		case DOWN_ATCH_ON_OFFLINE_MODE:
			handleOffLineDowload(context);
			break;
		case DOWNLOAD_CONTACT_SUCC:
			handleDownloadContactSuccess(context);
			break;
		case NAME_IS_SHORT_ERROR:
			handleNameIsShortError(context);
			break;
		case SAVE_ACCOUNT_TO_DB_ERROR:
			handleSaveAccountToDbError(context);
			break;
		case PASSWORD_INCONSISTENT_ERROR:
			handlePasswordInconsistent(context);
			break;
		case HANDLE_DB_ERROR:
			handleDbError(context);
			break;
		case KEY_CANNOT_BE_NONE_ERROR:
			handlekeyCannotBeNoneError(context);
			break;
		case INPUT_SHOW_NAME:
			handleNoInputShowName(context);
			break;
		case UPDATE_SERVER_CONNECT_FAIL:
			handleUpdateServerConnectFail(context);
			break;
		case NAME_PASS_FAIL:
			handleNamePassFail(context);
			break;

		case ACCOUNT_NOT_EXISTS_SAME_DOMAIN:
			// msg is passed along, but the helper shows a fixed recipient-not-found text.
			handleAccountNotExistsSameDomain(context, msg);
			break;

		case SEND_SUCC:
			handleSendSucc(context);
			break;

		case SAVE_SUCC:
			handleSaveSucc(context);
			break;
		case NO_MAIL_SERVER_EXIST:
			handleNoMailServerExist(context);
			break;
		case ACCOUNT_IS_BECONTROLLED:
			handleAccountIsBeControlled(context);
			break;
		case SDCARD_OUT_OF_STORAGE:
			handleSdcardOutOfStorage(context);
			break;
		case SDCARD_IS_NOT_AMMOUNT:
			handleSdcardIsNotAmount(context);
			break;
		case OUT_OF_STORAGE:
			handleOutOfStorage(context);
			break;
		case ERROR_OPEN_FILE:
			handleOpenFileError(context);
			break;
		case EMAIL_ADDRESS_ERROR:
			handleEmailAddressError(context);
			break;
		case UPDATE_FAIL:
			handleUpdateFail(context);
			break;
		case TOO_MANY_CONNECTION:
			// This case reuses handleNamePass, the twin of handleNamePassFail, so both codes show
			// the same address-or-password text.
			handleNamePass(context);
			break;
		default:
			// Unrecognised codes show nothing. The false result lets the caller fall back to its
			// own handling.
			return false;

		}
		return true;
	}

	/**
	 * Used for DOWN_ATCH_ON_OFFLINE_MODE: reports that the attachment download failed because the
	 * app is offline.
	 */
	public static void handleOffLineDowload(Activity context) {
		String msg = "目前处于离线状态，附件下载失败！";
		ZzyUtil.showToast(context, msg, true);
	}

	/**
	 * Despite the offline-mode code, it shows the check-your-network text rather than an offline
	 * text.
	 */
	public static void handleOffLineMode(Activity context) {
		String msg = "连接服务器失败，请检查网络连接是否正常！";
		ZzyUtil.showToast(context, msg, true);
	}

	/**
	 * Not reached from handleError. It checks isOnline before isNetConnect, which is the reverse
	 * of handleReceiveOnOffLineModeError. With isOnline false, it shows the offline contacts text
	 * whatever isNetConnect is. With isOnline true and isNetConnect false, it shows the network
	 * text. With both flags true, it shows nothing.
	 */
	public static void handleDownloadContactError(Context context) {
		if (!GlobleData.isOnline) {
			String msg = "目前处于离线状态，通讯录下载失败！";
			ZzyUtil.showToast(context, msg, true);
		} else if (!GlobleData.isNetConnect) {
			String msg = "连接服务器失败，请检查网络连接是否正常！";
			ZzyUtil.showToast(context, msg, true);
		}
	}

	/**
	 * Not reached from handleError. Callers use it when contacts download stops at the traffic
	 * limit.
	 */
	public static void handleTrafficOver(Activity context) {
		String msg = "使用流量已达到上限，通讯录下载失败！";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleForwardError(Activity context) {
		// Several helpers pad the text with spaces before or after; the padding is part of the
		// shown string.
		String msg = " " + "转发邮件失败";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleServerNoMailFolder(Activity context) {
		String msg = " " + "本地无邮件目录" + " ";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleEncryptOrDecryptError(Activity context) {
		String msg = " " + "解压解密错误" + " ";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleServerInnerFault(Activity context) {
		String msg = " " + "服务器内部异常" + " ";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleServerNetConnFail(Activity context) {
		String msg = " " + "连接服务器失败，请检查网络连接是否正常！";
		ZzyUtil.showToast(context, msg, true);
	}

	/**
	 * Not reached from handleError, since FAIL has no case there.
	 */
	public static void handleFail(Activity context) {
		String msg = " " + "失败，未知错误" + " ";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleSaveSucc(Activity context) {
		String msg = " " + "保存成功" + " ";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleSendSucc(Activity context) {
		String msg = " " + "发送成功" + " ";
		ZzyUtil.showToast(context, msg, true);
	}

	/**
	 * The parameter s is not used in the message, so every caller sees the same
	 * recipient-not-found text.
	 */
	public static void handleAccountNotExistsSameDomain(Activity context,
			String s) {
		String msg = "收件人地址不存在！";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleNamePass(Activity context) {
		String msg = "邮箱地址或密码错误！";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleNamePassFail(Activity context) {
		String msg = "邮箱地址或密码错误！";
		ZzyUtil.showToast(context, msg, true);
	}

	/**
	 * Takes a Context rather than an Activity, so non-Activity callers can use it. handleError's
	 * Activity argument also fits, because Activity is a Context.
	 */
	public static void handleUpdateFail(Context context) {
		String msg = "升级失败，请稍后重试！";
		ZzyUtil.showToast(context, msg, true);
	}

	/**
	 * This helper and the two after it cover UPDATE_SDCARD_IS_UNMOUNT, UPDATE_SDCARD_IS_FULL and
	 * UPDATE_NO_NEED. None of them is dispatched by handleError.
	 */
	public static void handleUpdate_Sdcard_Is_Unmount(Context context) {
		String msg = "未发现SD卡，无法升级！";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleUpdate_Sdcard_Is_Full(Context context) {
		String msg = "存储空间不足，无法升级！";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleUpdate_No_Need(Context context) {
		String msg = "您正在使用的已是最新版本！";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handlePassFail(Activity context) {
		String msg = "请检查密码是否正确！";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleNoMailServerExist(Activity context) {
		String msg = "原邮件不存在，不能转发原邮件的附件！ ";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleOutOfStorage(Activity context) {
		String msg = "存储空间不足！ ";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleSdcardOutOfStorage(Activity context) {
		String msg = "SD卡存储空间不足！ ";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleSdcardIsNotAmount(Activity context) {
		String msg = "无法将附件保存到SD卡。 ";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleAttachmentIsNotExist(Activity context) {
		String msg = "附件不存在。 ";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleAttachmentIsRemove(Activity context) {
		String msg = "附件已被删除！ ";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleOpenFileError(Activity context) {
		String msg = "您的手机不支持该附件查看！";
		ZzyUtil.showToast(context, msg, true);
	}

	/**
	 * This helper and the download helpers after it, through handleDownloadMailFail(context, num),
	 * pass false as the showToast flag, while most other helpers pass true.
	 */
	public static void handleOutOfAttLen(Activity context) {
		String msg = "附件大于5MB，不支持下载！";
		ZzyUtil.showToast(context, msg, false);
	}

	public static void handleAttLenIsZero(Activity context) {
		String msg = "附件为空，下载失败！";
		ZzyUtil.showToast(context, msg, false);
	}

	public static void handleDownloadPicSucc(Activity context) {
		String msg = "下载图片成功！";
		ZzyUtil.showToast(context, msg, false);
	}

	public static void handleDownloadPicFail(Activity context) {
		String msg = "下载图片失败，请重试...";
		ZzyUtil.showToast(context, msg, false);
	}

	public static void handleDownloadAttFail(Activity context) {
		String msg = "下载附件失败！";
		ZzyUtil.showToast(context, msg, false);
	}

	/**
	 * msg goes to showToast unchanged; what showToast does with null is up to showToast.
	 */
	public static void handleDownloadAttSucc(Activity context, String msg) {
		ZzyUtil.showToast(context, msg, false);
	}

	/**
	 * num is concatenated unformatted. For num "3", the text reads: a total of 3 could not be
	 * downloaded, please view the mail on the Web.
	 */
	public static void handleDownloadMailFail(Activity context, String num) {
		String msg = "总共有" + num + "未能成功下载，请从Web上查看邮件";
		ZzyUtil.showToast(context, msg, false);
	}

	/**
	 * Chosen by handleError when DOWNLOAD_MAIL_FAIL arrives without a count. It shows the general
	 * network-failure text with the true flag.
	 */
	public static void handleDownloadMailFail(Activity context) {
		String msg = "连接服务器失败，请检查网络连接是否正常！";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleSocketUnreachable(Activity context) {
		String msg = "连接服务器失败，请检查网络连接是否正常！ ";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleSocketTimeOut(Activity context) {
		String msg = "网络连接超时";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleOutOfTraffic(Activity context) {
		String msg = "使用流量已达到上限！";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleNoZzyAccount(Activity context) {
		String msg = "非Bossmail邮箱帐户！创建失败。";
		ZzyUtil.showToast(context, msg, false);
	}

	public static void handleAccountIsBeControlled(Activity context) {
		String msg = "邮箱帐户被登录限制！";
		ZzyUtil.showToast(context, msg, false);
	}

	/**
	 * Same wording as handleSocketUnreachable, but it passes false as the flag instead of true.
	 */
	public static void handleNetworkUnavailable(Activity context) {
		String msg = "连接服务器失败，请检查网络连接是否正常！ ";
		ZzyUtil.showToast(context, msg, false);
	}

	/**
	 * DEL_SUCC and DEL_FAIL have no case in handleError, so callers invoke this helper and
	 * handleDelFail directly.
	 */
	public static void handleDelSucc(Activity context) {
		String msg = "操作成功";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleDelFail(Activity context) {
		String msg = "操作失败";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleEmailAddressError(Activity context) {
		String msg = "电子邮件地址错误";
		ZzyUtil.showToast(context, msg, false);
	}

	public static void handleSending(Activity context) {
		String msg = "正在发送";
		ZzyUtil.showToast(context, msg, false);
	}

	/**
	 * Checks isNetConnect first. With both flags false, it shows the network text, not the offline
	 * text. With isNetConnect true and isOnline false, it shows the offline mail-receive text.
	 * With both flags true, it shows nothing, although handleError still returns true.
	 */
	public static void handleReceiveOnOffLineModeError(Activity context) {
		if (!GlobleData.isNetConnect) {
			String msg = "连接服务器失败，请检查网络连接是否正常！";
			ZzyUtil.showToast(context, msg, true);
		} else if (!GlobleData.isOnline) {
			String msg = "目前处于离线状态，邮件收取失败！";
			ZzyUtil.showToast(context, msg, true);
		}
	}

	public static void handleDownContactOnOffLineModeError(Activity context) {
		String msg = "目前处于离线状态，通讯录下载失败！";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleDownloadContactSuccess(Activity context) {
		String msg = "下载成功！";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleNotEnoughContactUserSelected(Activity context) {
		String msg = "至少选择一个联系人信息！";
		ZzyUtil.showToast(context, msg, true);
	}

	/**
	 * A null msg gives the generic already-exists text. Otherwise msg is taken as the account name
	 * and placed in the middle of the text; for msg "x", the text reads: mail account x is already
	 * in use.
	 */
	public static void handleExistedUserNameError(Activity context, String msg) {
		if (msg == null) {
			msg = "您的邮箱帐户已存在！";
		} else {
			msg = "邮箱帐户" + msg + "已使用！";
		}

		ZzyUtil.showToast(context, msg, true);

	}

	public static void handleInputUserNameError(Activity context) {
		String msg = "请输入邮箱地址！";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleWrongUserNameError(Activity context) {
		String msg = "邮箱地址格式错误！";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleInputPasswordError(Activity context) {
		String msg = "请输入密码！";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleLessThenSixError(Activity context) {
		String msg = "邮箱密码格式错误，请输入6-25个字符！";
		ZzyUtil.showToast(context, msg, true);
	}

	/**
	 * Only an exact, case-sensitive match with "format" gives the format-error text. null, "blank"
	 * or any other value gives the prompt to enter an account. Because the check is equals on the
	 * constant's value, a caller must pass that token and not a message.
	 */
	public static void handleInputAccountError(Activity context, String msg) {
		if (msg != null) {
			if (msg.equals(INPUT_ACCOUNT_ERROR_FORMAT)) {
				msg = "邮箱地址格式错误！";
				ZzyUtil.showToast(context, msg, true);
			} else {
				msg = "请输入Bossmail邮箱帐户！";
				ZzyUtil.showToast(context, msg, true);
			}
		} else {
			msg = "请输入Bossmail邮箱帐户！";
			ZzyUtil.showToast(context, msg, true);
		}

	}

	public static void handleInputExistedError(Activity context) {
		String msg = "请使用已创建Bossmail邮箱帐户！";
		ZzyUtil.showToast(context, msg, true);

	}

	public static void handleDeleteSignError(Activity context) {
		String msg = "删除必须要选中至少一个签名！";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleModifySignError(Activity context) {
		String msg = "修改签名必须只能选中一个签名！";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleCancelDefaultSignError(Activity context) {
		String msg = "请选中默认签名！";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleDownloadSignSuccess(Activity context) {
		String msg = "下载签名成功！";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleMsgNotSignError(Activity context) {
		String msg = "无签名！";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleCannotFindResError(Activity context) {
		String msg = "找不到数据源！";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleSignIsExistedError(Activity context) {
		String msg = "该名称已存在，请重输！";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleNameIsExistedError(Activity context) {
		String msg = "对不起，您输入的邮件夹名称重复！";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleNameIsShortError(Activity context) {
		String msg = "请输入邮件夹名称！";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handleSaveAccountToDbError(Activity context) {
		String msg = "创建/修改账号失败，请重新操作一次！";
		ZzyUtil.showToast(context, msg, true);
	}

	public static void handlePasswordInconsistent(Activity context) {
		String msg = "密码和确认密码不一致！";
		ZzyUtil.showToast(context, msg, true);
	}

	/**
	 * Takes a Context like handleUpdateFail, so code outside an Activity can report database
	 * failures.
	 */
	public static void handleDbError(Context context) {
		String msg = "数据操作失败，请重新操作！";
		ZzyUtil.showToast(context, msg, true);

	}

	public static void handlekeyCannotBeNoneError(Activity context) {
		String msg = "请输入搜索关键字！";
		ZzyUtil.showToast(context, msg, true);

	}

	public static void handleNoInputShowName(Activity context) {
		String msg = "请输入显示姓名！";
		ZzyUtil.showToast(context, msg, true);

	}

	public static void handleUpdateServerConnectFail(Activity context) {
		String msg = "连接升级服务器失败！";
		ZzyUtil.showToast(context, msg, true);
	}

	/**
	 * WILLOVERFLOW has no case in handleError, so this helper is only reached by direct calls. It
	 * reports that a download did not start because it would exceed the configured traffic limit.
	 */
	public static void handleWilOverFlow(Activity context) {
		String msg = "未能开始下载，原因：本次下载将超过设置的流量上限。";
		ZzyUtil.showToast(context, msg, true);

	}
}
