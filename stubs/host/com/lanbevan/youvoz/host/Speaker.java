/*
 * Host stand-in for the phone's speaker: Robolectric's MediaPlayer plays only data sources that it
 * has been told about. This provider tells it that every sound, beep or recording, plays for one
 * second.
 */
package com.lanbevan.youvoz.host;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class Speaker implements ShadowMediaPlayer.MediaInfoProvider {

	public static final int DURACAO = 1000;

	@Override
	public ShadowMediaPlayer.MediaInfo get(DataSource source) {
		return new ShadowMediaPlayer.MediaInfo(DURACAO, 0);
	}
}
