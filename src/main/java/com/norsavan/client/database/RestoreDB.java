/*
 * Copies an app database file to a fixed backup file, either in a directory on external storage or
 * in the app's own database directory, and copies that backup back over a database to restore it.
 * Both backup paths follow the same steps: check that the source exists, prepare the target file,
 * compare sizes in whole megabytes against free space, then call fileCopy. A successful external
 * backup deletes the internal one. Restoring takes the location the caller names and does no size
 * check.
 */
package com.norsavan.client.database;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class RestoreDB {

	// 数据库备份文件名
	private final String restoreName = "backupDB.db";
	/**
	 * Supplies the database directory and the activity service; every method except the size
	 * helpers uses it.
	 */
	private Context context;

	public RestoreDB(Context context) {
		this.context = context;
	}

	// （1）备份到SD卡
	/**
	 * 
	 * @param sdpath:SD卡上备份文件所在的目录
	 * @param dbName:源数据库文件名
	 * @return：备份成功返回true，备份失败返回false
	 */
	public boolean backupToSDcard(String sdpath, String dbName) {
		boolean succ = false;
		// The name is resolved inside the app's database directory, so dbName is a file name, not
		// a full path.
		File dbFile = getDBFile(dbName);
		if (!dbFile.exists()) {
			System.out.println("找不到指定的数据库文件!");
			return succ;
		}
		File sdDir = new File(sdpath);
		if (!sdDir.exists()) {
			sdDir.mkdirs(); // 新建文件夹
		}
		File tarfile = new File(sdpath, restoreName);
		try {
			if (tarfile.exists()) {
				tarfile.createNewFile(); // 新建文件
			} else {
				tarfile.delete();
				tarfile.createNewFile();
			}
		} catch (IOException e1) {
			System.out.println("目标文件创建失败,备份数据库失败!");
			e1.printStackTrace();
		}
		// Both sizes are whole megabytes, so a database under 1 MB counts as 0 and is copied
		// whenever at least 1 MB is free; with no card mounted the free size is 0 and the test
		// fails.
		long fileSize = getFileSize(dbFile);
		long sdSize = getFreeSDSize();
		if (fileSize < sdSize && tarfile.exists()) {
			// 数据库文件小于SD卡空闲空间进行备份
			try {
				fileCopy(dbFile, tarfile);
				succ = true;
				System.out.println("数据库备份成功!");
				
				// 备份成功,删除已有的内存中的备份
				File memfile = context.getDatabasePath(restoreName);
				if (memfile.exists()) {
					memfile.delete();
				}
			} catch (IOException e) {
				System.out.println("数据库备份失败!");
				e.printStackTrace();
			}
		}
		return succ;
	}

	// （2）备份到内存中
	/**
	 * 
	 * @param dbName:源数据库文件名
	 * @return 备份成功返回true，备份失败返回false
	 */
	public boolean backupToMemory(String dbName) {
		boolean succ = false;
		
		// 获取源数据库文件
		File dbFile = getDBFile(dbName);
		if (!dbFile.exists()) {
			System.out.println("找不到指定的数据库文件!");
			return succ;
		}
		
		// 在内存中新建备份文件
		File tarfile = context.getDatabasePath(restoreName);
		try {
			if (tarfile.exists()) {
				tarfile.delete();
				tarfile.createNewFile();
			} else {
				tarfile.createNewFile();
			}
		} catch (IOException e) {
			System.out.println("新建备份数据库文件失败，备份失败!");
			e.printStackTrace();
			return succ;
		}
		long fileSize = getFileSize(dbFile); // 数据库文件大小
		long memorysize = getAvailMemory(); // 可用内存大小
		// Requires at least 100 MB of available RAM and more RAM than the database's size in MB;
		// if the check fails, false is returned and the empty backup file just created stays in
		// place.
		if (fileSize < memorysize && memorysize >= 100) {
			// 数据库文件小于内存中空闲空间进行备份,防止内存吃紧
			try {
				fileCopy(dbFile, tarfile);
				succ = true;
				System.out.println("数据库备份成功!");
			} catch (IOException e) {
				System.out.println("数据库备份失败!");
				e.printStackTrace();
			}
		}
		return succ;
	}


	// （3）恢复数据库
	/**
	 * 从SD卡恢复数据库
	 * 
	 * @param sdpath
	 *            :SD卡上备份文件所在的目录
	 * @param dbName
	 *            ：需要恢复的目标数据库的文件名
	 */
	public void recoverDBFromSD(String sdpath, String dbName) {
		File file = new File(sdpath, restoreName);
		// Restoring copies the backup over the database file; FileOutputStream truncates the file
		// first, so the old contents are replaced, not appended to.
		File dbFile = context.getDatabasePath(dbName);// 得到目标文件
		if (file.exists()) {
			if (dbFile.exists()) {
				try {
					fileCopy(file, dbFile);
					System.out.println("恢复数据成功!");
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				try {
					dbFile.createNewFile();
					fileCopy(file, dbFile);
					System.out.println("从SD卡恢复数据成功!");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			System.out.println("您还没有备份过数据库!");
		}
	}

	/**
	 * 从内存恢复数据
	 * 
	 * @param dbName
	 *            ：需要恢复的目标数据库的文件名
	 */
	public void recoverDBFromMemory(String dbName) {
		File file = context.getDatabasePath(restoreName);
		File dbFile = context.getDatabasePath(dbName);// 得到目标文件
		// Errors are only printed; neither recover method reports success to its caller.
		if (file.exists()) {
			if (dbFile.exists()) {
				try {
					fileCopy(file, dbFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				try {
					dbFile.createNewFile();
					fileCopy(file, dbFile);
					System.out.println("您也成功从内存恢复数据!");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			System.out.println("您还没有备份过数据库!");
		}
	}

	// 获取某个数据库文件
	public File getDBFile(String dbName) {
		File dbFile = context.getDatabasePath(dbName);// 得到目标文件
		return dbFile;
	}

	// 手机中某文件文件大小(MB)
	public long getFileSize(File file) {
		if (!file.exists()) {
			return 0;
		}
		// Integer division, e.g. a 5,500,000-byte file gives 5,500,000 / 1,048,576 = 5 MB.
		return file.length() / (1024 * 1024);
	}

	// 获取SD卡的空闲空间大小(MB)
	public long getFreeSDSize() {
		long freeSize = 0;
		// 如果存在SD卡进行备份
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(path.getPath());
			long blocSize = statfs.getBlockSize();
			long availaBlock = statfs.getAvailableBlocks();
			// Multiplied as longs before dividing, e.g. 1,000,000 free blocks of 4096 bytes give
			// 4,096,000,000 / 1,048,576 = 3906 MB.
			freeSize = availaBlock * blocSize / (1024 * 1024);
		} else {
			System.out.println("SD卡不存在，无法备份到SD卡中");
		}
		return freeSize;
	}

	// 文件拷贝,用文件通道实现
	private void fileCopy(final File source, final File backup)
			throws IOException {
		// A one-element array lets the anonymous thread body store the exception, since it cannot
		// assign a local variable of the enclosing method.
		final IOException[] error = new IOException[1];
		// 拷贝在当前线程中同步执行
		Thread cthread = new Thread() {
			@Override
			public void run() {
				FileChannel inChannel = null;
				FileChannel outChannel = null;

				try {
					inChannel = new FileInputStream(source).getChannel();
					// If opening the output fails, inChannel is already open; the early return
					// below still passes through finally, which closes it.
					outChannel = new FileOutputStream(backup).getChannel();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					error[0] = e1;
				}
				try {
					if (error[0] != null) {
						return;
					}
					// Copies from position 0 for the whole source size in one call.
					inChannel.transferTo(0, inChannel.size(), outChannel);
					System.out.println("文件拷贝成功,操作成功!");
				} catch (IOException e) {
					e.printStackTrace();
					error[0] = e;
				} finally {
					if (inChannel != null) {
						try {
							inChannel.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (outChannel != null) {
						try {
							outChannel.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		// run() executes the body in the calling thread and starts no new thread, so error[0] is
		// already set when it is checked below.
		cthread.run();
		if (error[0] != null) {
			throw error[0];
		}
	}

	// 获取android平台可用内存大小(MB)
	public long getAvailMemory() {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(outInfo);
		// availMem is in bytes; dividing gives whole megabytes to match getFileSize.
		long avail = outInfo.availMem / (1024 * 1024);
		return avail;
	}
}
