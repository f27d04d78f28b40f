/*
 * Runs a reset-password screen: the submit handler checks the typed username and password, finds
 * the account in GlobleData, shows a blocking progress dialog and starts a Login thread. That
 * thread compares the typed password with the stored account password and posts a result code to
 * progressHandler on the main thread. On code 0 the handler clears the stored "system_password"
 * property and GlobleData.localPass, then opens ShowMenu with the filled vao. Cancel and Back
 * return to LocalLogin, carrying the SystemEmail or attachList extra, and set isFinish so that
 * onStop finishes the activity.
 */
package com.norsavan.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.database.SystemPropertyDB;
import com.norsavan.client.dbpojo.Attachment;
import com.norsavan.client.util.MailUtil;
import com.norsavan.client.util.ZzyDoHandle;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.ErrorDefine;
import com.norsavan.data.GlobleData;
import com.norsavan.data.UserAccount;
import com.norsavan.data.ValidateAccount_Object;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ResetPassword extends Activity {
    private static final Logger logger = Logger.getLogger(ResetPassword.class);

    Button cancel;
    EditText username;
    EditText password;
    Button submit;

    String digit = ("._0123456789abcdefghijklmnopqrstuvwxyz"
            + "ABCDEFGHIJKLIMNOPQRSTUVWXYZ!@#$%^*()=+~:;[]{}?-,'|&<>\"");

    /**
     * Filled by the submit handler before the Login thread starts, read by that thread, and passed
     * to ShowMenu on success.
     */
    ValidateAccount_Object vao = new ValidateAccount_Object();
    ProgressDialog pd;
    String SystemEmail = null;
    ArrayList<Attachment> attList = null;
    /**
     * Set when this screen navigates away; onStop checks it, so the activity is finished only
     * after the next screen has covered it.
     */
    boolean isFinish = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.info("onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reset_password);

        ZzyDoHandle.changeDipToPx(this);

        Intent intent = getIntent();
        // Stays null when the launching intent has no "SystemEmail" extra.
        this.SystemEmail = intent.getStringExtra("SystemEmail");

        // The "attachList" extra is read only when an extras bundle exists; otherwise attList
        // stays null.
        if (intent.getExtras() != null) {
            attList = (ArrayList<Attachment>) intent.getExtras().get("attachList");
        }

        username = (EditText) (findViewById(R.id.editText_reset_password_username));
        password = (EditText) (findViewById(R.id.EditText_reset_password_password));

        cancel = (Button) (findViewById(R.id.button_reset_password_cancel));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With neither extra set, LocalLogin opens plainly; if both are set, SystemEmail
                // wins and attList is not passed on.
                if ((SystemEmail == null) && (null == attList)) {
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing LocalLogin in the task and
                    // removes the activities above it.
                    startActivity(new Intent(ResetPassword.this, LocalLogin.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else if (SystemEmail != null) {
                    Intent intent = new Intent();
                    intent.putExtra("SystemEmail", SystemEmail);
                    intent.setClass(ResetPassword.this, LocalLogin.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (attList != null) {
                    Intent intent = new Intent();
                    intent.putExtra("attachList", attList);
                    intent.setClass(ResetPassword.this, LocalLogin.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                // Finishing is deferred to onStop through this flag instead of calling finish()
                // here.
                isFinish = true;
            }
        });

        submit = (Button) (findViewById(R.id.button_reset_password_submit));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.info("重置密码...");

                String un = username.getText().toString().toLowerCase().trim();

                // The empty-username case is reported first; the password is tested untrimmed, so
                // a password of only spaces passes here but becomes "" at the trim below.
                if ("".equals(un) || password.getText().toString().equals("")) {
                    if ("".equals(un)) {
                        ErrorDefine.handleError(ResetPassword.this, -354264, "blank");
                        username.requestFocus();
                        return;
                    } else if (password.getText().toString().equals("")) {
                        ErrorDefine.handleError(ResetPassword.this, -354262, null);
                        password.requestFocus();
                        return;
                    }
                }

                if (MailUtil.isNameAdressFormat(un.toLowerCase().trim())) {
                    int j = -1;
                    int k = GlobleData.getAccountSize();
                    // Linear scan over every stored account; j stays -1 when no trimmed stored
                    // username equals un exactly.
                    for (int i = 0; i < k; i++) {
                        if (GlobleData.getAccountByIndex(ResetPassword.this, i).username.trim().equals(un)) {
                            j = i;
                            break;
                        }
                    }

                    if (-1 == j) {
                        ErrorDefine.handleError(ResetPassword.this, -354265, null);
                        return;
                    }

                    // Not cancelable by Back or touch, so input is blocked until progressHandler
                    // cancels it.
                    pd = new ProgressDialog(ResetPassword.this);
                    pd.setMessage(ResetPassword.this.getText(R.string.rp_progress_dialog_msg_str));
                    pd.setCancelable(false);
                    pd.setCanceledOnTouchOutside(false);
                    pd.show();

                    // vao is rebuilt from the text fields rather than from un, using the same
                    // lowercase-and-trim rule.
                    vao.username = username.getText().toString().toLowerCase().trim();
                    vao.password = password.getText().toString().trim();

                    (new Login(progressHandler)).start();

                    ZzyDoHandle.changeDipToPx(ResetPassword.this);
                } else {
                    ErrorDefine.handleError(ResetPassword.this, -354264, "format");
                    username.requestFocus();
                }
            }
        });

        logger.info("end onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Refreshes the app notification each time this screen returns to the foreground.
        NotificationHelper.setNotification(this);

        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (isFinish) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if ((SystemEmail == null) && (null == attList)) {
            startActivity(new Intent(ResetPassword.this, LocalLogin.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else if (SystemEmail != null) {
            Intent intent = new Intent();
            intent.putExtra("SystemEmail", SystemEmail);
            intent.setClass(ResetPassword.this, LocalLogin.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (attList != null) {
            Intent intent = new Intent();
            intent.putExtra("attachList", attList);
            intent.setClass(ResetPassword.this, LocalLogin.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        isFinish = true;
    }

    /**
     * Created during construction on the main thread, so the Handler binds to the main looper and
     * its callback may touch pd and the views.
     */
    Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            logger.info("handle message:" + msg.what);

            // pd is always set before the Login thread starts, so it is non-null by the time any
            // message arrives.
            pd.cancel();

            // 0 means the password matched; any other code, such as -2 from Login or the exception
            // code, goes to ErrorDefine.handleError.
            if (msg.what == 0) {
                // 清空系统密码
                DatabaseHelper databaseHelper = null;
                SQLiteDatabase db = null;

                try {
                    // A database failure is reported through handleDbError, but the steps below
                    // still run and the user still moves to ShowMenu.
                    databaseHelper = DatabaseHelper.getDatabaseHelper(getApplicationContext());
                    db = databaseHelper.getWritableDatabase();
                    SystemPropertyDB systemPropertyDB = new SystemPropertyDB(db);
                    systemPropertyDB.updateOneSystemProperty("system_password", "");
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.error(ZzyUtil.dumpThrowable(e));
                    ErrorDefine.handleDbError(ResetPassword.this);
                } finally {
                    // Runs on both success and failure, so the helper and database are released
                    // even when the update throws.
                    ZzyUtil.closeDatabase(databaseHelper, db);
                }
                // The in-memory copy is cleared as well, so the local password is empty whether or
                // not the database update succeeded.
                GlobleData.localPass = "";

                Intent intent = new Intent(ResetPassword.this, ShowMenu.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("ValidateAccount_Object", vao);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                isFinish = true;
            } else {
                ErrorDefine.handleError(ResetPassword.this, msg.what, null);
            }

            logger.info("end handleMessage");
            // Returning false lets the Handler also run its own handleMessage, which this class
            // does not override.
            return false;
        }
    });

    /**
     * Background check against the stored accounts; it reports a single result code through the
     * handler it is given.
     */
    class Login extends Thread {
        Handler handler;

        public Login(Handler h) {
            handler = h;
        }

        @Override
        public void run() {
            try {
                logger.info("重置密码--登录");

                // Looks the account up by the lowercased, trimmed username already stored in vao.
                UserAccount uaccount = GlobleData.getAccount(vao.username);

                // Unknown account, wrong password and match post -354265, -2 and 0 respectively.
                if (uaccount == null) {
                    handler.sendEmptyMessage(-354265);
                } else if (!vao.password.equals(uaccount.password)) {
                    handler.sendEmptyMessage(-2);
                } else {
                    handler.sendEmptyMessage(0);
                }

                logger.info("end 重置密码--登录");
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception during the check still posts a message, so the progress dialog is
                // always dismissed.
                handler.sendEmptyMessage(-32234);
            }
        }
    }
}
