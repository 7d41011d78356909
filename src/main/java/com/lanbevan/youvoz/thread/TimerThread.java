/*
 * Runs a clock on its own thread and reports to a Handler. It sends what 2 once at start, then
 * what 1 about every 10 ms with milliseconds as a Long, and finally what 4 with null once the
 * listener reports termination.
 */
package com.lanbevan.youvoz.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanbevan.youvoz.util.Util;

import java.util.Date;

public class TimerThread extends Thread {

	private ThreadListener listener;
	private Handler handler;
	private long tempo;
	private Context context;
	
	public TimerThread(Context c, Handler h, ThreadListener l, long t){
		handler=h;
		listener=l;
		context=c;
		tempo=t;
	}
	
	@Override
	public void run() {
		long inicio = new Date().getTime();
		mensagem(2, 0);
		while(!listener.isTerminated()){
			long atual=(new Date().getTime());
			long decorrido = atual-inicio;
			long restante = tempo-decorrido;
			
			// When isPaga is true the elapsed time is sent; otherwise the time left is sent, which
			// turns negative once tempo has passed.
			if (Util.getUtil(context).isPaga()){
				mensagem(1, decorrido);
			}else{
				mensagem(1, restante);
			}

			try {
				Thread.sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mensagem(4, null);
	}
	
	private void mensagem(int what, Object obj){
		Message m = new Message();
		m.what=what;
		m.obj=obj;
		handler.sendMessage(m);
	}
	
	

}
