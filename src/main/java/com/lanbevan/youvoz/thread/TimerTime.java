/*
 * Holds a duration as hours, minutes and seconds, either given directly or split from a
 * millisecond total, and formats it for display.
 */
package com.lanbevan.youvoz.thread;

import java.text.DecimalFormat;

public class TimerTime {

	private long horas;
	private long minutos;
	private long segundos;
	
	public TimerTime(long h, long m, long s){
		horas=h;
		minutos=m;
		segundos=s;
	}
	
	/**
	 * Negative totals become zero, and leftover milliseconds are dropped. For example, 3,725,400
	 * ms gives 3725 s, which is 1 h, 2 min and 5 s.
	 */
	public TimerTime(long total){
		if (total<0){
			total=0;
		}
		long totSeg = total/1000;
		horas = totSeg/3600;
		totSeg=totSeg%3600;
		minutos = totSeg / 60;
		totSeg = totSeg%60;
		segundos = totSeg;
	}
	
	public long getHoras() {
		return horas;
	}
	public void setHoras(long horas) {
		this.horas = horas;
	}
	public long getMinutos() {
		return minutos;
	}
	public void setMinutos(long minutos) {
		this.minutos = minutos;
	}
	public long getSegundos() {
		return segundos;
	}
	public void setSegundos(long segundos) {
		this.segundos = segundos;
	}
	
	
	@Override
	public String toString() {
		String retorno = "";
		DecimalFormat f = new DecimalFormat("00");
		// Hours show only when above zero, so 1 h 2 min 5 s prints 01:02:05, while 2 min 5 s
		// prints 02:05.
		if (horas>0){
			retorno+=f.format(horas)+":";
		}
		retorno+=f.format(minutos)+":";
		retorno+=f.format(segundos);
		return retorno;
	}
	
}
