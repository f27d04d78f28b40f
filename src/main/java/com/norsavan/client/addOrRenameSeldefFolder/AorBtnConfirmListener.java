/*
 * Handles the confirm button on the add-or-rename folder screen. An empty input shows an error and
 * puts focus back on the field; any other input goes to AorDoHandle.checkHasSameName for the
 * duplicate check.
 */
package com.norsavan.client.addOrRenameSeldefFolder;

import android.view.View;

import com.norsavan.client.Add_Or_Rename_Seldef_Folder;
import com.norsavan.data.ErrorDefine;

/**
 * 描述：自定义文件夹添加或重命名界面确定按钮监听器。 功能：1、检测输入框是否已输入文件夹名；
 * 2、检测文件夹名字是否已存在；3、返回自定义文件夹添加或重命名界面；
 * 4、输入框获取焦点等...
 */
public class AorBtnConfirmListener implements View.OnClickListener {
	private Add_Or_Rename_Seldef_Folder context;

	public AorBtnConfirmListener(Add_Or_Rename_Seldef_Folder context) {
		this.context = context;
	}

	public void onClick(View v) {
		String inputName = String.valueOf(context.m_editText_input.getText());
		// Only a completely empty field counts as empty here, so a name made only of spaces goes
		// on to the duplicate check.
		if ("".equals(inputName)) {
			ErrorDefine.handleError(context, -354275,
					null);
			context.m_editText_input.requestFocus();
		} else {
			AorDoHandle.checkHasSameName(context, inputName);
		}
	}
}
