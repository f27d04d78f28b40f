/*
 * Holds the mail client's process-wide state as static members: operation and result codes,
 * interface strings, folder-name tables, settings choices, flags shared between screens and
 * services, and the list of signed-in accounts. Every account method reads or changes the one
 * ArrayList m_uaList, so an account added through any add method is then found by the lookups by
 * index, username, id or add time. The path helpers choose a storage root, which is external
 * storage plus a fixed subfolder when it is present, and otherwise the internalPath field. The
 * internal fallbacks return null until some caller assigns internalPath. The static block fills
 * the two fixed folder lists when the class loads.
 */
package com.norsavan.data;

import android.content.Context;
import android.content.Intent;

import com.norsavan.client.NotificationHelper;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.receive.ReceiveMailManager;
import com.norsavan.client.service.MailService;
import com.norsavan.client.util.FileUtil;
import com.norsavan.client.xmpppush.NotificationService;
import com.norsavan.client.xmpppush.ServiceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.calneno.server.data.FolderList;

public class GlobleData {

	/*********************************      本地静态变量      ****************************************/
	private static final Logger logger = Logger.getLogger(GlobleData.class);									//系统日志获取，全局日志名
	public static final int ONGOING_NOTIFICATION_ID =10000;// noti id
    /**
     * Result codes 1 to 3 are positive and ALL_RECIEVE_ERROR is negative, so a caller can test the
     * sign to separate the error from the other outcomes.
     */
    public static final int SEND_MAIL_SUCCESS = 1;
    public static final int SEND_MAIL_FAILURE = 2;
    public static final int NO_UNREAD_MAIL_EXIST = 3;
    public static final int ALL_RECIEVE_ERROR = -5;
    public static final int FOLDER_TYPE_STAR = 1;
	public static final String UTF_8_ENCODEING = "UTF-8";												//默认编码
	/**
	 * The three direction codes are 1, 2 and 3, all distinct, so one int can say which
	 * list-to-list conversion is meant.
	 */
	public static final int FROM_SFL_TO_SDFM = 1;														//SFLToSDFMList
    public static final int FROM_ANY_TO_AOR_A = 2;														//AnyToAORAList
    public static final int FROM_SDFM_TO_AOR_R = 3;														//SDFMToAORRList
    /**
     * The list-action codes run from 0 to 6 with no repeats, so a switch on the chosen action
     * cannot mix up two operations.
     */
    public static final int SML_METHOD_DEL_TO_TRASH = 0;	 											//删除到垃圾桶
    public static final int SML_METHOD_DEL = 1;															//删除
  	public static final int SML_METHOD_SET_READ = 2;													//设置已读
  	public static final int SML_METHOD_SET_UNREAD = 3;													//设置未读
  	public static final int SML_METHOD_SET_STAR = 4;													//加星标
  	public static final int SML_METHOD_SET_NOSTAR = 5;													//去除星标
  	public static final int SML_METHOD_REVERT = 6;														//恢复
  	public static final String MAIL_CONTACT = "邮件通讯录";
    public static final String MOBILE_CONTACT = "手机通讯录";
    public static final String SHOW_PICTURE = "显示图片";
    public static final String COPY_SEND = "抄送: ";
    public static final String FolderHolder_NAME="name";
	//注册信息，缺省为"1"
	public static String REGISTEREX_INFO = "1";
	/**
	 * Register is 0 and unregister is 1, so any nonzero value chooses unregistering if a caller
	 * only tests for zero.
	 */
	public static final int PUSH_REGISTER = 0;
	public static final int PUSH_UNREGISTER = 1;
	public static final String ALIAS = "alias";
	public static final String CHECK = "check";
	public static final String PATI = "pati";
	public static final String FETCH = "fetch";
	//android push
    public static Intent serviceIntent;
    public static final String APK_NAME = "WSClient.apk";
	/**
	 * INSTANCE and WAIT are the two values 0 and 1 of a single mode flag.
	 */
	public static final int INSTANCE = 0;
	public static final int WAIT = 1;
	//从数据库中取出文件夹列表时的深度。目前只需要根文件夹和它的直接子文件夹
	public static final int MAX_FOLDER_DEPTH = 2;
	//应用程序添加邮件帐号的最大个数
	public static final int ACCOUNT_MAX_NUM = 5;
	//横竖屏切换中公用结果返回源常量
	public static final int EDIT_SIGN_TO_SUGNUSER = 1;
	//邮件已删除到废件箱,在长按界面操作结束处会出现
	public static final String DELETE_MAIL_TO_TRASH = " 将邮件删除到废件箱  ";
	//点击邮件列表底角"载入更多"时的字符串
	public static final String SEE_MORE = " 载入更多 ";
	//下载中的提示
	public static final String IS_DOWNING = "正在下载...";
	//邮件阅读时的接收时间
	public static final String RECEIVE_TIME = "接收时间: ";
	//邮件阅读时的发送时间
	public static final String SEND_TIME = "发送时间: ";
	//邮件阅读时的发件人
	public static final String SENDER = "发件人";
	//邮件阅读时的收件人
	public static final String RECEIVER = "收件人:";
	//邮件阅读时的主题                                               
	public static final String SUBJECT = "主题：";
	//邮件阅读时的抄送人
	public static final String COPY_SENDER = "抄送人: ";
	//复选框时未选择状态
	public static final int SELDEF_UNSELECTED = 0;
	//复选框时锁住状态
	public static final int SELDEF_LOCKED = 1;
	//复选框时选择状态
	public static final int SELDEF_SELECTED = 2;
    /**
     * 12 here and CONVERT_GZ_DES = 11 further down are different, so the two target formats can be
     * told apart by their value.
     */
    public static final int CONVERT_7Z_DES = 12;
    //SD卡根目录
    public static String SDCARD_DIR_1 = "/mnt/sdcard";
    public static String SDCARD_DIR_2 = "/sdcard";
    //当前界面上下文
    public static Context currentContext = null;
    public static boolean isUpdating = false;
    //是否选择差异 
    public static boolean isChecked = false;
    //服务器是否选择了同步
    public static boolean ISALL = false;
    //错误日志(全局变量)
    public static String ERRORCONLLECTION = "";
    //声明folderlist返回码
    public static int folderListFetchMessage = 0;
    //标识folderlist命令是时第一个登陆还是每次登陆
    public static boolean isAccountFetch = false;
    //HTML内容的尾部与头部
    public static final String foot = "</HTML>";
	/**
	 * An HTML body is built as front, then the content, then foot, and front declares UTF-8 twice,
	 * through Content-Type and through Content-Language.
	 */
	public static final String front = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\"><HTML><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta http-equiv=\"Content-Language\" content=\"utf-8\" />";
    //手机类型标识（480即定义手机平板是否短屏）
	public static int isShort = 0;
	/**
	 * Has no initializer, so it reads as 0.0 until something assigns it.
	 */
	public static double dips;
    
    
    /*********************************      本地公共常量      ****************************************/
	//文件传输块大小
    public static int BLOCK_SIZE = 512000; //512K
    /**
     * Holds the same 512000 bytes as BLOCK_SIZE, but it is a separate field, so changing one
     * leaves the other unchanged.
     */
    public static int MAIL_BLOCK_SIZE = 512000; //512K
    public static final String NO_MATCH_DATA ="无匹配数据";
    public static final String REMIND_RING = "提醒铃声";
    public static final String DEFAULT_VOICE_STR = "默认铃声";
    public static final String SLIENT_VOICE_STR = "静音";
	public static final String PERSON_SPLIT_STR = ";";												//联系人拼装的分割符
	public static final String ORIGINAL_TEXT = "原文";	
	/**
	 * At -50 it lies below ALL_RECIEVE_ERROR (-5), so both can be returned through the same int
	 * without clashing.
	 */
	public static int INTERRUPT = -50;
	public static final int CONVERT_GZ_DES = 11;													//文件拷贝填入目标类型	
	 public static final String IS_OPENING = "请稍等，正在加载预览内容...";
	//附件缓存文件夹
	public static String email_cache = "email";
	public static String box_cache = "box_cache";
	public static Object receivingMailLock = new Object();											
	//邮件编辑框的最大字符串
	public static int MAX_EDIT_LENGTH = 256; 
	//邮件最大数量
	public static int MAX_MAIL_COUNT = 8000;
	public static String MAX_EDIT_MSG = "您输入的字符超过长度限制";
	public static final int MAIL_FETCH_UNIT = 1;
	public static final int LOOPER_SLEEP_TIME = 30;													//刷新间隙时间
	public static final int MAX_PASSWORD_LENGTH = 25;												//允许输入密码的最大长度
    public static final int MAX_SIGN_COUNT = 100;													//邮件签名最多只能有100个
	//自定义文件夹的排序方式
	public static final int SELDEF_SORT_CREATETIME = 0;											
	/**
	 * Each sort code is one more than the previous one, so the three values are 0, 1 and 2 and can
	 * index a three-entry list of sort labels.
	 */
	public static final int SELDEF_SORT_FOLDERNAME = SELDEF_SORT_CREATETIME + 1;
	public static final int SELDEF_SORT_MAILCOUNT = SELDEF_SORT_FOLDERNAME + 1;
	public static final int CLICK_FOR_MORE_BUTTON_HEIGHT=60;										//点击载入更多显示按钮的高度
    
	
	/*********************************      邮箱默认文件夹常量表        ****************************************/
    public static final String INBOX_NAME = "INBOX";	
    /**
     * Default folder names are dot-separated paths under INBOX, and the folder tables further down
     * use the same strings.
     */
    public static final String INBOX_SENT_NAME = "INBOX.Sent";            
    public static final String INBOX_TOBESENT_NAME = "INBOX.ToBeSent";
    public static final String INBOX_DRAFTS_NAME = "INBOX.Drafts";
    public static final String INBOX_FAX_NAME = "INBOX.Fax";
    public static final String INBOX_TRASH_NAME = "INBOX.Trash";
    public static final long MAX_LAST_UID = -1;											//表示取最大末尾邮件
    
    
    /**********************************      适配器传递      *********************************/
	public static final String NAME = "name";
	public static final String ALL_COUNT = "/总数";
	public static final String CURRENT_COUNT = "当前个数";
	public static final String UNIT_COUNT_GE = "个";
	public static final String PROGRESS_ACTION_TITLE = "请稍等";
	public static final String PROGRESS_ACTION_TEXT = "正在加载数据...";										//适配器操作信息提示框
	public static final String HAVE_SELECT = "已选：";
	public static final String SAVING = "正在保存";
	public static final String IS_SEARCHING ="正在搜索中，请稍候...";
	public static final String IS_SORTING = "正在排序中，请稍候...";
	public static final String  IS_SENDING = "正在发送";
	public static final String  IS_UPDATING = "正在下载新版本，请稍候...";
	public static final String  INSERT_SIGNATURE = "插入签名";
	public static final String  PLEASE_SELECT = "请选择";
	public static final String  NO_SUBJECT = "无主题";
	public static final String  UNNAME = "未命名";
	public static final String  HTML_MIMETYPE = "text/html";										//html邮件类型
	/**********************************     时间svn     *************************************/
	
