/*
 * Shows two traffic totals read from a counter file, one from its first line and one from its
 * month line, and lets the user set a traffic limit in megabytes. onCreate wires the buttons and,
 * when TrafficHelper reports support, calls trafficCount if the counter file is absent, then calls
 * loadSetting to parse the file into the two totals and the limit box. Saving converts the entered
 * megabytes to bytes and hands the limit to TrafficHelper.trafficCount. On success it stores the
 * limit in GlobleData and the system-property table. It then starts or stops MailService depending
 * on whether traffic is now exhausted. Clearing deletes the file, calls trafficCount with the
 * current limit and reloads the view.
 */
package com.norsavan.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norsavan.client.database.DBUtil;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.service.MailService;
import com.norsavan.client.service.StateChangeFetchMailThread;
import com.norsavan.client.traffic.TrafficHelper;
import com.norsavan.client.util.FileUtil;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;
import com.norsavan.data.GloblePathFunction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.apache.log4j.Logger;

public class TrafficStatus extends Activity {
    TextView m_textView_this_sum;
    TextView m_textView_month_sum;
    EditText m_sum;
    Button m_traffic_btn_save;
    Button m_traffic_btn_cancel;
    Button  m_btn_clear;
    
    
    private static final Logger logger = Logger.getLogger(TrafficStatus.class);
    public static long m_upload = 0;
    public static long m_download = 0;
    
    /**
     * Split fields of the month line from the counter file, whose fields 1 and 2 are summed for
     * the month total; it starts as two zeros until loadSetting replaces it.
     */
    String[]        m_t2 ;
    /**
     * Traffic limit in bytes, taken from line four of the counter file or from the edit box times
     * 1024*1024 on save, and 0 when the box is left empty.
     */
    long            m_limit = 0;
    
