package com.galdebex.mgname.etipboekmuziekoppapier;

import android.graphics.Bitmap;

import com.galdebex.mgname.entity.Magazine;

import java.util.ArrayList;
import java.util.List;

/**
 * The state the newsstand and the readers share while the app runs.
 */
public class GlobalState {
	public static boolean IS_DEBUG = false;
	// the store's base address: the list, the downloads and the covers are asked for under it
	public static String magazineURL = "https://editor.magstore.example/";
	// the app's Google Play licence key; none is made here
	public static String publicKey = "";

	/**
	 * AppRun.fresh replaces this list rather than clearing it. AppStart takes an empty list as a
	 * first launch and taps Refresh.
	 */
	public static List<Magazine> listofmagazine = new ArrayList<Magazine>();
	public static Magazine magazineEntity;
	public static int lastViewMagazinePos = -1;
	public static int resume_page = -1;
	public static String productID1 = "";
	public static boolean billingFlowEvent = false;
	/**
	 * True from a download's onPreExecute to its onPostExecute, on success or failure alike.
	 */
	public static boolean isDownloadInProgress = false;
	public static boolean RETINA_DISPLAY = false;
	public static int RETINA_DISPLAY_INT = 0;
	public static String folderPathForCoverImage = "";

	public static int pageNo = 0;
	public static ArrayList<Integer> bookmarkedPagesIndexList = new ArrayList<Integer>();
	public static Bitmap pageImageBitmap;
	/**
	 * Written by BitmapResizer after each page it decodes. A failed decode leaves the last values.
	 */
	public static int resizedPageWidth;
	public static int resizedPageHeight;
	public static boolean isDefaultLandscape = false;
	public static boolean isPortrait = true;
	public static boolean isFirstTime = true;
	public static boolean isPagerEnabled = true;
	public static boolean isPageScrolled = false;
	public static boolean isMediaPlayed = false;
	public static boolean isWebViewOpen = false;
	public static boolean isEmailClicked = false;
	public static boolean isStopCalled = false;
	public static boolean isVideoPlaying = false;
	public static boolean isPlayButtonClicked = false;
	public static boolean isImageHotSpotClicked = false;
	public static boolean isCloseButtonClicked = false;
	public static boolean isVerticalScrubberImageClicked = false;
	public static boolean connectingTwitter = false;
}