	public static   String verStr = "V"; //版本信息
	public static  String ver = ""; //版本信息
	/**********************************     联系人svn     *************************************/
	public static int CONTACT_TYPE_3=3;
	public static int CONTACT_TYPE_4 = 4;
	public static int CONTACT_TYPE_5=5;
	public static int AddContactResultCode = 30;
	
	/**********************************     掉线处理svn     *************************************/
	public static boolean isOnline = true;
	public static final String UPDATE_ACTIVITY_ACTION = "update_activity_action";
	
	/**********************************     彩信      *************************************/
	 public static int DELAY_COUNT = 500000;		//延时开始的条件，循环次数
	 public static int DELAY_TIME = 50;		//单位ms
	 public static int SEND_STYLE =  0;//0表示彩信，1表示普通邮件
	 public static boolean Have_new_Mail = true;
	 
	/**********************************     通知      **************************************/
	public static final String Notifacation_Title = "Bossmail手机邮";
	/**
	 * Built once when the class loads and declared final, so every caller shares this one helper.
	 */
	public static final NotificationHelper notification = new NotificationHelper();
	public static NotificationService notificationService = null;
	/**
	 * Typed as MailService despite its name, and null until assigned, so callers have to check it
	 * before use.
	 */
	public static MailService context = null;
	/**********************************     xmpp      **************************************/
	public static ServiceManager xmppService = null;
	public static boolean isShowNoNewMail = false; //是否显示无新邮件
	public static boolean IS_START_LOADING_DATA = false; // 高延时读取数据
	public static boolean IS_LOGIN = false; // 是更新还是登录
	public static boolean IS_LOGIN_SHOWMENU = false; // 是更新还是显示菜单
	public static int START_PAGE_INDEX =1;
	public static boolean needPull = false;
    public static boolean isNetConnect = false;														//是否检测到网络链接
    public static boolean loaded = false;		
    public static boolean isReceivePushMailMes = false;
	/**********************************     彩信  ***********************************/
	public static String FOLDER_ADDRESS = "/sdcard/Bossmail_xiazai";
	public static String FOLDER_ADDRESS_PATH = "/Bossmail_xiazai/";
	 
	
	/*********************************     服务器     *************************************/
	public static  boolean isZzyAccountCreate = false;
	public static int SDK_VERSION_INT = 14;	
	public static String UNIQUE_ID = "";
	/**********************************     服务器IP地址          ************************/
	public static String IHOST = "192.168.148.77";
	public static String UPDATE_HOST = "update.server.example";
	public static String IHOST2 = "";
	
