/*
 * Shows the dpiVal, screenWidth and screenHeight extras as text, showing 0 (0.0 for the density)
 * for any extra the intent lacks.
 */
package com.galdebex.mgname.etipboekmuziekoppapier;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the screen's density, width and height, as HomeActivity.onClickSpecs passes them.
 */
public class TechSpecActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tech_spec);

		Intent intent = getIntent();
		((TextView) findViewById(R.id.dpiValTxtView)).setText(String.valueOf(intent.getFloatExtra("dpiVal", 0)));
		((TextView) findViewById(R.id.widthVal)).setText(String.valueOf(intent.getIntExtra("screenWidth", 0)));
		((TextView) findViewById(R.id.heightVal)).setText(String.valueOf(intent.getIntExtra("screenHeight", 0)));
	}
}
