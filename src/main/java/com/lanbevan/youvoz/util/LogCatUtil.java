package com.lanbevan.youvoz.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class LogCatUtil {

  private static final String TAG = "LogCatUtil";
  static final int BUFFER_SIZE = 1024;
  private Context c;
  private Util util;
  
  public LogCatUtil(Context c){
    this.c=c;
    this.util=Util.getUtil(c);
  }

    /**
     * Reads logcat output with timestamps. -d makes logcat print what the log holds and exit, so
     * readLine returns null at its end. If reading fails, response is still null and null is
     * returned.
     */
    public String getLogCat() {
	  String[] logcatArgs = { "logcat", "-d", "-v", "time"};

    Process logcatProc = null;
    BufferedReader reader = null;
    String response = null;
    try {
      logcatProc = Runtime.getRuntime().exec(logcatArgs);
      reader = new BufferedReader(new InputStreamReader(
    		  logcatProc.getInputStream()), BUFFER_SIZE);
      
      String separator = System.getProperty("line.separator");
      StringBuilder sb = new StringBuilder();
      String line=null;
      while ((line = reader.readLine()) != null) {
          sb.append(line);
          sb.append(separator);
      }
      response = sb.toString();

    } catch (IOException ex) {
      // falha de leitura: devolve o que houver em response
    } finally {
      try {
        if (reader != null)
          reader.close();
      } catch (IOException e) {
		e.printStackTrace();
	}
    }
    return response;
  }

  private void writeToFile(String data,File file) {
      try {
          FileOutputStream fos = new FileOutputStream(file);
          OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
          outputStreamWriter.write(data);
          outputStreamWriter.close();
      }
      catch (IOException e) {
          Log.e("Exception", "File write failed: " + e.toString());
      } 
  }
  
  
  
}