	/**
	 * Returns IHOST2 and not IHOST, so assigning IHOST does not change what this method gives.
	 */
	public static String getHost(){
		return IHOST2;
	}
	
	/**
	 * 5 * 1024 * 1024 = 5242880 bytes, and the int product fits before it is widened to long.
	 */
	public static long MAX_ATT_LENGTH = 5*1024*1024; //最大值 5M
	
	public static int retrytime=2;
	public static String convert = "2";//彩信节目效果选择 2  随机
	public static String bday =  "10000";
	public static String eday =  "0";
	public static long sequence = -1;
	/**
	 * Keeps only the first error code: after -3 is stored, a later call with -5 leaves -3, and a
	 * call with 0 leaves the field as it is, until something resets it to 0.
	 */
	public static void saveFetchMailException(int exception) {
		if(folderListFetchMessage == 0)
			folderListFetchMessage = exception;
	}

	/**
	 * Calls FileUtil.getExternalStorageDirectory() twice, once for the null check and once for the
	 * path, and returns null when no directory is reported.
	 */
	public static String getExternalPath(){
			return FileUtil.getExternalStorageDirectory() == null ? null
					: FileUtil.getExternalStorageDirectory().getPath();
	}
	
	/**
	 * Both subfolder names begin with a slash so they can be appended directly to a root path.
	 */
	private static String path = "/BossMail";
	private static String attachPath = "/Bossmail_xiazai";
	public static String mail_list_cache = "mail_list_cache";
	/**
	 * 1024 * 1024 = 1048576 bytes is the least free space getInternalPath_Space accepts.
	 */
	public static int MIN_SPACE_SIZE = 1024*1024;
	/**
	 * The only store of accounts, a plain ArrayList shared by every static account method, with
	 * membership tests that rely on UserAccount.equals.
	 */
	private static List<UserAccount> m_uaList = new ArrayList<UserAccount>();
	
