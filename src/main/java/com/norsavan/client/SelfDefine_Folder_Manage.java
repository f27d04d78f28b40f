/*
 * Manages a user's self-defined folders: the launching intent supplies an account index and a
 * serialized folder list, whose select types are reset to 0 before the list is shown. The adapter,
 * the delete listener and the handler callback all receive this activity and work through its
 * public fields. onActivityResult applies results from child screens: request 2 adds a new
 * top-level folder, request 3 renames the folder marked with select type 2, writing each change to
 * FolderDB and to m_total_data. Back returns the possibly changed list to the caller.
 */
package com.norsavan.client;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.database.FolderDB;
import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.selfDefineFolder.SelfDefineBtnDeleteListener;
import com.norsavan.client.selfDefineFolder.SelfDefineFolderListAdapter;
import com.norsavan.client.selfDefineFolder.SelfDefineHandlerCallBack;
import com.norsavan.client.util.ZzyDoHandle;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SelfDefine_Folder_Manage extends Activity
{
    private static final Logger logger = Logger.getLogger(SelfDefine_Folder_Manage.class);
	
	/**
	 * Replaced in onCreate by a copy of the account at m_currrentUserPos; its accountId tags newly
	 * created folders.
	 */
	public UserAccount m_currentUserAccount = new UserAccount();
	ListView m_lv;
	public SelfDefineFolderListAdapter m_sdflAdapter;
	/**
	 * Shared state: the folder list that onActivityResult edits and that onBackPressed returns to
	 * the caller.
	 */
	public List<Folder> m_total_data = new ArrayList<Folder>();
	
	public RelativeLayout m_layout_underButton;
	public TextView m_text_selected;
	private Button m_btn_delete;
	public String [] m_src;
	
	public ProgressBar  m_progressBar_title_bar;
	
	/**
	 * Static, so the value is shared by all instances and overwritten on each onCreate; it
	 * defaults to 0 when the extra is missing.
	 */
	static int m_currrentUserPos = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		logger.info("onCreate");
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selfdefine_folder_manage);
		
		((TextView)findViewById(R.id.titlebar_textView_text))
		.setText(R.string.sdfm_title_str);
		
		m_lv = ((ListView)findViewById(R.id.selfdefine_list));
		// Fast scroll is enabled only when GlobleData.fastDrag is 0.
		if (GlobleData.fastDrag == 0)
		{
			m_lv.setFastScrollEnabled(true);
		}
		else
		{
			m_lv.setFastScrollEnabled(false);
		}
		
		ZzyDoHandle.changeDipToPx(this);
		
		Intent ite = getIntent();
		m_currrentUserPos = ite.getIntExtra("currrentUserPos", 0);
		m_currentUserAccount = new UserAccount(GlobleData.getAccountByIndex(this, m_currrentUserPos));
		
		initViews();
		m_progressBar_title_bar = (ProgressBar)findViewById(R.id.progressBar_titlebar);
						
		// A missing extra yields null, which is replaced by an empty list so the code below can
		// iterate without null checks.
		m_total_data = (List<Folder>)ite.getSerializableExtra("seldef_list");
		if (m_total_data == null)
		{
			m_total_data = new ArrayList<Folder>();
		}
		
		// Clears select types left over from earlier use, so no folder starts out marked.
		for (int i = 0; i < m_total_data.size(); i++)
		{
			Folder fl = m_total_data.get(i);
			fl.setSelectType(0);
		}
		
		// m_handler is already set here, because field initializers run at construction, before
		// onCreate.
		m_sdflAdapter = new SelfDefineFolderListAdapter(this,m_handler);
		m_lv.setAdapter(m_sdflAdapter);
		
		m_src = new String[] {
				getText(R.string.sdfm_sort_item1_text_str).toString(),
				getText(R.string.sdfm_sort_item2_text_str).toString(),
				getText(R.string.sdfm_sort_item3_text_str).toString()};
		
		logger.info("end onCreate");
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		NotificationHelper.setNotification(this);
	}
	
	public void initViews()
	{
		m_text_selected = (TextView)findViewById(R.id.sdfm_text_selected);
		m_btn_delete = (Button)findViewById(R.id.sdfm_btn_delete);
		m_btn_delete.setOnClickListener(new SelfDefineBtnDeleteListener(this));
		
		m_layout_underButton = (RelativeLayout)findViewById(R.id.sdfm_layout_batchselect);
		// The batch-select bar starts hidden; onActivityResult hides it again after each result.
		m_layout_underButton.setVisibility(View.GONE);
	}
	
	private final Handler m_handler = new SelfDefineHandlerCallBack(this);
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        logger.info("onActivityResult");
        
        super.onActivityResult(requestCode, resultCode, data);
        
        DatabaseHelper databaseHelper = null;
        SQLiteDatabase db = null;
        
        try
        {
            databaseHelper = DatabaseHelper.getDatabaseHelper(getApplicationContext());
            db = databaseHelper.getWritableDatabase();
            
            FolderDB fdb = new FolderDB(db);
            
	        if((requestCode == 2) && (resultCode == Activity.RESULT_OK))
	        {
	        	Folder fatmp = new Folder();
	        	// Depth 0 makes the new folder top-level for the current account.
	        	fatmp.setDepth(0);
	        	fatmp.setAccountId(m_currentUserAccount.accountId);
	        	fatmp.setName(data.getStringExtra("inputName"));
	        	long l_folderId = fdb.addFolder(fatmp);
	        	// On -1 from addFolder the error is shown and the method returns; finally still
	        	// closes the database, but the bar reset and list refresh below are skipped.
	        	if(l_folderId==-1) {
	        	    ErrorDefine.handleError(SelfDefine_Folder_Manage.this,
	        	            -354278,null);
	        	    return;
	        	}
	        	fatmp.setId(l_folderId);
	        	m_total_data.add(fatmp);
	        }
	        else if((requestCode == 3)  && (resultCode == Activity.RESULT_OK))
	        {
	        	for (int i = 0; i < m_total_data.size(); i++)
	        	{
	        		Folder fl = m_total_data.get(i);
	        		// Select type 2 marks the folder chosen for renaming; only the first such
	        		// folder is renamed and reset to 0.
	        		if (2 == fl.getSelectType())
	        		{
	        			fl.setName(data.getStringExtra("inputName"));
	        			
	        			fdb.updateFolderById(fl, fl.getId());
	        			fl.setSelectType(0);
	        			
	        			break;
	        		}
	        	}
	        }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            logger.error(ZzyUtil.dumpThrowable(e));
            ErrorDefine.handleDbError(SelfDefine_Folder_Manage.this);
        }
        finally
        {
            ZzyUtil.closeDatabase(databaseHelper, db);
        }
	        
        // Both results end here: the batch bar is hidden and the adapter redraws the edited list.
        m_layout_underButton.setVisibility(View.GONE);
        m_sdflAdapter.notifyDataSetChanged();
        
        logger.info("end onActivityResult");
    }
	
	@Override
	public void onBackPressed()
	{
		Intent ite = new Intent();
		// The list is returned even with RESULT_CANCELED, so the caller receives any folders added
		// or renamed on this screen.
		ite.putExtra("seldef_list", (Serializable)m_total_data);
		setResult(RESULT_CANCELED,ite);
		
		finish();
	}
	
}
