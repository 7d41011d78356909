/*
 * Mirrors the device log into log.txt in the external dir on a background thread. run resets the
 * file and clears logcat. It then follows logcat until its output ends, writing each line to the
 * file. Status notes such as INICIANDO, error text and TERMINANDO go into the same file. mensagem
 * uses what only to choose between truncating (what 0) and appending (any other value), and it
 * calls toString on obj, so obj must not be null.
 */
package com.lanbevan.youvoz.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LogThread extends Thread {

  static final int BUFFER_SIZE = 1024;
  static final String separator = System.getProperty("line.separator");
  private File logFile;
  private Context c;
  
  public LogThread(Context c){
    logFile = new File(Util.getUtil(c).getExternalDir(), "log.txt");
    this.c=c;
  }

  public void run() {
    mensagem(0,"INICIANDO");
    limpar();
    try {
      // Waits for the clear, so that only lines logged after this point reach the file.
      executa("logcat -c", Util.getUtil(c).getFileDir()).waitFor();
    } catch (InterruptedException e) {
      mensagem(1,e.toString());
    }
    // Without -d, logcat keeps streaming new entries, so the loop below blocks until the process
    // ends or a read throws.
    Process p = executa("logcat", Util.getUtil(c).getFileDir());
    Calendar cal = Calendar.getInstance();
    SimpleDateFormat f = new SimpleDateFormat ("dd/MM/yyyy hh:mm:ss");
    // Logged after the clear, this line is picked up by the logcat process above and marks the
    // start of the run in the file.
    Log.i("YOUVOZ", "----- Nova Execução (" + f.format(cal.getTime()) + ") -----");
    BufferedReader reader = null;
    try {      
      reader = new BufferedReader(new InputStreamReader(p.getInputStream()), BUFFER_SIZE);
      String line=null;
      while ((line = reader.readLine()) != null) {
    	  mensagem(3,line);
      }
    } catch (IOException ex) {
      // leitura interrompida: apenas fecha o reader abaixo
    } finally {
      try {
        if (reader != null)
          reader.close();
      } catch (IOException e) {
        mensagem(1,e.getMessage());
      }
    }
	mensagem(2,"TERMINANDO");
  }

  /**
   * Returns null if exec throws an IOException; the working directory is the app's file dir.
   */
  private Process executa(String comando, File current){
	  Process process = null;
	  try {
		process=Runtime.getRuntime().exec(comando, null, current);
	} catch (IOException e) {
		e.printStackTrace();
	}
	  return process;
  }

  private void mensagem(int what, Object obj){
		salvar(obj.toString(),what!=0);
  }
  
  /**
   * Opens, writes one line and closes on every call, so each line reaches the file immediately at
   * the cost of reopening it each time.
   */
  private void salvar(String texto, boolean append){
	  try {
		FileWriter f = new FileWriter(logFile, append);
		f.write(texto+separator);
		f.flush();
		f.close();
	} catch (IOException e) {
		e.printStackTrace();
	}
  }
  
  private void limpar(){
	  salvar("", false);
  }
  
  
  
  
}
