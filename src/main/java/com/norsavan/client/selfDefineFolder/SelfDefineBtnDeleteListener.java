/*
 * Shows a confirmation dialog when the delete button is pressed; only its positive button goes on
 * to SelfDefineBtnConfirmDelListener, which does the deletion.
 */
package com.norsavan.client.selfDefineFolder;

import android.app.AlertDialog;
import android.view.View;

import com.norsavan.client.R;
import com.norsavan.client.SelfDefine_Folder_Manage;
import com.norsavan.client.util.ZzyUtil;

public class SelfDefineBtnDeleteListener implements View.OnClickListener {
	private SelfDefine_Folder_Manage context;

	
	public SelfDefineBtnDeleteListener(SelfDefine_Folder_Manage context) {
		this.context = context;
	}


	public void onClick(View v) {

		AlertDialog.Builder builder = ZzyUtil
				.createADBuilder(context, R.string.sdfm_del_dlg_title_str,
						R.string.sdfm_del_dlg_msg_str);
		builder.setPositiveButton(R.string.sdfm_del_dlg_btn_ok_text_str,
				new SelfDefineBtnConfirmDelListener(context));
		// With a null listener the cancel button just closes the dialog and no folder changes.
		builder.setNegativeButton(R.string.sdfm_del_dlg_btn_cancel_text_str,
				null);
		builder.show();
	}
}