	/**
	 * Adds up getUserTotalCount() over all accounts; with no accounts the result is 0.
	 */
	public static int getAllUserMailCount(){
		int count = 0;
		 Iterator<UserAccount> it = m_uaList.iterator();
	        while(it.hasNext()){
	        	UserAccount ua = it.next();
	        	count = count + ua.getUserTotalCount();
	        }
		return count;
	}
	
	/**
	 * Repeats the summing loop of getAllUserMailCount and reports full when the total reaches
	 * MAX_MAIL_COUNT. For example, 5000 + 3000 = 8000 counts as full, because the test is >=.
	 */
	public static boolean isAllUserMailFull(){
		int count = 0;
		 Iterator<UserAccount> it = m_uaList.iterator();
	        while(it.hasNext()){
	        	UserAccount ua = it.next();
	        	count = count + ua.getUserTotalCount();
	        }
		if(count >= GlobleData.MAX_MAIL_COUNT)
			return true;
		else
			return false;
	}
	

	/***************  获取附件存放的根目录******
	 * 返回外部储存路径
	 * 外部路径
	 * 如果返回null 也就是需要存放在内部空间了
	 *************/ 
	public static String getAttachPath_Space(){
		String externalPath, externalFilePath = null;
		// Both conditions must hold, a reported external root and a size above zero; if either
		// fails the method returns null and does not fall back to internal storage, unlike
		// getPath_Space.
		if (getExternalPath() != null
				&& FileUtil.getExternalStorageSize() > 0) {
			externalPath = getExternalPath() + attachPath;
			// The directory is created on first use, and the mkdirs result is not checked, so the
			// returned path may point to a folder that does not exist.
			File f = new File(externalPath);
			if (!f.exists()) {
				f.mkdirs();
			}
			externalFilePath = getExternalPath() + attachPath;
		}
		return externalFilePath;
	}
	
	/******************返回附件的存放地址  不判断剩余空间********
	 * @return
	 */
	public static String getAttachPath_NoSpace(){
		// Appends attachPath to the storage directory without checking space or creating the
		// folder.
		return FileUtil.getExternalStorageDirectory_NoSpace().getPath()+attachPath;
	}
	
	/***************  获取文件存放的根目录******
	 * 返回外部储存路径
	 * 外部不可用时返回内部路径，内部空间不足时返回null
	 *************/ 
	public static String getPath_Space(){
		// Follows the same external test as getAttachPath_Space, but when that fails it falls back
		// to getInternalPath_Space, which can itself return null.
		String externalPath, externalFilePath = null;
		if (getExternalPath() != null
				&& FileUtil.getExternalStorageSize() > 0) {
			externalPath = getExternalPath() + path;
			File f = new File(externalPath);
			if (!f.exists()) {
				f.mkdirs();
			}
			externalFilePath = getExternalPath() + path;
			return externalFilePath;
		} else {
			return getInternalPath_Space();
		}
	}
	
