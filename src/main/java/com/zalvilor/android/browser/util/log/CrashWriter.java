/*
 * Builds crash report files on external storage. saveCrash creates the crash directory on first
 * use and remembers success in dirReady. It then runs FileRunnable on the calling thread: the
 * runnable writes app version, OS version and vendor plus the stack trace into a file named from
 * the current date and milliseconds. listSortedCrashFiles and getCrashFiles return the .crash
 * files in that directory, most recently modified first. The context used for the device info
 * comes from the first getInstance call.
 */
package com.zalvilor.android.browser.util.log;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.zalvilor.android.browser.util.DeviceInfoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * Writes crash reports as ".crash" files under CRASH_DIR_NAME on external storage.
 */
public class CrashWriter {
	private static final String TAG = "CrashWriter";

	private static final String CRASH_SUFFIX = ".crash";
	/*
	 存放crash文件的目录
	 */
	private static String CRASH_DIR_NAME = "/browser/crash/";

	private static CrashWriter instance;

	private static File crashDir;

	/**
	 * SimpleDateFormat is not thread-safe, so every use is wrapped in synchronized (dateFormat).
	 */
	private static DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Set only when the instance is created; contexts passed to later getInstance calls are
	 * ignored.
	 */
	private static Context appContext;

	/**
	 * Stays false after a failed prepare, so the next saveCrash tries to create the directory
	 * again.
	 */
	private boolean dirReady = false;

	private CrashWriter() {
	}

	/**
	 * 建立crash保存的目录
	 */
	private void prepareCrashDir() {
		String sdState = Environment.getExternalStorageState();
		if (sdState.equals(Environment.MEDIA_MOUNTED)) {
			crashDir = new File(Environment.getExternalStorageDirectory(),
					CRASH_DIR_NAME);
			if (!crashDir.exists()) {
				crashDir.mkdirs();
			}
			if (crashDir.exists()) {
				dirReady = true;
			} else {
                Logger.warn(TAG, "create crash Folder failed,please check the path : "
                        + crashDir.getAbsolutePath());
			}
		} else {
            Logger.warn(TAG, "sdcard unmounted,skip dump exception!");
		}
	}

	public static CrashWriter getInstance(Context context) {
		synchronized (CrashWriter.class) {
			if (instance == null) {
				appContext = context;
				instance = new CrashWriter();
			}
		}

		return instance;
	}

	protected boolean deleteFile(File f) {
		boolean result = f.delete();
		if (!result) {
            Logger.warn(TAG, "unable to delete " + f.getAbsolutePath());
		}
		return result;
	}

	/**
	 * Writes the report before returning, on the calling thread, since the crash handler hands
	 * the crash on to the handler that ends the process. Nothing is written when the directory
	 * could not be prepared.
	 */
	public void saveCrash(Throwable throwable) {
		// 目录没有准备好，创建目录
		if (!dirReady) {
			prepareCrashDir();
		}

		// 目录准备好了，开始写入文件
		if (dirReady) {
			// Calls run() directly instead of starting a thread, so the file is complete before
			// saveCrash returns.
			new FileRunnable(throwable).run();
		}
	}

	private static class FileRunnable implements Runnable {
		private Throwable throwable;

		public FileRunnable(Throwable throwable) {
			this.throwable = throwable;
		}

		@Override
		public void run() {
			FileOutputStream trace = null;
			StringBuffer buf = new StringBuffer();
			StringWriter strWriter = new StringWriter();
			PrintWriter pw = new PrintWriter(strWriter, true);
			writeDeviceInfo(appContext, pw);
			throwable.printStackTrace(pw);
			pw.close();
			buf.append(strWriter.toString());
			try {
				long now = System.currentTimeMillis();
				String file;
				synchronized (dateFormat) {
					// The name is the date and time, a hyphen, the epoch milliseconds, then
					// ".crash". The milliseconds keep two crashes in the same second from writing
					// to the same file.
					file = dateFormat.format(new Date()) + "-" + now
							+ CRASH_SUFFIX;
				}

				// The directory may have been removed after it was prepared; it is recreated here,
				// or nothing is written.
				if (!crashDir.exists() && !crashDir.mkdirs()) {
					return;
				}

				if (crashDir.exists()) {
					trace = new FileOutputStream(crashDir + File.separator
							+ file);
					// Encodes the text with the platform default charset.
					trace.write(buf.toString().getBytes());
					trace.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
                Logger.warn(TAG, "fail to write throwable info to sdcard");
			} finally {
				if (trace != null) {
					try {
						trace.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private static void writeDeviceInfo(Context context, PrintWriter pw) {
		pw.print("App Version:");
		pw.println(DeviceInfoUtils.getAppVersion(context));

		pw.print("OS Version:");
		pw.println(Build.VERSION.RELEASE);

		pw.print("Vendor:");
		pw.println(Build.MANUFACTURER);
	}

	public File[] listSortedCrashFiles() {
		File[] files = listCrashFiles();
		Arrays.sort(files, fileComparator);
		return files;
	}

	public File[] getCrashFiles() {
		return listSortedCrashFiles();
	}

	public File getCrashDir() {
		return crashDir;
	}

	/**
	 * 按修改时间倒序排序
	 */
	private Comparator<File> fileComparator = new Comparator<File>() {
		@Override
		public int compare(File lhs, File rhs) {
			if (lhs == rhs) {
				return 0;
			}
			// Arguments are swapped to sort newest first. For example, a file modified at 200
			// sorts before one modified at 100.
			return Long.compare(rhs.lastModified(), lhs.lastModified());
		}
	};

	protected File[] listCrashFiles() {
		// Files saved by earlier runs are listed too, before this one has saved any.
		File dir = new File(Environment.getExternalStorageDirectory(), CRASH_DIR_NAME);
		// A missing or non-directory path gives an empty array instead of failing.
		if (!dir.exists()) {
            Logger.warn(TAG, dir.getAbsolutePath() + "does not exist!");
			return new File[0];
		}
		if (!dir.isDirectory()) {
            Logger.warn(TAG, dir.getAbsolutePath() + "is not dictory!");
			return new File[0];
		}
		File[] files = dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(CRASH_SUFFIX);
			}
		});
		return files;
	}
}