    /**
     * True only during a save click that found ZzyUtil.isTrafficOver() before the new limit was
     * applied; it is what lets that click start MailService again, and it is reset at the end of
     * the click and on a parse failure.
     */
    private boolean startserver = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.info("onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trafficstatus);
        ((TextView) findViewById(R.id.titlebar_textView_text)).setText(
                R.string.traff_title_str);
        
        m_textView_this_sum = (TextView)findViewById(R.id.textView_this_sum);
        m_textView_month_sum = (TextView)findViewById(R.id.textView_month_sum);
        m_sum = (EditText)findViewById(R.id.editText_sum);
        m_traffic_btn_save = (Button)findViewById(R.id.traffic_btnsave);
        m_traffic_btn_cancel = (Button)findViewById(R.id.traffic_btncancel);
        m_traffic_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        m_btn_clear = (Button)findViewById(R.id.traffic_btnclear);
        m_btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = ZzyUtil.createADBuilder(TrafficStatus.this, 
                        R.string.traff_builder_title_str, R.string.traff_builder_msg_str);
                builder.setNeutralButton(R.string.traff_builder_btn_ok_str, 
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearTraffic();
                                loadSetting();
                                dialog.dismiss();
                            }});
                builder.setNegativeButton(R.string.traff_builder_btn_cancel_str, 
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }});
                builder.show();
            }
        });
        
        logger.info("TrafficHelper.supportTraffic():"+TrafficHelper.supportTraffic());
        String path = GloblePathFunction.getTrafficCount_path();
        // Without traffic support only an informational dialog is shown: the save listener is not
        // attached and loadSetting is not called, so the views keep their layout values.
        if(!TrafficHelper.supportTraffic()){
            AlertDialog.Builder builder = ZzyUtil.createADBuilder(
                    TrafficStatus.this, R.string.globle_builder_check_traff_title_str,
                    R.string.globle_builder_check_traff_msg_str);
            builder.setNeutralButton(R.string.globle_builder_check_traff_btn_ok_str, 
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }});
            builder.show();
        } else {
            // trafficCount with zero counts and the current global limit is called only when the
            // counter file is absent, before loadSetting reads it.
            if(path != null && !new File(path).exists()){
                TrafficHelper.trafficCount(0, 0, String.valueOf(GlobleData.trafficLimit));
            }
            
            try{
                m_t2 = new String[] { "0", "0" };
                
                m_traffic_btn_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logger.info("m_traffic_btn_save.setOnClickListener");
                        // Captures the over-limit state before the new limit is applied; together
                        // with the isOutOfTraffic check below, this detects a raised limit that
                        // frees traffic again.
                        if(ZzyUtil.isTrafficOver()) 
                            startserver = true;
                        if(m_sum.getText().toString().length()>0) {
                            try {
                                // Input is megabytes and may be fractional; e.g. "1.5" gives 1.5 *
                                // 1048576 = 1572864 bytes, and the cast drops any fraction of a
                                // byte.
                                m_limit = (long)(Float.parseFloat(m_sum.getText().toString()) * 1024 * 1024);
                            } catch (NumberFormatException e) {
                                ZzyUtil.showToast(TrafficStatus.this, 
                                        R.string.traff_toast_fail_text_str, true);
                                startserver = false;
                                return;
                            }
                        } else
                            m_limit = 0;
                            
                        
                        // A non-zero result counts as failure: a toast is shown and nothing is
                        // stored, but the service checks below still run.
                        int result = TrafficHelper.trafficCount(0, 0, ""+m_limit);
                        if(result != 0) {
                            ZzyUtil.showToast(TrafficStatus.this, 
                                    R.string.traff_toast_fail_text_str, true);
                        } else {
                            // The limit is published to GlobleData and persisted as the
                            // "max_limit_traffic" property only after trafficCount returned 0.
                            GlobleData.trafficLimit = m_limit;
                            NotificationHelper.notificationNetwork(TrafficStatus.this);
                            DatabaseHelper dbHelper = null;
                            SQLiteDatabase db = null;
                            try {
                                dbHelper = DatabaseHelper.getDatabaseHelper(getApplicationContext());
                                db = dbHelper.getWritableDatabase();
                                DBUtil.insertOrUpdateOneSystemProperty(
                                        TrafficStatus.this, 
                                        "max_limit_traffic",
                                        String.valueOf(m_limit), db);
                            } catch (Exception e) {
                                e.printStackTrace();
                                logger.error(ZzyUtil.dumpThrowable(e));
                            } finally {
                                // finish() only schedules the activity to close, so the service
                                // start/stop logic after this block still runs within the same
                                // click.
                                ZzyUtil.closeDatabase(dbHelper, db);
                                finish();
                            }
                            
                            
                        }
                        // MailService is started only when traffic was over before the save, is
                        // not out now and the network is up; if traffic is out and the network is
                        // up it is stopped instead, and in every other case nothing changes.
                        if (!TrafficHelper.isOutOfTraffic(TrafficStatus.this) && startserver
                                && GlobleData.isNetConnect) {
                            GlobleData.serviceIntent = new Intent(TrafficStatus.this,
                                    MailService.class);
                            startService(GlobleData.serviceIntent);
                            
                            // An immediate mail fetch is started on its own thread only when the
                            // account is also online.
                            if (GlobleData.isOnline && GlobleData.isNetConnect) {
                                Thread t = new StateChangeFetchMailThread(GlobleData.context
                                        .getApplicationContext());
                                t.start();
                            }
                                  
                        } else if(TrafficHelper.isOutOfTraffic(TrafficStatus.this) && GlobleData.isNetConnect) {
                            GlobleData.serviceIntent = new Intent(TrafficStatus.this,
                                    MailService.class);
                            stopService(GlobleData.serviceIntent);
                            
                        }
                        // Cleared so the next click re-evaluates the over-limit state from
                        // scratch.
                        startserver = false;
                    }
                    
                });
                loadSetting();
            } catch (Exception e) {
                e.printStackTrace();
                AlertDialog.Builder builder = ZzyUtil.createADBuilder(
                        TrafficStatus.this, R.string.traff_builder_title_str,
                        R.string.traff_builder_msg1_str);
                builder.setNeutralButton(R.string.traff_builder_btn_ok_str, 
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }});
                builder.show();
                return;
            }
            logger.info("end onCreate");
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the notification each time this screen becomes visible.
        NotificationHelper.setNotification(this);
    }
    
    /**
     * Resets the counters by deleting the counter file and calling trafficCount with zero counts
     * and the existing global limit, so the limit itself is kept; a failure only shows a toast and
     * is not rethrown.
     */
    private void clearTraffic(){
        String path = GloblePathFunction.getTrafficCount_path();
        try{
            if(path != null){
                File it = new File(path);
                if(it.exists())
                    it.delete();
            }
            TrafficHelper.trafficCount(0, 0, String.valueOf(GlobleData.trafficLimit));
        } catch (Exception e){
            ZzyUtil.showToast(this, R.string.traff_toast_clear_fail_text_str, false);
            e.printStackTrace();
        }
    }

    /**
     * Reads the counter file: line one holds the first total's fields, line two the month's, line
     * three is skipped and line four is the limit in bytes. Fields 1 and 2 of each line are added
     * and formatted by FileUtil.convertUnit; field 0 is not used.
     */
    private void loadSetting(){

        logger.info("loadSetting");
        String path = GloblePathFunction.getTrafficCount_path();
        if (path != null) {
            final File it = new File(path);
            TrafficHelper.checkPathIsExisted(it);
            String[] t1;
            // headerLen - 2 and headerLen - 1 select fields 1 and 2 of each line.
            final int headerLen = 3;
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(it), 8 * 1024);
                t1 = reader.readLine().split(","); // this
                m_t2 = reader.readLine().split(","); // month
                reader.readLine();
                m_limit = Long.parseLong(reader.readLine());
                reader.close();
                
                m_textView_this_sum.setText(FileUtil.convertUnit(Long.parseLong(t1[headerLen - 2])
                        + Long.parseLong(t1[headerLen - 1])));
                m_textView_month_sum.setText(FileUtil.convertUnit(Long
                        .parseLong(m_t2[headerLen - 2])
                        + Long.parseLong(m_t2[headerLen - 1])));
                // The limit is shown in whole megabytes by integer division, so 1572864 bytes
                // shows as 1 and a saved "1.5" comes back as "1".
                m_sum.setText(String.valueOf(m_limit/1024/1024));
                
                // Focus the box with the cursor after the trimmed text so the limit can be edited
                // at once.
                m_sum.requestFocus();
                m_sum.setSelection(m_sum.getText().toString().trim().length());
                
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(ZzyUtil.dumpThrowable(e));
                // Any read or parse failure, including a missing line where readLine returns null
                // and split throws, resets the counters through clearTraffic; the views are not
                // refreshed on this path.
                clearTraffic();
            } finally {
                // close() runs again here so the reader is released on the failure path too; any
                // exception it throws is swallowed.
                try {
                    reader.close();
                }catch (Exception e) {}
            }
        }
    }
}
