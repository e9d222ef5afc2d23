/*
 * Flattens the sections, articles and pages of the issue's structure.json into magazinePagesList,
 * keeping only pages whose image file exists. A ViewPager shows the list, and its adapter gives
 * each MagazineDetailFragment its position and the whole list. Orientation is read once in
 * onCreate and fixes both the item count and what a position means. onStop saves the current item
 * to GlobalState and the orientation to a static field. When a return flag is set, onResume clears
 * all four flags and moves back to that item, converted if the orientation changed.
 */
package com.galdebex.mgname.etipboekmuziekoppapier;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.galdebex.mgname.entity.Magazine;
import com.galdebex.mgname.entity.MagazinePage;
import com.galdebex.mgname.utills.Utills;
import com.galdebex.mgname.views.CustomViewPager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The default reader: pages through an issue with MagazineDetailFragment, one
 * page an item in portrait, a spread of two pages an item in landscape.
 */
public class MagazineDetailActivity extends FragmentActivity {

	protected String TAG = "MagazineDetailActivity";
	Magazine magazineEntity;
	public CustomViewPager pager;
	public static int pageNumber;
	// items are pages in portrait, spreads in landscape; GlobalState.pageNo is an item of the reader that stopped last
	boolean landscape;
	/**
	 * This field is static so that a new instance, created after a rotation, can compare against
	 * the orientation the old instance stopped in.
	 */
	static boolean stoppedInLandscape;
	ArrayList<MagazinePage> magazinePagesList = new ArrayList<MagazinePage>();
	float dpiVal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.magazine_detail_activity);
		dpiVal = getResources().getDisplayMetrics().density;
		magazineEntity = (Magazine) getIntent().getExtras().get("magazine");
		// This call must come before setAdapter below, because getCount reads magazinePagesList.
		parsePageStructureJSON();
		// the toolbar and the thumbnails strip are the Land reader's
		findViewById(R.id.rlayoutToolBar).setVisibility(View.GONE);
		findViewById(R.id.magazine_scrubber_root).setVisibility(View.GONE);
		pager = (CustomViewPager) findViewById(R.id.pager_test2);
		landscape = Utills.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE;
		pager.setAdapter(new SampleAdapter(getSupportFragmentManager()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// back from a video, a web page, an e-mail or a stop: on the same page
		if (GlobalState.isMediaPlayed || GlobalState.isWebViewOpen || GlobalState.isEmailClicked || GlobalState.isStopCalled) {
			GlobalState.isMediaPlayed = false;
			GlobalState.isWebViewOpen = false;
			GlobalState.isEmailClicked = false;
			GlobalState.isStopCalled = false;
			// Example: stopped in landscape on spread 3 (pages 5 and 6) and resumed in portrait
			// gives 2*3-1 = 5. Stopped in portrait on page 4 and resumed in landscape gives
			// (4+1)/2 = 2, the spread of pages 3 and 4. Item 0 in landscape maps to max(-1, 0) =
			// 0.
			int item = GlobalState.pageNo;
			// rotated since: page p is in spread (p + 1) / 2, spread n starts at page 2n - 1
			if (stoppedInLandscape != landscape)
				item = stoppedInLandscape ? Math.max(2 * item - 1, 0) : (item + 1) / 2;
			pager.setCurrentItem(item);
		}
	}

	@Override
	protected void onStop() {
		GlobalState.isStopCalled = true;
		// onStop runs whenever another activity fully covers this one. So isStopCalled makes the
		// next onResume restore the page even when no video or web page was opened.
		GlobalState.pageNo = pager.getCurrentItem();
		stoppedInLandscape = landscape;
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		if (Utills.RetreiveCoverFlow(this).equals("true")) {
			startActivity(new Intent(this, HomeActivity.class));
		} else {
			startActivity(new Intent(this, GridviewActivity.class));
		}
		finish();
	}

	private class SampleAdapter extends FragmentStatePagerAdapter {
		public SampleAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// in landscape item 0 is the first page alone, item n the pages 2n-1 and 2n
			if (landscape)
				return magazinePagesList.size() / 2 + 1;
			return magazinePagesList.size();
		}

		@Override
		public Fragment getItem(int position) {
			Bundle b = new Bundle();
			b.putFloat("dpiValue", dpiVal);
			// Every fragment gets the full page list plus its own position, and the fragment works
			// out which pages that position means.
			b.putInt("magazine_position", position);
			b.putSerializable("magazine_list", magazinePagesList);
			b.putSerializable("magazine", magazineEntity);
			Fragment fr = new MagazineDetailFragment();
			fr.setArguments(b);
			return fr;
		}
	}

	// the pages of the issue, in the order of structure.json
	private void parsePageStructureJSON() {
		// A missing or unreadable file leaves the list empty, so the pager has no items.
		String jsonString = readfromMagazineStructure();
		if (jsonString == null)
			return;
		try {
			JSONArray sectionsJsonArray = new JSONObject(jsonString).getJSONArray("sections");
			for (int i = 0; i < sectionsJsonArray.length(); i++) {
				JSONArray articlesJsonArray = sectionsJsonArray.getJSONObject(i).getJSONArray("articles");
				for (int j = 0; j < articlesJsonArray.length(); j++) {
					JSONArray pagesJsonArray = articlesJsonArray.getJSONObject(j).getJSONArray("pages");
					for (int k = 0; k < pagesJsonArray.length(); k++) {
						int pageIndex = pagesJsonArray.getJSONObject(k).getInt("index");
						String imagePath = getPageImagePath(pageIndex);
						// Pages without an image are dropped, so a list position can differ from
						// the JSON index, which is kept in pageIndex.
						if (imagePath != null) {
							MagazinePage magPageEntity = new MagazinePage();
							magPageEntity.magImage = imagePath;
							magPageEntity.pageIndex = pageIndex;
							magazinePagesList.add(magPageEntity);
						}
					}
				}
			}
		} catch (JSONException e) {
			Log.v(TAG, "ex " + e);
		}
	}

	private String getPageImagePath(int pageIndex) {
		String imagePath = Utills.createMagazineContentPath(magazineEntity.id, this)
				+ "images/page-" + pageIndex + "p-image-0@2x~ipad.png";
		if (!new File(imagePath).exists()) {
			imagePath = imagePath.replace(".png", ".jpg");
			if (!new File(imagePath).exists())
				imagePath = null;
		}
		return imagePath;
	}

	private String readfromMagazineStructure() {
		File file = new File(Utills.createMagazineContentPath(magazineEntity.id, this) + "structure.json");
		try {
			byte[] bytes = new byte[(int) file.length()];
			DataInputStream stream = new DataInputStream(new FileInputStream(file));
			try {
				stream.readFully(bytes);
			} finally {
				stream.close();
			}
			return new String(bytes, "UTF-8");
		} catch (IOException e) {
			Log.v(TAG, "e " + e);
			return null;
		}
	}
}
