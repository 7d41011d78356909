/*
 * Stand-in for the image chooser library's listener: what the app is told when a picture was
 * chosen or could not be.
 */
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {

	void onImageChosen(ChosenImage image);

	void onError(String reason);
}
