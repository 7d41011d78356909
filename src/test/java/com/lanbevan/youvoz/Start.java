/*
 * Launches the app's launcher activity under Robolectric, using the class the package manager's
 * launch intent names, and prints that activity's class name. It then walks the view tree
 * depth-first, printing every view that has an id below the content root with its class and, for a
 * TextView, its text.
 */
package com.lanbevan.youvoz;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the app as a phone's launcher would, in Robolectric, and prints the screen.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lanbevan.youvoz");
		// asSubclass throws ClassCastException if the launch class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Activity: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
	}

	private static void print(View v) {
		// Views without an id, and the content root itself, print no line, but their children are
		// still visited.
		if (v.getId() != View.NO_ID && v.getId() != android.R.id.content) {
			String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
			System.out.println("  " + v.getResources().getResourceEntryName(v.getId()) + " ("
					+ v.getClass().getSimpleName() + ")" + text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