	/******************返回邮件的存放地址  不判断剩余空间********
	 ******************外部不可用时返回内部路径
	 * @return
	 */
	public static String getPath_NoSpace(){
		// Needs only a reported external root, skips the size check and makes no directory, and
		// falls back to the bare internal path.
		if (getExternalPath() != null) {
			return getExternalPath() + path;
		} else {
			return getInternalPath_NoSpace();
		}
	}
	
	
	
	/**
	 * Must be assigned elsewhere; while it is null, both internal getters return null and so does
	 * getPath_Space's fallback.
	 */
	public static File internalPath=null;
	/*******************内部存储器剩余空间足够时返回内部路径，否则返回null**************
	 * @return
	 */
	public static String getInternalPath_Space(){
		 // Free space is measured on the parent directory of internalPath, and the path is
		 // returned only when at least MIN_SPACE_SIZE bytes remain.
		 if(internalPath != null && FileUtil.getInternalStorageSizeByPath(internalPath.getParent()) >= MIN_SPACE_SIZE){
			 return internalPath.getPath(); 
		 }else{
			return null;
		 }
	}
	
	/*******************返回内部存储路径，未设置时返回null******
	 * @return
	 */
	public static String  getInternalPath_NoSpace(){
		if(internalPath !=null){
			return internalPath.getPath();
		}
		return null;
	}
	
	/**
	 * 添加一个user account
	 * @param ua
	 */
	public static void addUserAccount(UserAccount ua){		
		// Skips an account that is already equal to a listed one, so calling this twice with the
		// same account keeps one entry.
		if(!m_uaList.contains(ua)){
			m_uaList.add(ua);
			logger.info("addUserAccount:"+ua);
		}
	}
	
	/**
	 * 添加用户到指定的位置
	 * @param ua
	 * @param position
	 */
	public static void addUserAccountByPosition(UserAccount ua, int position){
		// Unlike addUserAccount there is no duplicate check here, and a position below 0 or above
		// size() makes List.add throw IndexOutOfBoundsException.
		m_uaList.add(position,ua);
		logger.info("addUserAccountByPosition---position:"+position+" ua:"+ua);
	}
	/**
	    * 添加一个user account
	    * @param ua
	    */
	public static void addUserAccountBySetRecvTime(UserAccount ua, boolean isFirst){
		// Whatever isFirst is, the pushServer check that follows sets recvTime to 15 in both
		// branches, so the account always ends with recvTime 15.
		if (isFirst)
			ua.recvTime = -1;
		else
			ua.recvTime = 15;
		if (ua.pushServer == 1)
			ua.recvTime = 15;
		else
			ua.recvTime = 15;
		
	    // Like addUserAccount, an equal account that is already listed is not added again, but its
	    // recvTime has been reset by the lines above in either case.
	    if(!m_uaList.contains(ua)){
		    m_uaList.add(ua);
		    logger.info("addUserAccountBySetRecvTime:"+ua);
		}
	}
	
	public static void delUserAccount(Context context, int index){
		// Removes by position, so an index outside 0 to size()-1 throws; the context argument
		// takes no part in it.
		m_uaList.remove(index);
		logger.info("delUserAccount---index:"+index+" m_uaList.size:"+m_uaList.size());
	}
	
	/**
	 * 通过用户名删除
	 * @param username
	 */
	public static void delUserAccount(String username){
        // Removes only the first account whose username matches, through the iterator so the list
        // can change during the loop; when nothing matches the list stays as it is.
        Iterator<UserAccount> it = m_uaList.iterator();
        while(it.hasNext()){
        	UserAccount ua = it.next();
        	if(ua.username.equals(username)){
        		it.remove();
        		break;
        	}
        }
        logger.info("delUserAccount---username:"+username+" m_uaList.size:"+m_uaList.size());
	}
	
	/**
	 * Same single-removal loop as the username version, matching the primitive accountId with ==.
	 */
	public static void delUserAccount(long accountId){
        Iterator<UserAccount> it = m_uaList.iterator();
        while(it.hasNext()){
        	UserAccount ua = it.next();
        	if(ua.accountId == accountId){
        		it.remove();
        		break;
        	}
        }
        logger.info("delUserAccount---accountId:"+accountId+" m_uaList.size:"+m_uaList.size());
	}
	
