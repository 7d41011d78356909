/*
 * Lets a worker loop ask its owner whether it should stop.
 */
package com.lanbevan.youvoz.thread;

public interface ThreadListener {

	public boolean isTerminated();
	
}
