/*
 * Lazily creates one shared instance that, on first use, starts a background logcat process
 * writing directly into log.txt in the external dir. Later calls return that same instance without
 * starting another process, and the Context from the first call is the one kept.
 */
package com.lanbevan.youvoz.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogUtil {

	/**
	 * Set on the first getLogUtil call and never reset afterwards.
	 */
	private static LogUtil logUtil;

	private static final String separator = System
			.getProperty("line.separator");
	private File logFile;
	private Context c;

	public static LogUtil getLogUtil(Context c) {
		if (logUtil == null) {
			logUtil = new LogUtil();
			logUtil.c = c;
			logUtil.logFile = new File(Util.getUtil(c).getExternalDir(),
					"log.txt");
			logUtil.startaLog();
		}
		return logUtil;

	}

	private void limpar() {
		salvar("", false);
	}

	private void salvar(String texto, boolean append) {
		try {
			// Each call reopens the file, and append false truncates it before writing.
			FileWriter f = new FileWriter(logFile, append);
			f.write(texto + separator);
			f.flush();
			f.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private LogUtil() {
	}

	public void startaLog() {
		String[] logcatArgs = { "logcat com.lanbevan.youvoz", "-f",
				logFile.getPath() };
		executa(logcatArgs);
	}

	private void executa(String[] args) {
		try {
			// logcat keeps all priorities for the com.lanbevan.youvoz tag, silences every other tag,
			// and writes straight into log.txt, running from the app's file dir.
			Runtime.getRuntime().exec(
					"logcat com.lanbevan.youvoz:V *:S -f " + logFile.getPath(),
					null, Util.getUtil(c).getFileDir());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
