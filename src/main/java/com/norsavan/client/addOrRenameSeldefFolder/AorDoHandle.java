/*
 * Checks a proposed folder name against the folders held in the screen's m_tempData. On a match it
 * reports an error and keeps the screen open for another try. Otherwise it returns the name to the
 * calling activity under the "inputName" extra with RESULT_OK and closes the screen.
 */
package com.norsavan.client.addOrRenameSeldefFolder;

import android.app.Activity;
import android.content.Intent;

import com.norsavan.client.About;
import com.norsavan.client.Add_Or_Rename_Seldef_Folder;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.data.ErrorDefine;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class AorDoHandle {
	private static final Logger logger = Logger.getLogger(About.class);
	/**
	 * 检测是否重名，不重名则返回输入的名字
	 * 
	 * @param inputName
	 *            输入的文件夹名
	 */
	public static void checkHasSameName(Add_Or_Rename_Seldef_Folder context, String inputName) {
		logger.info("checkHasSameName:" + inputName);
		ArrayList<Folder> al = context.m_tempData;
		for (int i = 0; i < al.size(); i++) {
			// The comparison is exact and case-sensitive, and the first match ends the check.
			if (al.get(i).getName().equals(inputName)) {
				ErrorDefine.handleError(context,-354274, null);
				context.m_editText_input.requestFocus();// 获取焦点
				return;
			}
		}
		Intent intent = new Intent();
		intent.putExtra("inputName", inputName);
		context.setResult(Activity.RESULT_OK, intent);
		context.finish();
	}
}
