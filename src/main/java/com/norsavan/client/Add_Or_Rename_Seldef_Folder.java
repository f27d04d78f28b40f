/*
 * Activity where the user types a folder name, either for a new custom folder or to rename an
 * existing one. The boolean intent extra isAdd picks the label and hint texts. The confirm
 * button's listener receives this activity, and its public fields hold the input box and the
 * folder lists read from the intent.
 */
package com.norsavan.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norsavan.client.addOrRenameSeldefFolder.AorBtnConfirmListener;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.util.ZzyUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class Add_Or_Rename_Seldef_Folder extends Activity {
	private static final Logger logger = Logger.getLogger(Add_Or_Rename_Seldef_Folder.class);
	//resources
	TextView m_textView_show;
	public EditText m_editText_input;
	Button m_btn_confirm;
	//data
	public boolean m_isAdd;
	public List<Folder> m_total_data = new ArrayList<Folder>();
	public ArrayList<Folder> m_tempData;
	 


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.info("onCreate");
		super.onCreate(savedInstanceState);
		// This is called after super.onCreate but still before setContentView, which is the point
		// Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_or_rename_seldef_folder);
		initViews();
		logger.info("end onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		NotificationHelper.setNotification(this);
	}
	
	private void initViews() {
		m_textView_show = (TextView) findViewById(R.id.aor_textview_show);
		m_editText_input = (EditText) findViewById(R.id.aor_edittext_input);
		// Every character the user types passes through ZzyUtil's filter before it reaches the
		// box.
		m_editText_input.setFilters(new InputFilter[] { new ZzyUtil.MyInputFilter() });
		m_btn_confirm = (Button) findViewById(R.id.aor_btn_confirm);
		m_btn_confirm.setOnClickListener(new AorBtnConfirmListener(this));
		//intent
		Intent intent = getIntent();
		m_isAdd = intent.getBooleanExtra("isAdd", false);
		if (m_isAdd) {
			m_textView_show.setText(R.string.aor_text_show);
			m_editText_input.setHint(R.string.aor_text_input_notice);
		} else {
			m_textView_show.setText(R.string.aor_text_show2);
			m_editText_input.setHint(R.string.aor_text_input_notice2);
		}
		String oldName = intent.getStringExtra("oldName");
		// Only a rename prefills the box, and only with a non-empty old name; adding always starts
		// empty.
		if (!m_isAdd && oldName != null && !"".equals(oldName)) {
			m_editText_input.setText(oldName);
		}
		//data
		m_total_data = (ArrayList<Folder>) intent
				.getSerializableExtra("seldef_list");
		// A missing list extra becomes an empty list, so after initViews neither list field is
		// null.
		if (m_total_data == null) {
			m_total_data = new ArrayList<Folder>();
		}
		m_tempData = (ArrayList<Folder>) intent.getSerializableExtra("tempData");
		if (m_tempData == null) {
			m_tempData = new ArrayList<Folder>();
		}
	}
}
