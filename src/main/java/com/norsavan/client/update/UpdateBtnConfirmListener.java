/*
 * Downloads a new app package when the update button is clicked and then opens the system
 * installer for it. The click shows a horizontal progress dialog and starts a worker thread that
 * streams the URL into "WSClient.apk" in the external storage directory. If a file of the same
 * length is already there, the download is skipped. Failures send negative codes to
 * GlobleData.context.progressHandler. On success, a runnable posted to the listener's Handler
 * opens the installer, and the thread's finally block always closes the dialog and finishes the
 * activity. The Back key stops the copy through the shared isContinue flag.
 */
package com.norsavan.client.update;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.norsavan.client.SmallDialogActivity;
import com.norsavan.client.util.FileUtil;
import com.norsavan.client.util.ZzyDoHandle;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;

public class UpdateBtnConfirmListener implements View.OnClickListener {
    private static final Logger logger = Logger.getLogger(UpdateBtnConfirmListener.class);
    /**
     * 父Activity
     */
    private SmallDialogActivity context;
    /**
     * 下载文件的url地址
     */
    private String downUrl = "";
    /**
     * 下载Handler
     */
    private Handler handler = new Handler();
    /**
     * 下载进度条
     */
    private ProgressDialog progressDialog;
    /**
     * 是否继续下载
     */
    private boolean isContinue = true;

    /**
     * Only stores the activity and URL; nothing is fetched until onClick runs. The Handler field
     * is built with the no-argument constructor, so it is tied to the Looper of the constructing
     * thread, which is where UpdateRunnable will later run.
     */
    public UpdateBtnConfirmListener(SmallDialogActivity context, String downUrl) {
        this.context = context;
        this.downUrl = downUrl;
    }

