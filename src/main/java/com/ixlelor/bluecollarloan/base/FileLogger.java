/*
 * Static Log4j file logger writing to a per-day file in the app cache directory. initLogger
 * configures that file and the "tql:" logger at DEBUG level, then writes a device header into an
 * empty file. The info, warning and debug methods each return early while disabled, re-run
 * initLogger when the file is missing or empty, then prefix the message with three newlines and
 * add a separator before any throwable. BaseApp's instance must exist before this class loads,
 * since the path is built then.
 */
package com.ixlelor.bluecollarloan.base;

import android.os.Build;
import android.support.annotation.NonNull;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import com.ixlelor.bluecollarloan.user.UserSession;
import com.ixlelor.bluecollarloan.network.base.ServerTime;
import com.ixlelor.bluecollarloan.tools.DeviceUtil;

public class FileLogger {
	private static boolean enabled = false;
	private static Logger logger = null;
	/**
	 * Computed once at class load, so the date in the file name stays fixed for the life of the
	 * process, even past midnight.
	 */
	private final static String logPath = BaseApp.getInstance().getCacheDir() + File.separator + getLogFileDate() + ".log";

	private FileLogger() {
		initLogger(true);
	}

	/**
	 * 初始化日志文件
	 */
	public static void initLogger(boolean enable) {
		setEnabled(enable);
		if (enable) {
			try {
				// 打开日志代码
				LogConfigurator config = new LogConfigurator();
				final String logPath = getLogPath();
				config.setFileName(logPath);
				config.setRootLevel(Level.DEBUG);
				config.setLevel("tql:", Level.DEBUG);
				config.configure();
				getLogger();
				// 写入文件头部
				FileLogger.writeHeaderIfEmpty(logPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			logger = null;
		}
	}

	private static Logger getLogger() {
		if (logger == null) {
			synchronized (FileLogger.class) {
				if (logger == null) {
					logger = Logger.getLogger("tql:");
				}
			}
		}
		return logger;
	}

	private static boolean fileExists(String file) {
		final File logFile = new File(file);
		return logFile.exists() && (logFile.length() > 0);
	}

	public static void logInfo(String info, Throwable t) {
		if (!isEnabled()) {
			return;
		}
		// For example, after the cache is cleared the next call recreates the file and writes the
		// header before this message.
		if (!fileExists(getLogPath())) {
			initLogger(true);
		}
		if (t == null) {
			getLogger().info("\n\n\n" + info);
		} else {
			getLogger().info("\n\n\n" + info + "\n----------\n", t);
		}
	}

	public static void logWarning(String info, Throwable t) {
		if (!isEnabled()) {
			return;
		}
		if (!fileExists(getLogPath())) {
			initLogger(true);
		}
		if (t == null) {
			getLogger().warn("\n\n\n" + info);
		} else {
			getLogger().warn("\n\n\n" + info + "\n----------\n", t);
		}
	}

	public static void logDebug(String info, Throwable t) {
		if (!isEnabled()) {
			return;
		}
		if (!fileExists(getLogPath())) {
			initLogger(true);
		}
		if (t == null) {
			getLogger().debug("\n\n\n" + info);
		} else {
			getLogger().debug("\n\n\n" + info + "\n----------\n", t);
		}
	}

	public static String getLogPath() {
		return logPath;
	}

	public static String getLogFileDate() {
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// The server time is read as epoch milliseconds; the file name comes out as
		// yyyy-MM-dd.log.
		return dataFormat.format(new Date(ServerTime.getServerTime()));
	}

	private static void writeHeaderIfEmpty(String path) {
		if (!fileExists(path) && logger != null) {
			logger.info(buildDeviceInfo());
		}
	}

	@NonNull
	private static String buildDeviceInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("com.example.app");
		sb.append("\nbuild:").append("release");
		sb.append("\nversion name:").append("2.0.0");
		sb.append("\nversion code:").append(104);
		sb.append("\nchannel:").append(BaseApp.getInstance().getChannel());
		sb.append("\nboard:").append(Build.BOARD);
		sb.append("\nmanufacturer:").append(Build.MANUFACTURER);
		sb.append("\nprovider:").append(DeviceUtil.getCarrierName());
		sb.append("\nmodel:").append(Build.MODEL);
		sb.append("\nuid:").append(UserSession.getInstance().getUid());
		sb.append("\n\n\n");
		return sb.toString();
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		FileLogger.enabled = enabled;
	}
}
