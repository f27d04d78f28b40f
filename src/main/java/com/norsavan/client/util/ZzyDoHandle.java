/*
 * Static helpers for an Android mail client: building and toggling widgets, measuring the screen
 * and views, opening dialog and folder screens through intents, exiting, checking for updates over
 * HTTP, and rewriting attachment URLs inside stored mail HTML. Many methods read or change shared
 * static state in GlobleData, such as the app version, the account list, the login flags and the
 * density factor. versionUpdate reports its outcome either by starting a dialog activity or by
 * sending a message code to the caller's Handler, and it uses compareVersion to decide which. The
 * attachment helpers change the HTML in memory and then save both the mail content and the
 * attachment path through the database wrappers.
 */
package com.norsavan.client.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.norsavan.client.Add_Or_Rename_Seldef_Folder;
import com.norsavan.client.NotificationHelper;
import com.norsavan.client.R;
import com.norsavan.client.ShowMenu;
import com.norsavan.client.SmallDialogActivity;
import com.norsavan.client.database.AttachmentDB;
import com.norsavan.client.database.MailContentDB;
import com.norsavan.client.database.SystemPropertyDB;
import com.norsavan.client.dbpojo.Attachment;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.dbpojo.MailContent;
import com.norsavan.data.GlobleData;
import com.norsavan.data.GloblePathFunction;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.log4j.Logger;

public class ZzyDoHandle {

	private static final Logger logger = Logger.getLogger(ZzyDoHandle.class);
	