    @Override
    public void onClick(View v) {
        // 显示下载进度
        this.progressDialog = ZzyDoHandle.getProcessDialog(this.context, "正在下载新版本，请稍候...", false);
        // With touch-outside and cancelable both off, the Back handling below is the only way the
        // user can leave the dialog.
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setCancelable(false);

        // Returns true for every key, so all keys are consumed. Only the Back key-down closes the
        // dialog and clears isContinue, which the copy loop checks once per chunk.
        this.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    progressDialog.dismiss();
                    isContinue = false;
                }
                return true;
            }
        });


        // The dialog is shown before the thread starts, so the worker's setMax and setProgress
        // calls update a visible dialog.
        this.progressDialog.show();

        // 该处开启一个新的线程，进行下载，并显示进度条
        downFile(this.downUrl);
    }

    /**
     * 下载代码
     *
     * @param urlStr 文件的url，http协议
     */
    private void downFile(final String urlStr) {

        new Thread() {
            public void run() {
                HttpURLConnection conn = null;
                FileOutputStream fileOutputStream = null;
                try {
                    URL url = new URL(urlStr);
                    conn = (HttpURLConnection) url.openConnection();

                    // getContentLength gives the byte count used both for the space check and as
                    // the progress maximum.
                    conn.connect();

                    // 获取文件大小
                    int length = conn.getContentLength();

                    // 可用空间
                    long externalCanUseSize = FileUtil.getExternalStorageSize();

                    // 下载目录
                    File targetFile = FileUtil.getExternalStorageDirectory();

                    // 空间不足
                    boolean isSpaceFull = false;
                    // An equal size also counts as full. For example, a length of 5,000,000 bytes
                    // with 4,000,000 free bytes sets isSpaceFull.
                    if (length >= externalCanUseSize) {
                        isSpaceFull = true;
                    }

                    // sd卡不可用
                    if (targetFile == null) {
                        logger.warn("downFile: sdcard is unmount...");

                        if (GlobleData.context != null) {
                            Message msg = GlobleData.context.progressHandler.obtainMessage();
                            msg.what = -610001;

                            GlobleData.context.progressHandler.sendMessage(msg);
                        }

                        return;
                    }

                    // 空间不足
                    if (isSpaceFull) {
                        logger.warn("downFile: space is full...");

                        if (GlobleData.context != null) {
                            Message msg = GlobleData.context.progressHandler.obtainMessage();
                            msg.what = -610002;

                            GlobleData.context.progressHandler.sendMessage(msg);
                        }

                        return;
                    }

                    // 设置文件大小到进度栏中
                    progressDialog.setMax(length);

                    InputStream is = conn.getInputStream();

                    String filePath = "";
                    if (is != null) {
                        File file = new File(targetFile, "WSClient.apk");

                        // 已存在且大小一致的文件无需重新下载
                        boolean isDown = true;
                        // A leftover file whose size differs from the server length, such as one
                        // cut short by Back, is deleted and fetched again. A file of the same size
                        // is reused as is.
                        if (file.exists()) {
                            if (file.isFile()) {
                                long fileLen = file.length();

                                // 文件大小不一样，说明之前下载不完整，需要重新下载
                                if (fileLen != length) {
                                    file.delete();
                                }
                                else {
                                    isDown = false;
                                }
                            }
                        }

                        // When the file is reused, fileOutputStream stays null, filePath stays
                        // empty, and control goes straight to the install step.
                        if (isDown) {
                            fileOutputStream = new FileOutputStream(file);
                            filePath = file.getAbsolutePath();
                            byte[] buf = new byte[1024];
                            int len = 0;
                            int total = 0;

                            // The file is copied in 1024-byte chunks, and the running total is
                            // passed to the dialog so the bar moves from 0 to length.
                            while ((len = is.read(buf)) != -1) {
                                if (!isContinue){
                                    // Returning here skips down(), so the partial file stays on
                                    // disk and the installer is not opened.
                                    return;
                                }
                                fileOutputStream.write(buf, 0, len);
                                total += len;
                                progressDialog.setProgress(total);
                            }

                            fileOutputStream.flush();
                        }
                    }

                    logger.info("downFile: download OK!!! path:" + filePath);

                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }

                    // Posts the install step to the Handler's thread. Dialog calls such as cancel
                    // and the activity start then run there, not on this worker thread.
                    down(targetFile.getPath());
                }
                catch (IOException e) {
                    e.printStackTrace();

                    logger.error(ZzyUtil.dumpThrowable(e));

                    if (GlobleData.context != null) {
                        Message msg = GlobleData.context.progressHandler.obtainMessage();
                        msg.what = -610000;

                        GlobleData.context.progressHandler.sendMessage(msg);
                    }

                    return ;
                }
                catch (Exception e) {
                    e.printStackTrace();

                    logger.error(ZzyUtil.dumpThrowable(e));

                    if (GlobleData.context != null) {
                        Message msg = GlobleData.context.progressHandler.obtainMessage();
                        msg.what = -610000;

                        GlobleData.context.progressHandler.sendMessage(msg);
                    }

                    return ;
                }
                finally {
                    // 结束掉进度条对话框
                    progressDialog.cancel();
                    // The stream is closed here again in case an exception or the Back return
                    // skipped the close above.
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        }
                        catch (IOException e) {
                            logger.error(ZzyUtil.dumpThrowable(e));
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }

                    // Runs on every path, including success, so the activity also finishes after
                    // the install runnable has been posted.
                    context.finish();
                }
            }
        }.start();
    }

    /**
     * Hands the download directory to UpdateRunnable, which update() later joins with the file
     * name.
     */
    private void down(String fileStr) {
        handler.post(new UpdateRunnable(fileStr));
    }

    /**
     * 安装下载的新安装文件
     *
     * @param fileStr 文件所在的目录
     */
    private void update(String fileStr) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file name must match the one the download step writes in downFile.
        File newFile = new File(fileStr + "/" + "WSClient.apk");

        // Opens the downloaded file through a file Uri with the package-archive MIME type, so the
        // installer handles it.
        intent.setDataAndType(Uri.fromFile(newFile), "application/vnd.android.package-archive");
        this.context.startActivity(intent);

        context.finish();
    }

    class UpdateRunnable implements Runnable {
        private String fileDir;

        /**
         * @param fileStr：文件所在的目录
         */
        public UpdateRunnable(String fileStr) {
            this.fileDir = fileStr;
        }

        public void run() {
            // Closes the progress dialog before the installer intent is started.
            progressDialog.cancel();
            update(fileDir);
        }
    }
}
