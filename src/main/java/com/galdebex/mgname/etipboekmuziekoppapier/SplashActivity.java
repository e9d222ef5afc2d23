/*
 * Stores this build's fixed settings (magazine id, name, cover flow, banners, password, modes)
 * through Utills. It then loads the stored issues from ItemsData into GlobalState.listofmagazine,
 * opens either the cover-flow home or the grid, and finishes.
 */
package com.galdebex.mgname.etipboekmuziekoppapier;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galdebex.mgname.dbhelper.ItemsData;
import com.galdebex.mgname.utills.Utills;

import java.util.Collections;

/**
 * The start: sets up this magazine and opens the newsstand.
 */
public class SplashActivity extends Activity {
	static final int MAGAZINE_ID = 1;
	static final String COVER_FLOW = "true";
	static final String BG_PREFIX = "";
	static final String BANNER_PORTRATE = "";
	static final String BANNER_LANDSCAPE = "";
	static final String PASSWORD = "";
	static final String INLINE_MODE = "false";
	static final String DEDICATED_LANDSCAPE = "false";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		Utills.createFolders();
		Utills.saveMagazineID("MagazineID", MAGAZINE_ID, this);
		Utills.saveMagazineName("MagazineName", getString(R.string.app_name), this);
		Utills.saveCoverFlow("CoverFlow", COVER_FLOW, this);
		Utills.saveBgPrefix("BgPrefix", BG_PREFIX, this);
		Utills.saveBannerPortrate("BannerPortrate", BANNER_PORTRATE, this);
		Utills.saveBannerLandscape("BannerLandscape", BANNER_LANDSCAPE, this);
		Utills.savePassword("password", PASSWORD, this);
		Utills.saveInlineFull("inlineMode", INLINE_MODE, this);
		Utills.saveDedicatedLandscape("dedicatedLandscape", DEDICATED_LANDSCAPE, this);

		// the stored issues, newest first, as HandleBgTasks.readFromDB leaves them
		ItemsData data = new ItemsData(this);
		// open must come first, because getMagazineList queries the db that open sets.
		data.open();
		GlobalState.listofmagazine = data.getMagazineList();
		data.close();
		// getMagazineList returns rows in insertion order, so reversing puts the last-inserted
		// issue first.
		Collections.reverse(GlobalState.listofmagazine);

		// Home is chosen only when cover flow is on and at least one issue is stored; with no
		// issues the grid opens even with cover flow on.
		if (Utills.RetreiveCoverFlow(this).equals("true") && GlobalState.listofmagazine.size() > 0) {
			startActivity(new Intent(this, HomeActivity.class));
		} else {
			startActivity(new Intent(this, GridviewActivity.class));
		}
		finish();
	}
}