	/**
	 * Starts the add/rename folder screen for a result under requestCode. Both lists are cast to
	 * Serializable for the extras, so each list and its elements must be serializable. oldName is
	 * only sent for a rename.
	 */
	public static void addOrRename(Activity context,
			List<Folder> seldef_list, List<Folder> tempData,
			int requestCode, boolean isAdd, String oldName) {
		Intent intent = new Intent();
		intent.setClass(context, Add_Or_Rename_Seldef_Folder.class);
		intent.putExtra("isAdd", isAdd);
		intent.putExtra("seldef_list", (Serializable)seldef_list);				
		intent.putExtra("tempData", (Serializable)tempData);
		if(!isAdd && oldName != null){
			intent.putExtra("oldName", oldName);
		}
		context.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 获取按钮
	 * @param context
	 * @param textSize 文字大小
	 * @param text	文字内容
	 * @param backRes 背景id
	 * @return
	 */
	public static Button createButton(Activity context, int textSize, String text, int backRes){
		Button itb = new Button(context);
		itb.setTextSize(textSize);
		itb.setText(text);
		itb.setBackgroundResource(backRes);
		return itb;
	}
	
	/**
	 * 
	 * 创建ProgressDialog
	 * @param context
	 * @param message 显示等待信息
	 * @param canclable 是否可取消，true可取消，false不可取消
	 * @return ProgressDialog 对象
	 */
	public static ProgressDialog getProcessDialog(Context context, String message, boolean canclable){
		ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage(message);
		pd.setCancelable(canclable);
		return pd;
	}
	
	/**
	 * 获取屏幕宽度
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Activity context){
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		return width;
	}

	/**
	 * 获取屏幕高度
	 * @param context
	 * @return
	 */
	public static int getScreenHeight(Activity context){
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		return height;
	}
	
	/**
	 * 获取View的长度
	 * @param view
	 * @return
	 */
	public static int getViewWidth(View view){
		// An UNSPECIFIED spec of size 0 lets the view measure its natural content width without
		// limits from a parent, so this works even before the view has been laid out.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		int width = view.getMeasuredWidth();
		return width;
	}
	
	/**
	 * dip转px
	 * @param context
	 */
	public static void changeDipToPx(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// densityDpi divided by 160 gives pixels per dip, e.g. 240 dpi gives 1.5. The 160d literal
		// forces double division; integer division would give 1 here.
		GlobleData.dips = dm.densityDpi/160d;
	}
	
	/**
	 * 创建imageline
	 * @param context
	 * @return 绘图对象
	 */
	public static View createImageLine(Context context){
		 ImageView iv = new ImageView(context);
		 iv.setBackgroundResource(R.drawable.image_line);
		 return iv;
	}

	/**
	 * 隐藏按钮
	 * @param btn
	 */
	public static void hideButton(Button btn){
		if(btn != null){
			// The button is shrunk to height 1, cleared and disabled rather than removed, so it
			// keeps its slot in the layout; showButton undoes each of these four settings.
			btn.setHeight(1);
			btn.setText("");
			btn.setBackgroundResource(0);
			btn.setEnabled(false);
		}
	}
	
	/**
	 * 显示按钮
	 * @param btn 按钮
	 * @param height 高度
	 * @param msg 文字信息
	 * @param backRes 背景id
	 */
	public static void showButton(Button btn, int height, String msg, int backRes){
		if(btn != null){
			btn.setHeight(height);
			btn.setText(msg);
			btn.setBackgroundResource(backRes);
			btn.setEnabled(true);
		}
	}
	
	/**
	 * 版本更新检测
	 * @param context
	 * @param db
	 * @param isShowMenu 是否是showMenu调用
	 * @param progressHandler
	 */
	public static void versionUpdate(Context context, SQLiteDatabase db, boolean isShowMenu, Handler progressHandler){
		// With isUpdate false this only returns GlobleData.ver and never touches db; the result is
		// not used here.
		ZzyDoHandle.getCurSystemVersion(context, false ,db);
		String urlStr = "";
		// The request blocks on the network, so on Android this method belongs off the UI thread.
		HttpClient httpClient = new DefaultHttpClient();
		String params = "platform="+"1"+"&"+"version="+GlobleData.ver;
		urlStr = "http://"+GlobleData.UPDATE_HOST+":8080/CheckVersion?"+params;
		HttpGet httpGet = new HttpGet(urlStr); 
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			String reply = "";
			if (is != null) {  
				// At most 1024 bytes are read. The loop ends when the buffer is full or the stream
				// ends, so a longer reply is cut off. It is decoded with the platform default
				// charset.
				byte [] b = new byte[1024];
				int total = 0;
				int len;
				while(total < b.length && (len = is.read(b, total, b.length - total)) != -1){
					total += len;
	            }
				reply = new String(b, 0, total);
	        }
			// A reply starting with "0" and a current-or-older server version both send -610003. A
			// "-1" reply and every exception send -610000. Handler messages are only sent when
			// isShowMenu is true.
			if(reply.startsWith("0")){
				if(isShowMenu){
					Message msg = progressHandler.obtainMessage();
					msg.what = -610003;
					progressHandler.sendMessage(msg);
				}
			//服务器端检测到版本请求参数格式不对
			}else if(reply.startsWith("-1")){
				if(isShowMenu){
					Message msg = progressHandler.obtainMessage();
					msg.what = -610000;
					progressHandler.sendMessage(msg);
				}
				logger.warn("versionUpdate: params is error...");
			}else{
				// Otherwise the reply is read as "version,url". A reply with no comma makes s[1]
				// throw, and the general catch below turns that into -610000.
				String [] s = reply.split(",");
				logger.info("versionUpdate: newVer:"+s[0]+"，url:"+s[1]+" curVer:"+GlobleData.ver);
				//检测到新版本
				if(compareVersion(GlobleData.ver, s[0]) < 0){
					Intent intent = new Intent();
					intent.setClass(context, SmallDialogActivity.class);
					intent.putExtra("dialogType", 1);
					intent.putExtra("newVersion", s[0]);
					intent.putExtra("url", s[1]);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}else{
					if(isShowMenu){
						Message msg = progressHandler.obtainMessage();
						msg.what = -610003;
						progressHandler.sendMessage(msg);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			if(isShowMenu){
				Message msg = progressHandler.obtainMessage();
				msg.what = -610000;
				progressHandler.sendMessage(msg);
			}
		}catch (Exception ex) {
			logger.error(ZzyUtil.dumpThrowable(ex));
			ex.printStackTrace();
			if(isShowMenu){
				Message msg = progressHandler.obtainMessage();
				msg.what = -610000;
				progressHandler.sendMessage(msg);
			}
		}finally{
			// Shutting down the connection manager releases the connection on both the success and
			// the failure paths.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * 进入退出
	 */
	public static void enterExit(Activity context) {
		//取消通知栏通知
		NotificationHelper notificationHelper = new NotificationHelper();
		// The notification and the alarm are cancelled before the confirmation dialog appears, so
		// they stay cancelled even if the user then presses cancel.
		notificationHelper.notificationModeCancel(context);
		//取消定时器
		GlobleData.context.cancleSystemAlarm();
		exitAndStopService(context);
	}
	
	/**
	 * 退且停止服务
	 */
	public static void exitAndStopService(Context context) {
		AlertDialog.Builder builder = ZzyUtil.createADBuilder(context,
				R.string.sm_title_exit_str,
				R.string.sm_message_exitandstop_str);
		// ExitButtionClickListener is a non-static inner class, so a throwaway outer instance is
		// needed to construct it.
		builder.setPositiveButton(R.string.sm_button_confirm_str,
				new ZzyDoHandle().new ExitButtionClickListener(context));
		builder.setNegativeButton(R.string.sm_button_cancel_str,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}
	
	/**
	 *
	 * 退出且停止Service
	 *
	 */
	class ExitButtionClickListener implements DialogInterface.OnClickListener{

		/**
		 * The context is held until the confirm button is pressed, when it is used to start
		 * ShowMenu.
		 */
		private Context context;
		
		public ExitButtionClickListener(Context context){
			this.context = context;
		}

		public void onClick(DialogInterface dialog, int which) {
			exitAndStopServiceWithoutTip(this.context);
		}
		
	}
	
	/**
	 * 退出并且停止服务
	 */
	public static void exitAndStopServiceWithoutTip(Context context) {
		// CLEAR_TOP brings an existing ShowMenu to the top and finishes the activities above it.
		// The intent carries "exit" as the string "true" and "stopService" as a boolean for
		// ShowMenu to read. startActivity returns at once, so the login flags below are reset
		// before ShowMenu handles the intent.
		context.startActivity(
				new Intent(context, ShowMenu.class)
			         .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
			         .putExtra("exit", "true")
			         .putExtra("stopService", true));
	    GlobleData.IS_LOGIN = false;
	    GlobleData.IS_LOGIN_SHOWMENU = false;
	}
	
	/**
	 * 通过上下文和Globle索引，获取button上的别名
	 * @param index
	 * @return
	 */
	public static String getButtonText(Context context , int index){
		String alias = "";
		// Index -1 selects the phone contacts label and a single account gets a fixed mail
		// contacts label. Otherwise the account alias is used, falling back to the username when
		// the alias is null or empty.
		if(index == -1){
			alias = "手机通讯录";
		}else{
			if ( GlobleData.getAccountSize() == 1) {
				alias = "邮件通讯录";
			}else{
				alias = GlobleData.getAccountByIndex(context,index).alias;
				if(alias==null || alias.length()==0){
					alias = GlobleData.getAccountByIndex(context,index).username;
				}
			}
		}
		return alias;
	}
	
	public static int getRandomColorCode(Context context){
		// The pool starts as codes 0 to 4. Each account removes at most one matching entry, e.g.
		// accounts using 1 and 3 leave {0,2,4}. If all five codes are in use, the pool is empty
		// and get(0) throws IndexOutOfBoundsException.
		List<Integer> randCc = new ArrayList<Integer>();
		randCc.add(0);
		randCc.add(1);
		randCc.add(2);
		randCc.add(3);
		randCc.add(4);
		//得到已经存在的colorCode，排除之，取差集合
		for (int i = 0; i < GlobleData.getAccountSize(); i++) {
			int colorCode = GlobleData.getAccountByIndex(context,i).colorCode;
			Iterator<Integer> itr = randCc.iterator();
			int tempColorCode;
			while (itr.hasNext()) {
				tempColorCode =  itr.next(); 
				if(tempColorCode == colorCode){
					itr.remove();
					break;
				}
			}
		}
		// Math.random()*size truncated to int gives an index from 0 to size-1.
		return randCc.get((int)(Math.random()*randCc.size()));
	}
	
	public static void reSortGlobleDataAl(Context context) {
		// Only the account at index 1 is moved; index 0 is never compared.
		int oldedAccountPosition = 0;
		for (int i = 2; i < GlobleData.getAccountSize(); i++) {
			// oldedAccountPosition ends as the last index from 2 upward whose account was added
			// before account 1. With four accounts where account 1 is newer than accounts 2 and 3,
			// it becomes 3.
			if(GlobleData.getAccountByIndex(context,1).addTime.after(GlobleData.getAccountByIndex(context,i).addTime))
				 oldedAccountPosition = i;
		}
		if(oldedAccountPosition != 0){
			// The copy is added at i+1 before index 1 is deleted, because the deletion shifts
			// every later entry down by one.
			GlobleData.addUserAccountByPosition(GlobleData.getAccountByIndex(context, 1), oldedAccountPosition+1);
			GlobleData.delUserAccount(context , 1);
		}
	}
	
	/**
	 * 回退到桌面上
	 */
	public static void backToHome(Context context){
	    // ACTION_MAIN with CATEGORY_HOME opens the launcher and leaves this app's activities in
	    // the background.
	    Intent i= new Intent(Intent.ACTION_MAIN);
	    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    i.addCategory(Intent.CATEGORY_HOME);
	    context.startActivity(i);
	}
	
	/**
	 * 显示对话框
	 * @param context
	 * @param titelId 标题id
	 * @param messageId 文字信息id
	 */
	public static void showSpacialDialog(Context context ,int titelId , int messageId){
		Intent intent = new Intent();
		intent.setClass(context, SmallDialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("dialogType", 0);
		// Appending "" turns the CharSequence into a plain String, which drops any styling from
		// the resource text. dialogType 0 selects the plain message dialog, unlike the update
		// dialog's 1.
		intent.putExtra("title", context.getText(titelId)+"");
		intent.putExtra("msg", context.getText(messageId)+"");
		context.startActivity(intent);
	}
	
	/**
	 * 显示对话框
	 * @param context
	 * @param titelId 标题id
	 * @param message 文字信息
	 */
	public static void showSpacialDialogTmp(Context context ,int titelId , String message){
		Intent intent = new Intent();
		intent.setClass(context, SmallDialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("dialogType", 0);
		intent.putExtra("title", context.getText(titelId)+"");
		intent.putExtra("msg", message);
		context.startActivity(intent);
	}
	
	/**
	 * 获得当前系统的版本
	 * @param context 上下文
	 * @param isUpdate 是否是更新
	 * @return String
	 * 
	 */
	public static String getCurSystemVersion(Context context , boolean isUpdate ,SQLiteDatabase db){
		// The stored "version" property is only rewritten when isUpdate is true and it differs
		// from GlobleData.ver. The returned value is always GlobleData.ver.
		if(isUpdate){
			//从数据库取出数据，进行更新
			SystemPropertyDB systemPropertyDB = new SystemPropertyDB(db);
			String oldVersion = systemPropertyDB.findSystemPropertyByName("version");
			if(!oldVersion.equals(GlobleData.ver)){
				//update
				systemPropertyDB.updateOneSystemProperty("version", GlobleData.ver);
			}
		}
		return GlobleData.ver;
	}
	
	/**
	 * 修改附件地址
	 * @param mailContent
	 * @return
	 */
	public static String changeHtmlContent(Context context , MailContent mailContent , Attachment attach , SQLiteDatabase db){
		// The old URL is rebuilt from the attachment base path, its sections and its name. If no
		// resolved path exists, the HTML is returned unchanged and nothing is written.
		String OldDir = "file://"+ GlobleData.getAttachPath_NoSpace()+"/"+attach.getAttachSections()+"/"+attach.getName();
		if(GloblePathFunction.getAttach_path(attach) == null){
			return mailContent.getHtmlContent();
		}
		String NewDir = "file://"+GloblePathFunction.getAttach_path(attach);
		// String.replace is literal and replaces every occurrence. The mail content, the
		// attachment row and the in-memory uniqueName are then all updated to the resolved path.
		mailContent.setHtmlContent(mailContent.getHtmlContent().replace(OldDir, NewDir));
		//修改数据库的地址
		MailContentDB mailContentDB = new MailContentDB(db);
		mailContentDB.updateMailContentById(mailContent, mailContent.getId());
		AttachmentDB attDb = new AttachmentDB(db);
		attDb.updateAttachById(attach.getId(), GloblePathFunction.getAttach_path(attach));
		attach.setUniqueName(GloblePathFunction.getAttach_path(attach));
		return mailContent.getHtmlContent();
	}
	
	
	/**
	 * 修改大于1M的附件地址
	 * @param mailContent
	 * @return
	 */
	public static String changeHtmlContentOver1M(Context context , MailContent mailContent , Attachment attach , boolean isExist , SQLiteDatabase db){
		String OldDir  = "";
		String NewDir = "";
		// When isExist is false, the attachment URL is swapped for the bundled placeholder image;
		// when true, the placeholder is swapped back to the real file path.
		if(!isExist){
			OldDir = "file://"+ GlobleData.getAttachPath_NoSpace()+"/"+attach.getAttachSections()+"/"+attach.getName();
			NewDir = "file:///android_asset/shuiyin.png";
		}else{
			OldDir = "file:///android_asset/shuiyin.png";
			NewDir = "file://"+GloblePathFunction.getAttach_path(attach);
		}
		// Pattern.quote and quoteReplacement make both sides literal, so dots or $ in paths are
		// not treated as regex syntax. Only the first match changes, so a mail with several
		// placeholders is restored one per call.
		mailContent.setHtmlContent(mailContent.getHtmlContent().replaceFirst(Pattern.quote(OldDir), Matcher.quoteReplacement(NewDir)));
		//修改数据库的地址
		MailContentDB mailContentDB = new MailContentDB(db);
		mailContentDB.updateMailContentById(mailContent, mailContent.getId());
		// The mail content is always saved, but the attachment row and uniqueName are only updated
		// when a path resolves.
		if(GloblePathFunction.getAttach_path(attach) != null){
			AttachmentDB attDb = new AttachmentDB(db);
			attDb.updateAttachById(attach.getId(), GloblePathFunction.getAttach_path(attach));
			attach.setUniqueName(GloblePathFunction.getAttach_path(attach));
		}
		return mailContent.getHtmlContent();
	}
	
	/**
	 * 执行linux命令用的
	 * @param command
	 * @return
	 */
	public static boolean RootCommand(String command){
		Process process = null;
		DataOutputStream os = null;
		try {
			// A su shell is started and fed the command and then "exit", so the shell ends and
			// waitFor can return. It returns true only for exit status 0; a non-zero status or any
			// exception gives false. The finally block closes the stream and destroys the process
			// in every case.
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command + "\n");
			os.writeBytes("exit\n");
			os.flush();
			if(process.waitFor() != 0){
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			return false;
		}finally{
			try {
				if (os != null) {
					os.close();
				}
				if(process != null){
					process.destroy();
					process = null;
				}
			} catch (Exception e) {
				logger.error(ZzyUtil.dumpThrowable(e));
			}
		}
		return true;
	}

	private static int compareVersion(String a, String b){
		// Dot-separated parts are compared as integers, with missing parts counted as 0. So "1.2"
		// equals "1.2.0", and "1.10" beats "1.9" where a string comparison would not. A
		// non-numeric part falls back to String.compareTo on the whole strings, which can return
		// values other than -1, 0 or 1; versionUpdate only checks for a negative result.
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		try {
			for (int i = 0; i < Math.max(x.length, y.length); i++) {
				int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
				int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
				if (p != q) {
					return p < q ? -1 : 1;
				}
			}
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
		return 0;
	}
}
