/*
 * Tests the logging helpers against log.txt in the external dir. LogUtil copies app-tagged lines
 * there and is one instance per context, LogThread empties the file and then appends, and
 * LogCatUtil returns the log as text. espera polls the file up to 500 times at 10 ms, about five
 * seconds, for a given text.
 */
package com.lanbevan.youvoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.lanbevan.youvoz.util.LogCatUtil;
import com.lanbevan.youvoz.util.LogThread;
import com.lanbevan.youvoz.util.LogUtil;
import com.lanbevan.youvoz.util.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class LogTest extends Telefone {

	private final Context c = RuntimeEnvironment.getApplication();
	private final File log = new File(Util.getUtil(c).getExternalDir(), "log.txt");

	private String espera(String texto) throws Exception {
		// If the text never appears, the loop still ends and the file is read anyway, so a missing
		// file fails here with an exception.
		for (int i = 0; i < 500 && !(log.exists() && Files.readString(log.toPath()).contains(texto)); i++) {
			Thread.sleep(10);
		}
		return Files.readString(log.toPath());
	}

	@Test
	public void logUtilWritesTheAppTagOnce() throws Exception {
		Log.i("com.lanbevan.youvoz", "linha do app");
		Log.i("OUTRA", "linha de outra");
		LogUtil primeiro = LogUtil.getLogUtil(c);
		String texto = espera("linha do app");
		assertTrue(texto.contains("I/com.lanbevan.youvoz: linha do app"));
		// Only the line tagged with the package name is copied; the other tag's line must be
		// absent.
		assertFalse(texto.contains("linha de outra"));

		log.delete();
		// A second getLogUtil call returns the same object, and 300 ms later nothing has recreated
		// the deleted file.
		assertEquals(primeiro, LogUtil.getLogUtil(c));
		Thread.sleep(300);
		assertFalse(log.exists());
	}

	@Test
	public void logThreadEmptiesTheFileClearsTheLogAndWritesWhatComes() throws Exception {
		Log.i("ANTES", "linha velha");
		LogThread t = new LogThread(c);
		t.start();
		espera("Nova Execução");
		// logcat runs until it is stopped, and the thread with it.
		ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
		t.join(5000);
		List<String> linhas = Files.readAllLines(log.toPath());
		// The file starts with an empty line, then the run header. It ends with TERMINANDO and
		// holds no line logged before the thread started.
		assertEquals("", linhas.get(0));
		assertFalse(linhas.contains("I/ANTES: linha velha"));
		assertTrue(linhas.get(1).startsWith("I/YOUVOZ: ----- Nova Execução ("));
		assertEquals("TERMINANDO", linhas.get(linhas.size() - 1));
	}

	@Test
	public void logCatUtilReturnsTheLogLineByLine() throws Exception {
		Log.w("TESTE", "linha um");
		Log.w("TESTE", "linha dois");
		// getLogCat runs on its own thread, so a hang fails the test after 10 s instead of
		// blocking it.
		FutureTask<String> leitura = new FutureTask<>(() -> new LogCatUtil(c).getLogCat());
		new Thread(leitura).start();
		String[] linhas = leitura.get(10, TimeUnit.SECONDS).split("\n");
		// The last two lines are the two warnings in order, each prefixed by month-day and a time
		// with milliseconds.
		assertTrue(linhas[linhas.length - 2].matches("\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} W/TESTE: linha um"));
		assertTrue(linhas[linhas.length - 1].endsWith(" W/TESTE: linha dois"));
	}
}
