/*
 * Stand-in for Google Mobile Ads' AdView, an ad service that is not rebuilt here: a plain View that
 * the layout inflates and that keeps the request it is handed. It fetches and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private AdRequest request;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		this.request = request;
	}
}
