package com.lanbevan.youvoz.externos.ringdroid;

public class Teste {

	private void teste(){
		
		// Use getFactory()
		CheapMP3 cheap = (CheapMP3) CheapMP3.getFactory().create();
		
		// Get some info:
		cheap.getSampleRate();
		cheap.getAvgBitrateKbps();
		
	}
	
	
}