	/**
	 * 清除所有账户
	 */
	public static void clearAllAccount(){
	    // Empties the shared list, so every later lookup returns null or -1 until accounts are
	    // added again.
	    logger.warn("clearAllAccount");
	    m_uaList.clear();
	}
	
	/**
	 * 设置某个账号
	 * @param ua
	 * @param position
	 */
	public static void setAccount(UserAccount ua,int position){
	    // Replaces the entry at position without growing the list, so the position must already
	    // exist or List.set throws.
	    m_uaList.set(position, ua);
	    logger.info("setAccount---position:"+position+" ua:"+ua);
	}
	
	/**
	 * 返回指定数目对应的UserAccount
	 * @param index
	 * @return
	 */
	public static UserAccount getAccountByIndex(Context context, int index){
	    UserAccount ua = null;
		// On an empty list nothing is read and null is returned.
		if(m_uaList == null || m_uaList.size() == 0){
		}else{
			// A bad index is caught and printed, so callers get null instead of an exception.
			try{
				ua = m_uaList.get(index);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	    return ua; 
	}
	
	/**
	 * 返回用户位置
	 * @param accout
	 * @return
	 */
	public static int getIndexByAccount(UserAccount accout){
		// Uses equals like contains, and returns -1 when no listed account equals accout.
		return m_uaList.indexOf(accout);
	}
	
	/**
	 * 通过用户名返回用户
	 * @param username
	 * @return
	 */
	public static UserAccount getAccount(String username){
		// Returns the first account whose username equals the argument, or null; the username is
		// read straight from each listed account.
		UserAccount ua = null;
	    for (int i = 0; i<m_uaList.size(); i++) {
	        if (m_uaList.get(i).username.equals(username)) {
	        	ua = m_uaList.get(i);
	            break;
	        } 
	    }
	    return ua;
	}

	/**
	 * Same first-match search as getAccount, by accountId, and null when no account has that id.
	 */
	public static UserAccount getAccountById(long accountId) {
		UserAccount ua = null;
		for (int i = 0; i < m_uaList.size(); i++) {
			if (m_uaList.get(i).accountId == accountId) {
				ua = m_uaList.get(i);
				break;
			}
		}
		return ua;
	}
	
	/**
	 * Gives the position of the first username match, or -1, which matches what getIndexByAccount
	 * returns for a missing account.
	 */
	public static int getAccountIndex(String username){
		int retInt = -1;
		for(int i=0;i<m_uaList.size();i++){
			if(m_uaList.get(i).username.equals(username)){
				retInt = i;
				break;
			}
		}
		return retInt;
	}

	/**
	 * Finds the account with the earliest addTime; for add times of t3, t1 and t2 in list order it
	 * returns the second account, and it returns null for an empty list.
	 */
	public static UserAccount getAccountByAddTime(){
		UserAccount ua = null;
		for (int i = 0; i < m_uaList.size(); i++) {
			if(ua == null){
				ua = m_uaList.get(i);
				continue;
			}
			// The strict after() test means that among equal add times the one earlier in the list
			// wins.
			if(ua.addTime.after(m_uaList.get(i).addTime)){
				ua = m_uaList.get(i);
			}
		}
		return ua;
	}
	/**
	 * 通过文件夹id返回文件夹全名
	 * @param id
	 * @return
	 */
	public static String getFolderNameByFolderId(long id){
		// Asks each account in list order for the folder with this id and takes the full name from
		// the first one whose id is above 0; if no account has one, the result is the empty
		// string.
		String name = "";
        for (int i = 0; i < m_uaList.size(); i++) {
        	// The folder returned is used without a null check, and only its id being above 0
        	// counts as found.
        	Folder folder = m_uaList.get(i).getFolderById(id);
			if (folder.getId()>0) {
				name = folder.getFullname();
				break;
			}
		}
		return name;
	}
	
	/**
	 * 返回list size
	 * @return
	 */
	public static int getAccountSize(){
	    return m_uaList.size();
	}
	
	/**
	 * Returns the shared list itself, so changes made through it are seen by every other account
	 * method here.
	 */
	public static List<UserAccount> getAccountList(){
		return m_uaList;
	}
	
	/**
	 * 判定清单中是否存在该账户
	 * @param ua
	 * @return
	 */
	public static boolean isContainsAccount(UserAccount ua){
	    return m_uaList.contains(ua);
	}
	
	/**
	 * Indexes prefixForwardValue by the static prefix field: 0 gives the Chinese prefix, 1 gives
	 * "Fw:", and any other value throws ArrayIndexOutOfBoundsException.
	 */
	public static String getForwardPrefix(){
		return prefixForwardValue[prefix];
	}
	
	/**
	 * Same indexing as getForwardPrefix over prefixReplyValue: 0 gives the Chinese prefix and 1
	 * gives "Re:".
	 */
	public static String getReplyPrefix(){
		return prefixReplyValue[prefix];
	}
	
	/**
	 * 循环次数超过DELAY_COUNT时休眠DELAY_TIME毫秒
	 * @param cnt
	 */
	public static void Delay(int cnt){
		// Sleeps only when the loop count is above DELAY_COUNT; with the defaults, cnt 500001
		// sleeps 50 ms and cnt 500000 does not.
		if(cnt > DELAY_COUNT){
			try{
				Thread.sleep(DELAY_TIME);
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Printed from finally, so the message appears even when the sleep is interrupted
				// and the exception is printed.
				System.out.println(Thread.currentThread().getId() + " delay " + DELAY_TIME + " ms.");
			}
		}
	}
	
	
	/*********************************      本地自定义变量      ****************************************/
	public static String username = "";
	/**
	 * Created when the class loads, so every caller shares this single receive manager.
	 */
	public static ReceiveMailManager receiveMailManager = new ReceiveMailManager();
	public static int autoUpdate = 0;
	public static int autoStart = 1;
	public static String localPass = "";
	
	/*********************************     前缀设置  *************************************/
	public static int prefix = 0;
	//原始邮件分隔标记
	public static String SOURCE_MAIL_MARK = "\n--------原始邮件--------\n";
	/********************************* 设置 提醒铃声 string[]***************************************/
	public static int newVoice = 0;
	/**
	 * -1 starts outside any valid index into a choice array.
	 */
	public static int newVoicePos = -1;
	public static String newVoiceName = "1";
	public static int newVibrate = -1;
	 
	public static int loadMoreMail = 1;
	public static int fastDrag = 0;
	
	public static long trafficLimit = 0; //流量限制，0：不限制
	public static String []  VOICE_STR  = null; 
	/**
	 * Three fixed values that travel with the ring-tone setting; the shown code does not say what
	 * each one stands for.
	 */
	public static final int []  VOICE_INT = {4,2,1};
	public static final String []  strPrefix = new String[]{"中文格式","英文格式"};
	/**
	 * This label array and mailSettingFeqInt are parallel, both with 6 entries, and index i maps a
	 * label to minutes; index 3 gives 15, and index 0 gives 0 for manual fetching.
	 */
	public static final String []  mailSettingFeqStr  =new String[]{"手动收取","每5分钟","每10分钟","每15分钟","每30分钟","每1小时"};
	public static final int []  mailSettingFeqInt  =new int[]{0,5,10,15,30,60};
	/**
	 * Parallel to mailSettingCountInt with 4 entries; index 2 gives a count of 30 and index 0
	 * gives 0.
	 */
	public static final String []  mailSettingCountStr  =new String[]{"不收取","最近10封","最近30封","最近50封"};
	public static final int []  mailSettingCountInt  =new int[]{0,10,30,50};
	/**
	 * The mailFeq and mailFetchCount pairs, and the customFetchCount pair, hold the same values as
	 * the mailSetting arrays, but they are separate arrays, so each one has to be kept in step by
	 * hand.
	 */
	public static final String []  mailFeqStr  =new String[]{"手动收取","每5分钟","每10分钟","每15分钟","每30分钟","每1小时"};
	public static final int []  mailFeqInt  =new int[]{0,5,10,15,30,60};
	public static final String []  mailFetchCountStr  =new String[]{"不收取","最近10封","最近30封","最近50封"};
	public static final int []  mailFetchCountInt  =new int[]{0,10,30,50};
	public static final String []  customFetchCountStr  =new String[]{"不收取","最近10封","最近30封","最近50封"};
	public static final int []  customFetchCountInt  =new int[]{0,10,30,50};
	public static final String []  prefixString  =new String[]{"中文","英文"};	
	/**
	 * The position in these two arrays is the value of prefix, so they have to stay the same
	 * length as prefixString and strPrefix, which is 2.
	 */
	public static final String []  prefixForwardValue = new String []{"转发:","Fw:"};
	public static final String []  prefixReplyValue = new String []{"回复:","Re:"};
	
	
	/**
	 * The two lists are final, but their fields are filled in the static block when the class
	 * loads.
	 */
	public static final FolderList FIX_FOLDER_LIST = new FolderList();
	public static final FolderList FIX_FAX_FOLDER_LIST = new FolderList();
	//登陆拉取文件夹的时候需要将传真加上，在单封拉的时候不要拉去
	static{
		
		FIX_FOLDER_LIST.folders = new String[] { "INBOX",
												INBOX_SENT_NAME,
												INBOX_DRAFTS_NAME,
												INBOX_TOBESENT_NAME,
												INBOX_TRASH_NAME,
												"self_define" };
		// count is taken from the array length, so it stays right if a name is added to the array;
		// here it is 6.
		FIX_FOLDER_LIST.count = FIX_FOLDER_LIST.folders.length;
		
		// Same five system folders and the same final entry as FIX_FOLDER_LIST, with INBOX.Fax
		// inserted before "self_define", which gives a count of 7.
		FIX_FAX_FOLDER_LIST.folders = new String[] { "INBOX",
				INBOX_SENT_NAME,
				INBOX_DRAFTS_NAME,
				INBOX_TOBESENT_NAME,
				INBOX_TRASH_NAME,
				INBOX_FAX_NAME,
				"self_define" };
		FIX_FAX_FOLDER_LIST.count = FIX_FAX_FOLDER_LIST.folders.length;
	}
	//邮件列表：排序方式字符串
  	public static final String[] sortMethodText_recv = new String[]{"按时间","按主题","按收件人","按未读/已读"};
  	/**
  	 * Differs from the receive list only in the third label, which sorts by sender instead of
  	 * recipient.
  	 */
  	public static final String[] sortMethodText_send = new String[]{"按时间","按主题","按发件人","按未读/已读"};
	
	//系统文件夹
	public static final String[] fixFolderList = 
		{INBOX_NAME, 
		INBOX_TOBESENT_NAME, 
		INBOX_DRAFTS_NAME, 
		INBOX_SENT_NAME, 
		INBOX_TRASH_NAME};
	
	/**
	 * fixFolderList without INBOX, so the same four names appear here.
	 */
	public static final String[] noRecFolder = 
		{INBOX_TOBESENT_NAME, 
		 INBOX_DRAFTS_NAME, 
		 INBOX_SENT_NAME, 
		 INBOX_TRASH_NAME};
	
	/**
	 * Eight entries are INBOX sub-folders and two, "new" and "cur", are bare names without the
	 * INBOX prefix.
	 */
	public static final String[] excludeFolder = 
		{INBOX_NAME + ".Monitor",
		 INBOX_NAME + ".Audit",
		 INBOX_NAME + ".Spam",
		 INBOX_NAME + ".AutoCall",
		 INBOX_NAME + ".spamassassin",
		 "new",
		 "cur",
		 INBOX_NAME + ".Spam.High",
		 INBOX_NAME + ".TimingSet",
		 INBOX_NAME + ".zzy_oldmail_by_sane"};
	
	/**
	 * Both names are also in excludeFolder.
	 */
	public static final String[] unShowFolder = {INBOX_NAME + ".Audit",INBOX_NAME + ".Monitor"};
	
	/**
	 * The same four names as noRecFolder in another order, so any check that depends on position
	 * differs between the two arrays.
	 */
	public static final String[] localFolder={INBOX_SENT_NAME,INBOX_DRAFTS_NAME,INBOX_TOBESENT_NAME,INBOX_TRASH_NAME};
	/**
	 * Index 0 holds the empty string, so INBOX is at index 1 and the other folders follow from
	 * there.
	 */
	public static final String[] fixFolder =  {"", INBOX_NAME, INBOX_SENT_NAME, INBOX_TOBESENT_NAME, INBOX_DRAFTS_NAME, INBOX_FAX_NAME, INBOX_TRASH_NAME };//修改状态文件夹
	/**
	 * Holds the same seven names as FIX_FAX_FOLDER_LIST.folders, in a different order.
	 */
	public static final String[] notSelDefFolder ={INBOX_NAME, INBOX_TOBESENT_NAME, INBOX_DRAFTS_NAME, INBOX_SENT_NAME, INBOX_TRASH_NAME,INBOX_FAX_NAME,"self_define"};
	public static final String[] recvFolder ={ INBOX_SENT_NAME, INBOX_TOBESENT_NAME, INBOX_DRAFTS_NAME  };
	
	/**
	 * The folder-type codes 0, 2, 3 and 4, together with FOLDER_TYPE_STAR = 1, are all distinct,
	 * and index 1 is taken by the star type.
	 */
	public static final int FOLDER_TYPE_INBOX=0;
	public static final int FOLDER_TYPE_ALL=4;//全部
	public static final int FOLDER_TYPE_DRAFT=2;//草稿箱
	public static final int FOLDER_TYPE_OTHER_ONE=3;//已发送和发送失败
}
