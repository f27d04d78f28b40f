/*
 * Carries out the actions behind the main menu screen. It warns once on first entry if traffic
 * statistics are unsupported. It flips between online and offline, stopping or starting the push
 * service held in GlobleData.context. It opens a Send_Mail screen prefilled with a device report
 * and available log files. It also opens the help and about screens.
 */
package com.norsavan.client.showmenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.norsavan.client.About;
import com.norsavan.client.CrashApplication;
import com.norsavan.client.HelpActivity;
import com.norsavan.client.NotificationHelper;
import com.norsavan.client.R;
import com.norsavan.client.Send_Mail;
import com.norsavan.client.ShowMenu;
import com.norsavan.client.dbpojo.Attachment;
import com.norsavan.client.logger.ConfigureLog4J;
import com.norsavan.client.service.StateChangeFetchMailThread;
import com.norsavan.client.traffic.TrafficHelper;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;

import java.util.ArrayList;
import java.util.Locale;

public class ShowMenuDoHandle {
	public static void checkTrafficSupport(final ShowMenu context, boolean isFirstIn) {
		if(isFirstIn){
			if(!TrafficHelper.supportTraffic()){
				// The dialog appears only on the first entry and only when
				// TrafficHelper.supportTraffic() is false. Its single neutral button just
				// dismisses it.
				AlertDialog.Builder builder = ZzyUtil.createADBuilder(context, R.string.sm_title_notice_str, R.string.sm_errorcode_update);
				builder.setNeutralButton(R.string.sm_button_confirm_str, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		}
	}

	/**
	 * Each call inverts GlobleData.isOnline. Going offline stops the push service. Going online
	 * starts it through startPushService2 and, only when GlobleData.isNetConnect is true, starts a
	 * StateChangeFetchMailThread. Both push calls are skipped when GlobleData.context is null.
	 * Either way, the network notification is refreshed afterwards.
	 */
	public static void enterStatusChange(final ShowMenu context) {
		if(GlobleData.isOnline == true) {
			GlobleData.isOnline = false;
			if(GlobleData.context != null){
				GlobleData.context.stopPushService();
			}
			Toast.makeText(context,
					R.string.sm_toast_offline_str,
					Toast.LENGTH_LONG).show();
		}else{
			GlobleData.isOnline = true;
			if(GlobleData.context != null){
				GlobleData.context.startPushService2();
			}
			Toast.makeText(context,
					R.string.sm_toast_online_str,
					Toast.LENGTH_LONG).show();
			if (GlobleData.isNetConnect) { 
				new StateChangeFetchMailThread(context).start();
			}
		}
		NotificationHelper.notificationNetwork(context);
	}

	public static void enterSuggest(final ShowMenu context) {
		Intent intent = new Intent(context, Send_Mail.class);
		intent.putExtra("to", "feedback@mailclient.example");
		intent.putExtra("fromSuggest", "fromSuggest");
		intent.putExtra("subject", context.getText(R.string.sm_mailfeeback_subject_str).toString());
		String localLanguageString = Locale.getDefault().getLanguage();
		
		StringBuilder contentBuilder=new StringBuilder();
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		String Network = "";
		// Any mobile connection is labelled "2G/3G" whatever its extra info says, and Wi-Fi is
		// labelled "WiFi". No active network, or any other type, leaves the label empty.
		NetworkInfo networkInfo = conn.getActiveNetworkInfo();
		if (networkInfo != null) {
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {

				if (networkInfo.getExtraInfo() != null && networkInfo.getExtraInfo().toLowerCase().equals("cmnet")) {
					
					Network = "2G/3G";
				} else {
					
					Network = "2G/3G";
				}
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				
				Network = "WiFi";
			}
		}
		// The body is built from localized lines joined by "\r\n": an intro, the app version
		// prefixed with "V", the Android release, the device model, the network label, the default
		// locale, and a closing line.
		String LineBreak="\r\n";
		contentBuilder.append(
				context.getText(R.string.sm_mailfeeback_content1_str).toString())
				.append(LineBreak).append(
				context.getText(R.string.sm_mailfeeback_content2_str).toString())
				.append("V").append(GlobleData.ver)
				.append(LineBreak).append(
				context.getText(R.string.sm_mailfeeback_content3_str)
				.toString()).append(android.os.Build.VERSION.RELEASE)
				.append(LineBreak).append(
				context.getText(R.string.sm_mailfeeback_content4_str)
				.toString()).append(android.os.Build.MODEL)
				.append(LineBreak).append(
				context.getText(R.string.sm_mailfeeback_content5_str)
				.toString()).append(Network)
				.append(LineBreak).append(
				context.getText(R.string.sm_mailfeeback_content6_str)
				.toString()).append(Locale.getDefault().toString())
				.append(LineBreak).append(
				context.getText(R.string.sm_mailfeeback_content7_str)
				.toString());
		
		intent.putExtra("content", contentBuilder.toString());
		// Two candidate attachments are tried: the zipped crash log and the log4j file in internal
		// storage. Each is added only when getAttachByFilePath returns non-null, and the
		// "attachList" bundle is attached only when at least one was found.
		String pat = CrashApplication.getZipLogFilePath();
		ArrayList<Attachment> attList = new ArrayList<Attachment>();
		Attachment att = Attachment.getAttachByFilePath(pat);
		if(att != null){
			attList.add(att);
		}
		pat = GlobleData.getInternalPath_Space() + ConfigureLog4J.LOGGER_FILE_NAME;
		att = Attachment.getAttachByFilePath(pat);
		if(att != null){
			attList.add(att);
		}
		if(attList.size() > 0){
			Bundle bundle = new Bundle();
			bundle.putSerializable("attachList", attList);
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	public static void enterHelp(ShowMenu context) {
		Intent it = new Intent(context, HelpActivity.class);
		context.startActivity(it);
	}

	public static void enterAbout(ShowMenu context) {
		Intent intent = new Intent(context, About.class);
		context.startActivity(intent);
	}
}
