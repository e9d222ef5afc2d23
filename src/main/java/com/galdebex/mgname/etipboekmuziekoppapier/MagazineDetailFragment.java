/*
 * Shows one magazine page in portrait, or a spread of up to two pages side by side in landscape,
 * and lays interactive views over each page image. For each page, readPageStructure reads a
 * structure file, strips the script assignment around its JSON, and fills the shared layer,
 * hotspot, video-hotspot and hyperlink lists and the hidden-layer maps. placeLayers then turns
 * those lists into WebViews, ImageViews, video views and transparent trigger buttons on that
 * page's RelativeLayout. Every size and position in the structure is in the base layer's
 * coordinates and is scaled by getAdjustedSize and getAdjustedPositions to resizedWidth and
 * resizedHeight, with device-dependent offsets. The lists hold one page at a time, so parsing must
 * come right before placing for the same page, and playback and tap state is reported through
 * GlobalState flags.
 */
package com.galdebex.mgname.etipboekmuziekoppapier;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.galdebex.mgname.entity.HotSpot;
import com.galdebex.mgname.entity.HyperLinks;
import com.galdebex.mgname.entity.Layers;
import com.galdebex.mgname.entity.Magazine;
import com.galdebex.mgname.entity.MagazinePage;
import com.galdebex.mgname.entity.VideoHotSpot;
import com.galdebex.mgname.utills.BitmapResizer;
import com.galdebex.mgname.utills.Utills;
import com.galdebex.mgname.views.CustomVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be MagazineDetailActivity, because hyperlink and video hotspot taps cast
 * getActivity() to it and read or move its pager field.
 */
public class MagazineDetailFragment extends Fragment {

	// Array list of magazine pages
	ArrayList<MagazinePage> magazinePagesList;
	// Current magazine page position
	int currentPosition = 0;

	protected String TAG = "MagazineDetailFragment";

	// View which will be inflated by the xml named fragment_magazine_detail
	View rootView;

	/**
	 * Image hotspots of the page parsed last; parseHotspots clears and refills this on every
	 * readPageStructure call, so in landscape it holds the second page's data once both pages are
	 * placed.
	 */
	ArrayList<HotSpot> hotSpotList = new ArrayList<HotSpot>();

	/**
	 * Index 0 is the base page layer: its width and height define the coordinate space that every
	 * other size and position is scaled from, and placeLayers draws layers from index 1 onward.
	 */
	ArrayList<Layers> layersList = new ArrayList<Layers>();
	/**
	 * Hyperlink trigger areas of the page parsed last, turned into transparent buttons by
	 * processHyperLinks.
	 */
	ArrayList<HyperLinks> hyperLinksList = new ArrayList<HyperLinks>();
	/**
	 * Video hotspots of the page parsed last, turned into trigger buttons by processVideoHotSpot.
	 */
	ArrayList<VideoHotSpot> videoHotSpotList = new ArrayList<VideoHotSpot>();
	// Gesture detector variable for swipe
	GestureDetector gestureDetector;

	// image dimensions
	int resizedWidth;
	/**
	 * Target pixel size that all overlay scaling divides by; the populate methods set both to
	 * GlobalState.resizedPageWidth and resizedPageHeight, and they keep their earlier values when
	 * a page image file is missing.
	 */
	int resizedHeight;

	/**
	 * Maps a hidden layer's id string to HIDDEN_LAYERS_BASE_ID plus that layer's index; addHotSpot
	 * looks up a hotspot's xId here to decide whether it gets a close button. A layer with no id
	 * is stored under the null key, which HashMap allows.
	 */
	Map<String, Integer> hiddenLayersMap = new HashMap<String, Integer>();
	/**
	 * Same keys as hiddenLayersMap, holding the hidden layer itself so addCloseLayers can rebuild
	 * it as a visible close button.
	 */
	Map<String, Layers> hiddenLayerEntitiesMap = new HashMap<String, Layers>();
	// value for dpi used to change the views for extra hi-res displays.
	float dpiVal;
	/**
	 * Its id is passed to Utills.createMagazineContentPath to build the directory that every
	 * structure, image and video path is relative to.
	 */
	Magazine magazineEntity;

	/**
	 * Offset added to a layer's index to form a view id, so layer 3 gets id 1003.
	 */
	private int HIDDEN_LAYERS_BASE_ID = 1000;

	/**
	 * Set by getResizeScale and applied only to the size of text layers, not to their positions or
	 * to any other layer type.
	 */
	double resize_scale = 1;

	/**
	 * Pixel font size written into text-layer HTML; getResizeScale may lower it to 6 or 1, and
	 * nothing in this class sets it back to 11.
	 */
	int fontSize = 11;

	/**
	 * Display size in pixels from getScreenResolution, compared by getResizeScale against 1400 and
	 * 2200.
	 */
	int screenWidth;
	int screenHeight;

	/**
	 * The inline hotspot video created most recently by addVideoHotSpot, which replaces it on each
	 * inline tap, and onPause stops it; layer videos from addLayersVideos are not tracked here.
	 */
	CustomVideoView videoHotSpotView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflating the view from the xml fragment_magazine_detail
		rootView = inflater.inflate(R.layout.fragment_magazine_detail,
				container, false);

		// Retrieving the value from the bundle passed to this fragment
		Bundle arguments = getArguments();
		// readPageStructure and both populate methods index this list and use magazineEntity.id,
		// so all four argument keys read here must be set by whoever creates the fragment.
		magazinePagesList = (ArrayList<MagazinePage>) arguments
				.getSerializable("magazine_list");
		// In portrait this is a page index; in landscape it is a pager item index that
		// populateLandscapeView doubles to find the spread's pages.
		currentPosition = arguments.getInt("magazine_position");
		// Compared against 2.2 and 2.3 throughout the scaling code to choose a branch of offsets
		// and scales.
		dpiVal = arguments.getFloat("dpiValue");
		Log.v(TAG, "currentPosition " + currentPosition);
		magazineEntity = (Magazine) arguments.get("magazine");

		return rootView;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Screen size is read before any layer is placed, because getResizeScale compares
		// screenWidth and screenHeight while text layers are added; orientation then picks the
		// one-page or two-page layout.
		super.onViewCreated(view, savedInstanceState);

		// Retrieving the screen width;
		getScreenResolution();
		if (Utills.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
			populateLandscapeView();
		} else {
			populatePortraitView();
		}		
	}

	// Stop the video play when onPause is called
	@Override
	public void onPause() {

		// Only the inline hotspot video is stopped here, and the shared flag is reset so code
		// reading GlobalState.isVideoPlaying sees no playback after the pause.
		super.onPause();
		if (videoHotSpotView != null) {
			videoHotSpotView.stopPlayback();
			GlobalState.isVideoPlaying = false;
		}
	}

	/**
	 * Reads the structure file of the page at pageNo in magazinePagesList, parses it into the
	 * shared lists, and returns the extracted JSON text, or null when the file cannot be read.
	 */
	@SuppressWarnings("resource")
	private String readPageStructure(int pageNo) {

		// Reading the magazine page structure from the file
		MagazinePage magazinePageEntity = magazinePagesList.get(pageNo);

		String jString = null;
		// For magazine page image
		String basepath = Utills.createMagazineContentPath(
				magazineEntity.id, getActivity());
		// The name always uses the portrait variant and the page's pageIndex, so a page with
		// pageIndex 3 reads basepath + "page-3-portrait.js", even in landscape.
		String structureFilePath = basepath + "page-"
				+ magazinePageEntity.pageIndex + "-portrait.js";

		Log.v(TAG, "structure file path " + structureFilePath);

		// To read magazine file from the file
		try {
			// An IOException while opening or mapping leaves jString null; parseHotspots then only
			// clears the lists, so the page gets no layers, hotspots or links.
			FileInputStream stream = new FileInputStream(structureFilePath);
			try {
				FileChannel fc = stream.getChannel();
				// The whole file is memory-mapped read-only and decoded in one step instead of
				// being read in chunks.
				MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0,
						fc.size());
				// Decoding uses the platform default charset, so the file's bytes must be in that
				// encoding to parse correctly.
				jString = Charset.defaultCharset().decode(bb).toString();
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			Log.v(TAG, "e " + e);
		}

		// The magazine page structure file contains page structure as json
		// data assigned to a javascript variable, so the assignment and the
		// trailing semicolon are removed.
		if (jString != null) {
			// Keeps the text between the first '=' and the last ';', so a file holding "var page =
			// {...};" yields " {...}", which JSONObject accepts despite the leading space.
			jString = jString
					.substring(jString.indexOf("=") + 1, jString.lastIndexOf(";"));
		}

		// Parsing here fills the shared fields as a side effect; placeLayers reads them
		// afterwards, so the two must run for the same page with nothing parsed in between.
		parseHotspots(jString);
		return jString;

	}

	// Method to parse hotspots data
	private void parseHotspots(String jString) {
		// clearing the lists
		layersList.clear();
		// Clearing every collection first means each call reflects only the page just read; a null
		// string leaves them all empty.
		hotSpotList.clear();
		videoHotSpotList.clear();
		hyperLinksList.clear();
		hiddenLayersMap.clear();
		hiddenLayerEntitiesMap.clear();

		// A JSONException ends parsing where it occurs; entries already added stay in the lists,
		// so a page with a bad entry can end up partly populated.
		try {
			if (jString != null) {

				JSONObject jsonobj = new JSONObject(jString);

				// To retrieve the layers information, and retrive
				// each JSON element from the layersJSONArray array
				JSONArray layersJSONArray = jsonobj.getJSONArray("layers");

				// The "layers" array is required, since getJSONArray throws without it. Each layer
				// needs type, content, width, height, left and top; scroll falls back to an empty
				// string through optString, which createHorizontalText treats as vertical
				// scrolling.
				for (int i = 0; i < layersJSONArray.length(); i++) {
					// Creating JSONObject from JSONArray
					JSONObject layerJSONObject = layersJSONArray
							.getJSONObject(i);
					Layers layerEntity = new Layers();
					// Getting data from individual JSONObject

					layerEntity.type = layerJSONObject.getString("type");
					layerEntity.content = layerJSONObject.getString("content");
					layerEntity.width = layerJSONObject.getInt("width");
					layerEntity.height = layerJSONObject.getInt("height");
					layerEntity.left = layerJSONObject.getInt("left");
					layerEntity.top = layerJSONObject.getInt("top");
					layerEntity.scroll = layerJSONObject.optString("scroll");
					// It may not contain the hidden values
					if (layerJSONObject.has("hidden")) {
						layerEntity.hidden = layerJSONObject
								.getString("hidden");
					}

					if (layerJSONObject.has("id")) {
						layerEntity.id = layerJSONObject.getString("id");
					}

					// Adding each layerEntity/layer to layersList ArrayList
					layersList.add(layerEntity);
				}

				// Retrieving the hot spots information
				if (jsonobj.has("hotSpots")) {
					JSONArray hotSpotsJSONArray = jsonobj
							.getJSONArray("hotSpots");

					// The hotSpots array is optional. Each entry needs its trigger and overlay
					// geometry, overlayHref and the x-image href, width and height, while
					// alignment, id and xId may be missing.
					for (int i = 0; i < hotSpotsJSONArray.length(); i++) {
						// Creating JSONObject from JSONArray
						JSONObject hotSpotJSONObject = hotSpotsJSONArray
								.getJSONObject(i);
						// Creating hotSpot entity object for holding the
						// data represented each JSONObject
						HotSpot hotSpotEntity = new HotSpot();
						// Getting data from individual JSONObject

						hotSpotEntity.triggerLeft = hotSpotJSONObject
								.getLong("triggerLeft");
						hotSpotEntity.triggerTop = hotSpotJSONObject
								.getLong("triggerTop");
						hotSpotEntity.triggerWidth = hotSpotJSONObject
								.getInt("triggerWidth");
						hotSpotEntity.triggerHeight = hotSpotJSONObject
								.getInt("triggerHeight");
						hotSpotEntity.overlayLeft = hotSpotJSONObject
								.getLong("overlayLeft");
						hotSpotEntity.overlayTop = hotSpotJSONObject
								.getLong("overlayTop");
						hotSpotEntity.overlayWidth = hotSpotJSONObject
								.getInt("overlayWidth");
						hotSpotEntity.overlayHeight = hotSpotJSONObject
								.getInt("overlayHeight");
						hotSpotEntity.overlayHref = hotSpotJSONObject
								.getString("overlayHref");
						if (hotSpotJSONObject.has("x-image-alignment")) {
							hotSpotEntity.x_image_alignment = hotSpotJSONObject
									.getInt("x-image-alignment");
						}
						hotSpotEntity.x_image_href = hotSpotJSONObject
								.getString("x-image-href");
						hotSpotEntity.x_image_width = hotSpotJSONObject
								.getInt("x-image-width");
						hotSpotEntity.x_image_height = hotSpotJSONObject
								.getInt("x-image-height");

						// xId names the id of a hidden layer; addHotSpot uses that layer as this
						// hotspot's close button.
						if (hotSpotJSONObject.has("id")) {
							hotSpotEntity.id = hotSpotJSONObject.getInt("id");
						}
						if (hotSpotJSONObject.has("xId")) {
							hotSpotEntity.xId = hotSpotJSONObject
									.getString("xId");
						}

						// Adding each hotSpotEntity/hotSpot to hotSpotList
						// ArrayList
						hotSpotList.add(hotSpotEntity);
					}
				}
				// Retrieving the video hotSpots information
				if (jsonobj.has("vhotSpots")) {
					JSONArray vhotSpotsJSONArray = jsonobj
							.getJSONArray("vhotSpots");

					// Video hotspots are read like image hotspots except that every x-image field
					// is optional here.
					for (int i = 0; i < vhotSpotsJSONArray.length(); i++) {
						// Creating JSONObject from JSONArray
						JSONObject vhotSpotJSONObject = vhotSpotsJSONArray
								.getJSONObject(i);
						// Creating video hotSpot entity object for holding the
						// data represented each JSONObject
						VideoHotSpot hotSpotEntity = new VideoHotSpot();
						// Getting data from individual JSONObject

						hotSpotEntity.triggerLeft = vhotSpotJSONObject.getLong(
								"triggerLeft");
						hotSpotEntity.triggerTop = vhotSpotJSONObject.getLong(
								"triggerTop");
						hotSpotEntity.triggerWidth = vhotSpotJSONObject
								.getInt("triggerWidth");
						hotSpotEntity.triggerHeight = vhotSpotJSONObject
								.getInt("triggerHeight");
						hotSpotEntity.overlayLeft = vhotSpotJSONObject.getLong(
								"overlayLeft");
						hotSpotEntity.overlayTop = vhotSpotJSONObject.getLong(
								"overlayTop");
						hotSpotEntity.overlayWidth = vhotSpotJSONObject
								.getInt("overlayWidth");
						hotSpotEntity.overlayHeight = vhotSpotJSONObject
								.getInt("overlayHeight");
						hotSpotEntity.overlayHref = vhotSpotJSONObject
								.getString("overlayHref");
						if (vhotSpotJSONObject.has("x-image-alignment")) {
							hotSpotEntity.x_image_alignment = vhotSpotJSONObject
									.getInt("x-image-alignment");
						}
						if (vhotSpotJSONObject.has("x-image-href")) {
							hotSpotEntity.x_image_href = vhotSpotJSONObject
									.getString("x-image-href");
						}
						if (vhotSpotJSONObject.has("x-image-width")) {
							hotSpotEntity.x_image_width = vhotSpotJSONObject
									.getInt("x-image-width");
						}
						if (vhotSpotJSONObject.has("x-image-height")) {
							hotSpotEntity.x_image_height = vhotSpotJSONObject
									.getInt("x-image-height");
						}

						if (vhotSpotJSONObject.has("id")) {
							hotSpotEntity.id = vhotSpotJSONObject.getInt("id");
						}
						if (vhotSpotJSONObject.has("xId")) {
							hotSpotEntity.xId = vhotSpotJSONObject
									.getString("xId");
						}
						// Adding each hotSpotEntity/hotSpot to videoHotSpotList
						// ArrayList
						videoHotSpotList.add(hotSpotEntity);
					}
				}

				// Retrieving the Hyper links information
				if (jsonobj.has("hyperlinks")) {
					JSONArray hyperLinksJSONArray = jsonobj
							.getJSONArray("hyperlinks");
					Log.v(TAG,
							"hyperlinks length during parsing line 207 "
									+ hyperLinksJSONArray.length());

					// Each hyperlink needs its trigger rectangle and url; id and page are
					// optional.
					for (int i = 0; i < hyperLinksJSONArray.length(); i++) {
						// Creating JSONObject from JSONArray
						JSONObject hyperLinksJSONObject = hyperLinksJSONArray
								.getJSONObject(i);

						HyperLinks hyperLinksEntity = new HyperLinks();
						// Getting data from individual JSONObject

						hyperLinksEntity.triggerLeft = hyperLinksJSONObject
								.getLong("triggerLeft");
						hyperLinksEntity.triggerTop = hyperLinksJSONObject
								.getLong("triggerTop");
						hyperLinksEntity.triggerWidth = hyperLinksJSONObject
								.getInt("triggerWidth");
						hyperLinksEntity.triggerHeight = hyperLinksJSONObject
								.getInt("triggerHeight");
						hyperLinksEntity.url = hyperLinksJSONObject
								.getString("url");
						Log.v("HYPERLINK", hyperLinksEntity.url);

						if (hyperLinksJSONObject.has("id")) {
							hyperLinksEntity.id = hyperLinksJSONObject
									.getInt("id");
						}
						// page is kept as a string; processHyperLinks treats null or the literal
						// "null" as no target page and otherwise parses it as an int.
						if (hyperLinksJSONObject.has("page")) {
							hyperLinksEntity.page = hyperLinksJSONObject
									.getString("page");
						}

						// Adding each hyperLinksEntity to hyperLinksList
						// ArrayList
						hyperLinksList.add(hyperLinksEntity);

					}
				}

			}
		} catch (JSONException e) {
			Log.v(TAG, "ex " + e);
		}
	}

	/**
	 * Method which will determine the size, position of layers and hotspots.
	 * 
	 * resizedWidth,resizedHeight is the image view dimensions
	 * */
	private void placeLayers(RelativeLayout parentLayout) {

		// Traversing through the layersList ArrayList, the first layer is the
		// base page layer
		for (int k = 1; k < layersList.size(); k++) {

			// k doubles as the layer's position for hidden-layer view ids. Views added later to a
			// RelativeLayout draw above earlier ones, so the trigger buttons added after this loop
			// lie on top of every layer, with image hotspot triggers topmost. Types other than
			// image, text and video are skipped.
			Layers layerEntity = layersList.get(k);

			// Placing layer content depending on whether it is text, image or
			// Video content

			if (layerEntity.type.equals("image")) {

				// Content paths are relative to the magazine's content directory; a layer whose
				// file does not exist is skipped without any message.
				String imagePath = Utills.createMagazineContentPath(
						magazineEntity.id, getActivity())
						+ layerEntity.content;
				if (imagePath != null) {
					File imageFile = new File(imagePath);

					if (imageFile.exists()) {
						addLayersImages(imageFile, layerEntity, parentLayout,
								k);
					}
				}
			} else if (layerEntity.type.equals("text")) {

				// Text layers need no file check because their content is the HTML itself.
				addLayersText(layerEntity, parentLayout, k);
			} else if (layerEntity.type.equals("video")) {
				String videoPath = Utills.createMagazineContentPath(
						magazineEntity.id, getActivity())
						+ layerEntity.content;

				if (videoPath != null) {
					File videoFile = new File(videoPath);

					if (videoFile.exists()) {
						addLayersVideos(videoFile, layerEntity, parentLayout, k);
					}
				}

			}
		}

		// ************* Hotspot & hyperlinks specific code *********** //
		// processing and adding html links
		processHyperLinks(parentLayout);
		// processing and adding Video hotspot trigger and overlayer
		processVideoHotSpot(parentLayout);

		// processing and adding Image hotspot trigger and overlayer
		processHotSpot(parentLayout);

	}

	 
	/**
	 * Picks resize_scale, and on some screens fontSize, from the Utills screen size, dpiVal and
	 * orientation. With dpiVal below 2.2: a size of 8.5 or more gives 1 in portrait, and 1.5 in
	 * landscape only when the screen is under 1400 by 2200 pixels; a size of 7 gives 1.9 in
	 * landscape and 1.3 in portrait; under 6.5 gives 1.5 in portrait and 1 in landscape.
	 */
	public void getResizeScale() {

		double screenSize = Utills.getScreenSize(getActivity());

		int orientation = Utills.getScreenOrientation(getActivity());
		if (screenSize >= 8.5 && dpiVal < 2.2) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (screenWidth < 1400 && screenHeight < 2200) {
					resize_scale = 1;
				} else {
					resize_scale = 1;
				}
				if (screenWidth < 1400 && screenHeight < 2200
						&& dpiVal < 2.2) {
					resize_scale = 1;
				} else {
					resize_scale = 1;
				}

			} else {
				if (screenWidth < 1400 && screenHeight < 2200) {
					resize_scale = 1.5;
				} else {
					resize_scale = 1;
				}
			}
		} else if (screenSize >= 6.5 && screenSize < 8.5 && dpiVal < 2.2) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				resize_scale = 1.9;
			} else {
				resize_scale = 1.3;
			}
		} else if (screenSize < 6.5 && dpiVal < 2.2) 
		{
			// Below a size of 6.5 the text drops to 6 px, and the lowered value stays for every
			// later text layer of this fragment.
			fontSize = 6;
			resize_scale = 1.5;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				 resize_scale = 1;
			}
		} else {
			// Any dpiVal of 2.2 or more lands here whatever the screen size: 1 px text, scale 1.8
			// in landscape and 1 in portrait.
			fontSize = 1;
			resize_scale = 1.8;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				 resize_scale = 1;
			}
		}

	}

	// Methods to add layers which have Text
	private void addLayersText(Layers layerEntity, RelativeLayout parentLayout,
			int layerPosition) {

		try {

			if (layersList.size() > 0) {

				// Mainitaning arrays to hold width and height

				int[] adjustedDimesnions = new int[2];
				int[] adjustedPositions = new int[2];

				// Recomputed for every text layer because it reads the current orientation and
				// screen each time.
				getResizeScale();

				if (Utills.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
					// The box size is scaled against resizedWidth and resizedHeight multiplied by
					// resize_scale, so with resizedWidth 768 and scale 1.5 the target width is
					// 1152, while the position below uses the unscaled target size.
					getAdjustedSize(layerEntity.width, layerEntity.height,
							adjustedDimesnions,
							(int) (resizedWidth * resize_scale),
							(int) (resizedHeight * resize_scale));

				} else {
					getAdjustedSize(layerEntity.width, layerEntity.height,
							adjustedDimesnions,
							(int) (resizedWidth * resize_scale),
							(int) (resizedHeight * resize_scale));
				}

				Log.v(TAG, "actual width " + layerEntity.width
						+ " actual height " + layerEntity.height
						+ "adjusted width " + adjustedDimesnions[0]
						+ " adjusted height " + adjustedDimesnions[1]);

				// Setting adjusted size to layOutObject
				final LayoutParams lp = new RelativeLayout.LayoutParams(
						adjustedDimesnions[0], adjustedDimesnions[1]);

				// Maintaining arrays for sub layers Specifying their values
				// relative to their parent views
				// to get the adjusted positions

				getAdjustedPositions(layerEntity.top, layerEntity.left,
						adjustedPositions, resizedWidth, resizedHeight);

				Log.v(TAG, "actual top " + layerEntity.top + " actual left "
						+ layerEntity.left + "adjusted left "
						+ adjustedPositions[0] + " adjusted top "
						+ adjustedPositions[1]);
				// A WebView renders the layer's content as HTML, with JavaScript on and scrollbars
				// hidden.
				WebView layerText = new WebView(getActivity());
				layerText.getSettings().setJavaScriptEnabled(true);
				layerText.setVerticalScrollBarEnabled(false);
				layerText.setHorizontalScrollBarEnabled(false);

				// The HTML box uses the layer's original width and height from the structure,
				// while the WebView itself gets the adjusted size through lp.
				String html = createHorizontalText(5, 5,
						layerEntity.width, layerEntity.height,
						layerEntity.scroll, layerEntity.content);

				// The HTML goes in as a string with UTF-8 encoding rather than being loaded from a
				// file.
				layerText.loadData(html, "text/html", "UTF-8");

				lp.leftMargin = adjustedPositions[0];
				lp.topMargin = adjustedPositions[1];

				// for Hidden attribute
				if (layerEntity.hidden != null
						&& layerEntity.hidden.equals("true")) {
					layerText.setVisibility(View.GONE);
					// The view id equals the value stored in hiddenLayersMap, so layer 2 gets id
					// 1002.
					layerText.setId((HIDDEN_LAYERS_BASE_ID + layerPosition));
					hiddenLayersMap.put(layerEntity.id,
							(HIDDEN_LAYERS_BASE_ID + layerPosition));
					hiddenLayerEntitiesMap.put(layerEntity.id, layerEntity);
				}

				// Adding layerText to parentLayout using layoutParams
				// object lp.
				parentLayout.addView(layerText, lp);
			}
		} catch (Exception e) {
			// Any exception while building the layer is printed and only this layer is skipped.
			e.printStackTrace();
		}

	}

	// Wraps the text content in html that scrolls horizontally or vertically
	private String createHorizontalText(float left, float top, int width,
			int height, String horizontalOrVertical, String text) {

		// "horizontal" flows the text into CSS columns of the layer width with a 20 px gap inside
		// a box that scrolls sideways; any other value, including an empty one, gives a box that
		// scrolls vertically.
		String html = "";
		if (horizontalOrVertical.equals("horizontal")) {

			// fontSize is the field last set by getResizeScale, and the text is inserted into the
			// markup unchanged.
			html = "<html><body><div style=\"font-size: "
					+ fontSize
					+ "px; position: absolute; left: 0px; top: 0px; width: "
					+ width
					+ "px; height: "
					+ height
					+ "px; overflow-x: scroll;\"><div style=\"height: "
					+ height
					+ "px; float: left; position: relative; -webkit-column-width: "
					+ width
					+ "px; -webkit-column-gap: 20px; -webkit-column-rule-width: 0px; -webkit-column-count: auto; min-width: "
					+ width
					+ "px; width: "
					+ width
					+ "px; -webkit-transition: -webkit-transform 0ms; transition: -webkit-transform 0ms; -webkit-transform-origin: 0px 0px; -webkit-transform: translate3d(0px, 0px, 0px) scale(1);\">"
					+ text + "</div></body></html>";

		} else {

			html = "<html><body><div style=\"font-size: "
					+ fontSize
					+ "px; position: absolute; width: "
					+ width
					+ "px; height: "
					+ height
					+ "px; left: 0px; top: 0px; overflow-y: scroll;\"><div style=\"-webkit-transition: -webkit-transform 0ms; transition: -webkit-transform 0ms; -webkit-transform-origin: 0px 0px; -webkit-transform: translate3d(0px, 0px, 0px) scale(1);\">"
					+ text + "</div></div></body></html>";
		}
		return html;
	}

	/**
	 * Scales an image layer to the page, decodes it through BitmapResizer with the adjusted width
	 * as target, and adds it at the adjusted margins; a hidden layer is added with GONE visibility
	 * and recorded in both hidden-layer maps.
	 */
	private void addLayersImages(File imageFile, Layers layerEntity,
			RelativeLayout parentLayout, int layerPosition) {

		try {

			if (layersList.size() > 0) {

				// Mainitaning arrays to hold width and height

				int[] adjustedDimesnions = new int[2];
				int[] adjustedPositions = new int[2];

				// Image layers use resizedWidth and resizedHeight without resize_scale, unlike
				// text layers.
				getAdjustedSize(layerEntity.width, layerEntity.height,
						adjustedDimesnions, resizedWidth, resizedHeight);

				// Setting adjusted size to layOutObject
				final LayoutParams lp = new RelativeLayout.LayoutParams(
						adjustedDimesnions[0], adjustedDimesnions[1]);

				// Maintaining arrays for sub layers Specifying their values
				// relative to their parent views
				// to get the adjusted positions

				getAdjustedPositions(layerEntity.top, layerEntity.left,
						adjustedPositions, resizedWidth, resizedHeight);

				ImageView layerImage = new ImageView(getActivity());
				// The decode target is the adjusted view width, so BitmapResizer can avoid loading
				// more pixels than the view shows.
				Bitmap layerBitmap = BitmapResizer.decodeFile(imageFile,
						adjustedDimesnions[0]);
				layerImage.setImageBitmap(layerBitmap);

				lp.leftMargin = adjustedPositions[0];
				lp.topMargin = adjustedPositions[1];

				// for Hidden attribute
				if (layerEntity.hidden != null
						&& layerEntity.hidden.equals("true")) {
					// A hidden image layer stays in the layout but takes no space; its entity is
					// kept so addCloseLayers can draw it again as a close button.
					layerImage.setVisibility(View.GONE);
					hiddenLayersMap.put(layerEntity.id,
							(HIDDEN_LAYERS_BASE_ID + layerPosition));
					hiddenLayerEntitiesMap.put(layerEntity.id, layerEntity);
				} else {

					final ArrayList<HotSpot> instanceHotSpotList = new ArrayList<HotSpot>(
							hotSpotList);
					final ArrayList<VideoHotSpot> instanceVideoHotSpotList = new ArrayList<VideoHotSpot>(
							videoHotSpotList);
					final ArrayList<HyperLinks> instanceHyperLinksList = new ArrayList<HyperLinks>(
							hyperLinksList);

					layerImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (instanceHotSpotList.size() > 0
									|| instanceVideoHotSpotList.size() > 0
									|| instanceHyperLinksList.size() > 0) {

							}
						}
					});
				}
				// Adding layerImage to parentLayout using layoutParams
				// object lp.
				parentLayout.addView(layerImage, lp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v(TAG, "addLayersImages() hiddenLayersMap " + hiddenLayersMap);

	}		

	// Add layers videos
	private void addLayersVideos(File videoFile, Layers layerEntity,
			final RelativeLayout parentLayout, int layerPosition) {

		try {

			if (layersList.size() > 0) {

				// Mainitaning arrays to hold width and height

				int[] adjustedDimesnions = new int[2];
				int[] adjustedPositions = new int[2];

				getAdjustedSize(layerEntity.width, layerEntity.height,
						adjustedDimesnions, resizedWidth, resizedHeight);

				// Setting adjusted size to layOutObject
				final LayoutParams lp = new RelativeLayout.LayoutParams(
						adjustedDimesnions[0], adjustedDimesnions[1]);

				// Maintaining arrays for sub layers Specifying their values
				// relative to their parent views
				// to get the adjusted positions

				getAdjustedPositions(layerEntity.top, layerEntity.left,
						adjustedPositions, resizedWidth, resizedHeight);
				
				// Each video layer gets its own controller, captured by the touch listener below.
				final MediaController mc = new MediaController(getActivity());
				final CustomVideoView videoLayerView = new CustomVideoView(
						getActivity());

				videoLayerView.setMediaController(mc);
				// The absolute file path is parsed as a URI, with no file scheme added.
				Uri uri = Uri.parse(videoFile.getAbsolutePath());
				videoLayerView.setVideoURI(uri);
				videoLayerView.requestFocus();

				// A layer video is not started here; the flag goes true only when the view's play
				// listener fires after the user starts it.
				GlobalState.isVideoPlaying = false;

				// A touch shows the media controller if it is not already visible.
				videoLayerView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View view, MotionEvent me) {

						if (mc.isShown() == false)
							mc.show();
						return true;
					}
				});
				videoLayerView
						.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer vmp) {

								GlobalState.isVideoPlaying = false;
								// When the video finishes, its view is removed from the page, so
								// it cannot be replayed until the page is rebuilt.
								parentLayout.removeView(videoLayerView);
							}
						});

				videoLayerView
						.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {

							@Override
							public void onPlay() {
								GlobalState.isVideoPlaying = true;

							}

							@Override
							public void onPause() {
								GlobalState.isVideoPlaying = false;
							}

						});

				// adjustVideoMargin shifts the margins in place, so it must run after
				// getAdjustedPositions and before the values are copied into lp.
				adjustVideoMargin(adjustedPositions);

				lp.leftMargin = adjustedPositions[0];
				lp.topMargin = adjustedPositions[1];

				// for Hidden attribute
				if (layerEntity.hidden != null
						&& layerEntity.hidden.equals("true")) {
					videoLayerView.setVisibility(View.GONE);
					hiddenLayersMap.put(layerEntity.id,
							(HIDDEN_LAYERS_BASE_ID + layerPosition));
					hiddenLayerEntitiesMap.put(layerEntity.id, layerEntity);
				} else {

					final ArrayList<HotSpot> instanceHotSpotList = new ArrayList<HotSpot>(
							hotSpotList);
					final ArrayList<VideoHotSpot> instanceVideoHotSpotList = new ArrayList<VideoHotSpot>(
							videoHotSpotList);
					final ArrayList<HyperLinks> instanceHyperLinksList = new ArrayList<HyperLinks>(
							hyperLinksList);

					videoLayerView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Toast.makeText(getActivity(), "Video Clicked", Toast.LENGTH_SHORT).show();
							if (instanceHotSpotList.size() > 0
									|| instanceVideoHotSpotList.size() > 0
									|| instanceHyperLinksList.size() > 0) {

							}
						}
					});
				}

				// Adding videoLayerView to parentLayout using layoutParams
				// object lp.
				parentLayout.addView(videoLayerView, lp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v(TAG, "addLayersImages() hiddenLayersMap " + hiddenLayersMap);

	}
	/**
	 * Adds device-dependent pixel offsets to the left and top values in adjMargin, in place,
	 * picking a branch from dpiVal, the Utills screen size and orientation. For dpiVal 1.5 on a
	 * screen size of 10.1 in portrait, (200, 300) becomes (183, 246). A dpiVal of exactly 2.3
	 * skips both density branches and ends in the last one.
	 */
	private void adjustVideoMargin(int[] adjMargin) {

		int adjustedLeftPosition = 0;
		int adjustedTopPosition = 0;

		// Making minor adjustments based on DPI and screen size

		if (dpiVal > 2.3) {
			Log.i("GALDEBEX", "Galaxy S4 margins");

			if (Utills.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {
				// dpiVal above 2.3 uses small fixed shifts in portrait and larger negative ones in
				// landscape.
				adjustedLeftPosition = adjMargin[0] + 2;
				adjustedTopPosition = adjMargin[1] - 4;
			} else {
				adjustedLeftPosition = adjMargin[0] - 10;
				adjustedTopPosition = adjMargin[1] - 18;
			}

		}

		// For 10 inch tablets with lower dpi

		else if (dpiVal < 2.3 && Utills.getScreenSize(getActivity()) > 8.5) 
		{
			Log.i("GALDEBEX","10inch dpiVal < 2.3 && Utills.getScreenSize(getActivity()) > 8.5");
			if (Utills.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {
				// dpiVal below 2.3 on screens over 8.5 moves left by 17 px and up by 53 or 54 px
				// depending on orientation.
				adjustedLeftPosition = adjMargin[0] - 17;
				adjustedTopPosition = adjMargin[1] - 54;
			} else {
				adjustedLeftPosition = adjMargin[0] - 17;
				adjustedTopPosition = adjMargin[1] - 53;
			}
		}
		else if (Utills.getScreenSize(getActivity()) >= 6.5 && Utills.getScreenSize(getActivity()) < 8.5 && dpiVal < 2.2) {
			
			// Screens from 6.5 up to 8.5 with dpiVal below 2.2 keep portrait positions and shift
			// landscape positions right 4 and down 8.
			if (Utills.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {
				adjustedLeftPosition = adjMargin[0] ;
				adjustedTopPosition = adjMargin[1] ;
			} else {
				adjustedLeftPosition = adjMargin[0] + 4;
				adjustedTopPosition = adjMargin[1] + 8;
			}
		}
		else
		{
			Log.i("GALDEBEX", "Rest of the devices");

			// All remaining devices keep portrait positions and shift landscape positions right 7
			// and down 45.
			if (Utills.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {
				adjustedLeftPosition = adjMargin[0];
				adjustedTopPosition = adjMargin[1];
			} else {
				adjustedLeftPosition = adjMargin[0] + 7;
				adjustedTopPosition = adjMargin[1] + 45;
			}
		}
		
		// Both results are written back only at the end, so each offset is computed from the
		// original values.
		adjMargin[0] = adjustedLeftPosition;
		adjMargin[1] = adjustedTopPosition;

	}


	/*
	 * Adds the image of the given layer as a close button. Clicking it
	 * removes the given hotspot view from its parent and hides the button.
	 */
	private void addCloseLayers(Layers layerEntity,
			RelativeLayout parentLayout, final View hotSpotView) {

		try {

			// The close button is a new visible ImageView built from the hidden layer's entity;
			// the original hidden layer view stays GONE.
			if (layersList.size() > 0) {

				// If the close image file is missing, no button is added and the overlay can only
				// be cleared by rebuilding the page.
				String imagePath = Utills.createMagazineContentPath(
						magazineEntity.id, getActivity())
						+ layerEntity.content;
				if (imagePath != null) {
					File imageFile = new File(imagePath);
					if (imageFile.exists()) {

						int[] adjustedDimesnions = new int[2];
						int[] adjustedPositions = new int[2];

						getAdjustedSize(layerEntity.width, layerEntity.height,
								adjustedDimesnions, resizedWidth, resizedHeight);

						// Setting adjusted size to layOutObject
						final LayoutParams lp = new RelativeLayout.LayoutParams(
								adjustedDimesnions[0], adjustedDimesnions[1]);

						// Maintaining arrays for sub layers Specifying their
						// values
						// relative to their parent views
						// to get the adjusted positions

						getAdjustedPositions(layerEntity.top, layerEntity.left,
								adjustedPositions, resizedWidth, resizedHeight);

						// Final so the click listener can hide this same view after removing the
						// overlay.
						final ImageView layerImage = new ImageView(
								getActivity());

						Bitmap layerBitmap = BitmapResizer.decodeFile(
								imageFile, adjustedDimesnions[0]);
						layerImage.setImageBitmap(layerBitmap);

						lp.leftMargin = adjustedPositions[0];
						lp.topMargin = adjustedPositions[1];

						// for Hidden attribute
						if (layerEntity.hidden != null) {
							if (layerEntity.hidden.equals("true")) {
							}
						}
						layerImage
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// To remove the hotspot and hide the
										// close button
										RelativeLayout view = (RelativeLayout) hotSpotView
												.getParent();
										// hotSpotView's parent must be a RelativeLayout for this
										// cast. Each hotspot tap adds a new overlay with its own
										// close button, so one close removes only the overlay it
										// was created with.
										view.removeView(hotSpotView);
										layerImage.setVisibility(View.GONE);
										// The flag is set after both views change, so code reading
										// it sees the overlay already gone.
										GlobalState.isCloseButtonClicked = true;

									}
								});
						parentLayout.addView(layerImage, lp);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v(TAG, "addLayersImages() hiddenLayersMap " + hiddenLayersMap);

	}
	
	
	
	//Hyperlinks
	
	private void processHyperLinks(RelativeLayout parentLayout) {

		// Each hyperlink gets a transparent Button over its trigger rectangle; an exception on one
		// link is printed and the remaining links are still added.
		for (final HyperLinks hyperLinkEntity : hyperLinksList) {

			try {
				Log.v(TAG, "hyperlinks processing");

				// Mainitaning arrays to hold width and height

				int[] adjustedDimesnions = new int[2];
				int[] adjustedPositions = new int[2];

				getAdjustedSize(hyperLinkEntity.triggerWidth,
						hyperLinkEntity.triggerHeight, adjustedDimesnions,
						resizedWidth, resizedHeight);

				// Setting adjusted size to layOutObject
				final LayoutParams lp = new RelativeLayout.LayoutParams(
						adjustedDimesnions[0], adjustedDimesnions[1]);

				// Maintaining arrays for sub layers Specifying their values
				// relative to their parent views
				// to get the adjusted positions

				getAdjustedPositions(hyperLinkEntity.triggerTop,
						hyperLinkEntity.triggerLeft, adjustedPositions,
						resizedWidth, resizedHeight);

				final Button triggerButton = new Button(getActivity());
				lp.leftMargin = adjustedPositions[0];
				lp.topMargin = adjustedPositions[1];

				triggerButton
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Log.v(TAG, "line 370 page "
										+ hyperLinkEntity.page);
								// A page target moves the host pager; otherwise the url opens as
								// email or a web page.
								if (hyperLinkEntity.page != null && !(hyperLinkEntity.page.equals("null"))) {

									MagazineDetailActivity magazineActivityObject = (MagazineDetailActivity) getActivity();

									int page = Integer
											.parseInt(hyperLinkEntity.page);
							        
									// In landscape a pager item holds a spread, so page 5 goes to
									// item (5+1)/2 = 3, pages 1 and 2 both go to item 1, and page
									// 0 to item 0, matching populateLandscapeView where item n
									// shows pages 2n-1 and 2n.
									if (Utills.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {

										// In landscape two pages are shown per
										// pager item
										int pg=(page + 1) / 2;

										magazineActivityObject.pager.setCurrentItem(pg);

										Log.e("TAP_HYPER",page+" PAGE:"+pg);
									}
									else
									{
										// In portrait each pager item is one page, so the page
										// number is used directly.
										magazineActivityObject.pager
												.setCurrentItem(page);

										Log.e("TAP_HYPER",String.valueOf(page));
									}
									
								} else {

									Intent urlIntent = new Intent();

									String url = hyperLinkEntity.url;
									Log.v("HYPERLINK", "HYPERLINK CLICKED:"+url);
									// A url containing '@' is taken as an email address:
									// everything after the first ':' becomes the recipient, so a
									// "mailto:" prefix is dropped, and a url with no ':' is used
									// whole because indexOf returns -1.
									if(url.contains("@"))
									{
										urlIntent.setAction(Intent.ACTION_SEND); 
										urlIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{url.substring(url.indexOf(":")+1, url.length())});
										urlIntent.putExtra(Intent.EXTRA_SUBJECT, Utills.retreiveMagazineName(getActivity()));
										urlIntent.putExtra(Intent.EXTRA_TEXT, "");
										// The message/rfc822 type limits the chooser to apps that
										// handle email, and the subject is the magazine name from
										// Utills.
										urlIntent.setType("message/rfc822");
										
										
										// The current pager item is saved in GlobalState with the
										// email flag before the chooser opens.
										GlobalState.isEmailClicked = true;
										int pageNo = ((MagazineDetailActivity) getActivity()).pager
												.getCurrentItem();
										GlobalState.pageNo = pageNo;
										
										startActivity(Intent.createChooser(urlIntent, "Choose an email provider :"));
										
										
									}else{
									// Any other url opens in WebViewActivity, with the current
									// pager item passed as "pageNo1".
									urlIntent.setClass(getActivity(),
											WebViewActivity.class);
									int pageNo = ((MagazineDetailActivity) getActivity()).pager
											.getCurrentItem();
									urlIntent.putExtra("pageNo1", pageNo);
									urlIntent.putExtra("url", url);
									startActivity(urlIntent);
								}

								}

							}
						});
				// Trigger buttons are transparent so the page image and layers show through their
				// tap areas.
				triggerButton.setBackgroundColor(Color.TRANSPARENT);

				triggerButton.setVisibility(View.VISIBLE);
				parentLayout.addView(triggerButton, lp);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}


	/**
	 * Shows an image hotspot's overlay over the page and, when the hotspot's xId names a hidden
	 * layer, adds that layer as a close button for it. The maps are the per-page copies from
	 * processHotSpot rather than the fields, because the fields may hold a later page's data by
	 * the time the tap happens.
	 */
	private void addHotSpot(RelativeLayout parentLayout,
			HotSpot hotSpotEntity, int resizedWidth, int resizedHeight,
			Map<String, Integer> hiddenLayersMap,
			Map<String, Layers> hiddenLayerEntitiesMap) {

		int[] adjustedDimesnions = new int[2];
		int[] adjustedPositions = new int[2];

		// The overlay is sized and placed from the overlay geometry, not the trigger rectangle.
		getAdjustedSize(hotSpotEntity.overlayWidth,
				hotSpotEntity.overlayHeight, adjustedDimesnions, resizedWidth,
				resizedHeight);

		Log.v(TAG,
				"actual width " + hotSpotEntity.overlayWidth
						+ " actual height " + hotSpotEntity.overlayHeight
						+ "adjusted width " + adjustedDimesnions[0]
						+ " adjusted height " + adjustedDimesnions[1]);

		// Setting adjusted size to layOutObject
		final LayoutParams lp = new RelativeLayout.LayoutParams(
				adjustedDimesnions[0], adjustedDimesnions[1]);

		// Maintaining arrays for sub layers Specifying their values
		// relative to their parent views
		// to get the adjusted positions

		getAdjustedPositions(hotSpotEntity.overlayTop,
				hotSpotEntity.overlayLeft, adjustedPositions, resizedWidth,
				resizedHeight);

		Log.v(TAG, "actual top " + hotSpotEntity.overlayTop + " actual left "
				+ hotSpotEntity.overlayLeft + "adjusted left "
				+ adjustedPositions[0] + " adjusted top "
				+ adjustedPositions[1]);

		ImageView layerImage = new ImageView(getActivity());
		// With adjusted view bounds the ImageView can shrink to keep the bitmap's aspect ratio.
		layerImage.setAdjustViewBounds(true);

		String imagePath = Utills.createMagazineContentPath(
				magazineEntity.id, getActivity())
				+ hotSpotEntity.overlayHref;
		File imageFile = new File(imagePath);

		// If the overlay file is missing nothing is added, including no close button.
		if (imageFile.exists()) {
			Bitmap layerBitmap;

			// In landscape the decode target is the adjusted height; in portrait it is the
			// adjusted width.
			if (Utills.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
				layerBitmap = BitmapResizer.decodeFile(imageFile,
						adjustedDimesnions[1]);

			} else {
				layerBitmap = BitmapResizer.decodeFile(imageFile,
						adjustedDimesnions[0]);
			}
			layerImage.setImageBitmap(layerBitmap);

			lp.leftMargin = adjustedPositions[0];
			lp.topMargin = adjustedPositions[1];

			// Each tap adds another overlay view; earlier ones stay until their close buttons
			// remove them.
			parentLayout.addView(layerImage, lp);

			// Handling scenario for when close button is clicked.
			String xId = hotSpotEntity.xId;

			Log.v(TAG, "addHotSpot() hiddenLayersMap " + hiddenLayersMap
					+ " hiddenLayersMap.containsKey(xId)"
					+ hiddenLayersMap.containsKey(xId) + " xId " + xId);

			// Adding the close layer for this hotspot
			if (hiddenLayersMap.containsKey(xId)) {

				// The hidden layer whose id equals xId becomes this overlay's close button.
				Layers closeLayerEntity = hiddenLayerEntitiesMap.get(xId);
				int closeviewId = hiddenLayersMap.get(xId);

				View closeView = rootView.findViewById(closeviewId);

				Log.v(TAG, "closeView " + closeView);

				// The close button is linked to this particular overlay view, so tapping it
				// removes only this overlay.
				addCloseLayers(closeLayerEntity, parentLayout, layerImage);
			}
		}

	}

	/**
	 * Adds a transparent trigger button per video hotspot; a tap sets
	 * GlobalState.isPlayButtonClicked and passes the hotspot to addVideoHotSpot with the
	 * resizedWidth and resizedHeight fields as they are at tap time.
	 */
	private void processVideoHotSpot(final RelativeLayout parentLayout) {

		for (final VideoHotSpot videoHSpotEntity : videoHotSpotList) {

			try {
				Log.v(TAG, "hyperlinks processing");

				// Mainitaning arrays to hold width and height
				int[] adjustedDimesnions = new int[2];
				int[] adjustedPositions = new int[2];

				getAdjustedSize(videoHSpotEntity.triggerWidth,
						videoHSpotEntity.triggerHeight, adjustedDimesnions,
						resizedWidth, resizedHeight);

				// Setting adjusted size to layOutObject
				final LayoutParams lp = new RelativeLayout.LayoutParams(
						adjustedDimesnions[0], adjustedDimesnions[1]);

				// Maintaining arrays for sub layers Specifying their values
				// relative to their parent views
				// to get the adjusted positions

				getAdjustedPositions(videoHSpotEntity.triggerTop,
						videoHSpotEntity.triggerLeft, adjustedPositions,
						resizedWidth, resizedHeight);
				// The trigger button covers the trigger rectangle, and the video itself is placed
				// later from the overlay geometry.
				final Button triggerButton = new Button(getActivity());
				lp.leftMargin = adjustedPositions[0];
				lp.topMargin = adjustedPositions[1];

				triggerButton
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								GlobalState.isPlayButtonClicked = true;
								addVideoHotSpot(parentLayout,
										videoHSpotEntity, resizedWidth,
										resizedHeight);
							}
						});
				triggerButton.setBackgroundColor(Color.TRANSPARENT);

				triggerButton.setVisibility(View.VISIBLE);
				// Adding triggerButton to parentLayout using layoutParams
				// object lp.
				parentLayout.addView(triggerButton, lp);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Adds a transparent trigger button per image hotspot; a tap sets
	 * GlobalState.isImageHotSpotClicked and calls addHotSpot with this page's hidden-layer maps.
	 */
	private void processHotSpot(final RelativeLayout parentLayout) {

		// this page's hidden layers, as a spread places a second page after it
		final Map<String, Integer> pageHiddenLayersMap = new HashMap<String, Integer>(
				hiddenLayersMap);
		// The copies are taken after placeLayers has added this page's layers, when the
		// hidden-layer maps are complete; parsing a later page clears the fields, so the listeners
		// must use these copies.
		final Map<String, Layers> pageHiddenLayerEntitiesMap = new HashMap<String, Layers>(
				hiddenLayerEntitiesMap);
		for (final HotSpot hotSpotEntity : hotSpotList) {

			try {
				Log.v(TAG, "hyperlinks processing");

				// Mainitaning arrays to hold width and height
				int[] adjustedDimesnions = new int[2];
				int[] adjustedPositions = new int[2];

				getAdjustedSize(hotSpotEntity.triggerWidth,
						hotSpotEntity.triggerHeight, adjustedDimesnions,
						resizedWidth, resizedHeight);

				// Setting adjusted size to layOutObject
				final LayoutParams lp = new RelativeLayout.LayoutParams(
						adjustedDimesnions[0], adjustedDimesnions[1]);

				// Maintaining arrays for sub layers Specifying their values
				// relative to their parent views
				// to get the adjusted positions

				getAdjustedPositions(hotSpotEntity.triggerTop,
						hotSpotEntity.triggerLeft, adjustedPositions,
						resizedWidth, resizedHeight);

				final Button triggerButton = new Button(getActivity());
				lp.leftMargin = adjustedPositions[0];
				lp.topMargin = adjustedPositions[1];

				triggerButton
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								GlobalState.isImageHotSpotClicked = true;
								// The hotspot entity is captured per button, so each trigger shows
								// its own overlay even after the shared lists are cleared.
								addHotSpot(parentLayout, hotSpotEntity,
										resizedWidth, resizedHeight,
										pageHiddenLayersMap,
										pageHiddenLayerEntitiesMap);
							}
						});
				triggerButton.setBackgroundColor(Color.TRANSPARENT);

				triggerButton.setVisibility(View.VISIBLE);

				// Adding triggerButton to parentLayout using
				// layoutParams
				// object lp.
				parentLayout.addView(triggerButton, lp);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Plays a video hotspot's overlay video either inline over the page or full screen in
	 * MediaPlayerActivity, depending on the string from Utills.RetriveInlineFull; only the exact
	 * value "true" selects inline.
	 */
	private void addVideoHotSpot(final RelativeLayout parentLayout,
			VideoHotSpot hotSpotEntity, int resizedWidth, int resizedHeight) {

		if (Utills.RetriveInlineFull(getActivity()).equals("true")) {

			// Play the video inline on the page

			// the one an earlier tap started stops and leaves its page
			if (videoHotSpotView != null && videoHotSpotView.getParent() != null) {
				// Only one inline hotspot video is tracked per fragment, so in landscape a tap on
				// either page replaces a video playing on the other.
				videoHotSpotView.stopPlayback();
				((ViewGroup) videoHotSpotView.getParent()).removeView(videoHotSpotView);
			}

			// The new view becomes the tracked one before the file check below.
			videoHotSpotView = new CustomVideoView(getActivity());
			String videoPath = Utills.createMagazineContentPath(
					magazineEntity.id, getActivity())
					+ hotSpotEntity.overlayHref;
			File videoFile = new File(videoPath);

			int[] adjusteddimentions = new int[2];
			int[] adjustedPositions = new int[2];

			// The video view takes the overlay rectangle, scaled like every other overlay.
			getAdjustedSize(hotSpotEntity.overlayWidth,
					hotSpotEntity.overlayHeight, adjusteddimentions,
					resizedWidth, resizedHeight);

			// Setting adjusted size to layOutObject
			final LayoutParams lp = new RelativeLayout.LayoutParams(
					adjusteddimentions[0], adjusteddimentions[1]);

			// Maintaining arrays for sub layers Specifying their values
			// relative to their parent views
			// to get the adjusted positions

			getAdjustedPositions(hotSpotEntity.overlayTop,
					hotSpotEntity.overlayLeft, adjustedPositions, resizedWidth,
					resizedHeight);

			lp.leftMargin = adjustedPositions[0];
			lp.topMargin = adjustedPositions[1];

			if (videoFile.exists()) {
				final MediaController mc = new MediaController(getActivity());
				videoHotSpotView.setMediaController(mc);
				Uri uri = Uri.parse(videoPath);
				videoHotSpotView.setVideoURI(uri);
				videoHotSpotView.requestFocus();
				// Unlike a layer video, a hotspot video starts at once and marks playback in
				// GlobalState.
				videoHotSpotView.start();
				GlobalState.isVideoPlaying = true;

				videoHotSpotView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View view, MotionEvent me) {

						if (mc.isShown() == false)
							mc.show();
						return true;
					}
				});
				videoHotSpotView
						.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer vmp) {

								GlobalState.isVideoPlaying = false;
								// On completion the view leaves the page; a new tap creates a
								// fresh view.
								parentLayout.removeView(videoHotSpotView);
							}
						});

				videoHotSpotView
						.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {

							@Override
							public void onPlay() {
								GlobalState.isVideoPlaying = true;

							}

							@Override
							public void onPause() {
								GlobalState.isVideoPlaying = false;
							}

						});

				// The view is added after start() is called; playback begins once the view is
				// attached and ready.
				parentLayout.addView(videoHotSpotView, lp);
			}
		} else 
		{
			// Play the video full screen in a separate activity
			String videoPath = Utills.createMagazineContentPath(
					magazineEntity.id, getActivity())
					+ hotSpotEntity.overlayHref;
			File videoFile = new File(videoPath);
			// When the file is missing the tap does nothing.
			if (videoFile.exists()) {
				Intent intent = new Intent(getActivity(),
						MediaPlayerActivity.class);
				int pageNo = ((MagazineDetailActivity) getActivity()).pager
						.getCurrentItem();
				// The current pager item is stored in MagazineDetailActivity.pageNumber and also
				// passed as the "pageNo" extra.
				MagazineDetailActivity.pageNumber = pageNo;
				intent.putExtra("videoPath", videoPath);
				intent.putExtra("pageNo", pageNo);

				startActivity(intent);
			}

		}

	}

	// Method to add the urls
	private void addUrlLinks(RelativeLayout parentLayout, int layerPosition,
			ArrayList<HyperLinks> hyperLinksList) {

		int hotSpotPosition = (layerPosition - 1);
		if (hotSpotPosition >= 0 && hotSpotPosition < hyperLinksList.size()) {

			HyperLinks hyperLinksEntity = hyperLinksList
					.get(hotSpotPosition);
			String url = hyperLinksEntity.url;

		}
	}

	/**
	 * Method to adjust the dimensions based on the image view dimensions
	 * */
	private int getAdjustedSize(int entityWidth, int entityHeight,
			int[] adjustedSize, int resizedWidth, int resizedHeight) {

		// Results are written into adjustedSize and the returned int is 0. With no layers parsed,
		// the entity size passes through unscaled.
		int size = 0;
		adjustedSize[0] = entityWidth;
		adjustedSize[1] = entityHeight;

		if (layersList.size() > 0) {
			Layers baseLayerEntity = layersList.get(0);
			int originalWidth = baseLayerEntity.width;
			int originalHeight = baseLayerEntity.height;
			// Each axis scales by target size over base layer size, so resizedWidth 800 over a
			// base width 1600 turns a 400-wide entity into 200.
			float adjustedWidth = ((float) resizedWidth / originalWidth)
					* entityWidth;
			float adjustedHeight = ((float) resizedHeight / originalHeight)
					* entityHeight;

			adjustedSize[0] = (int) adjustedWidth;
			adjustedSize[1] = (int) adjustedHeight;

			// Extra adjustment for high dpi devices in landscape
			if (dpiVal > 2.3) {
				// Above dpiVal 2.3, landscape subtracts 14 and 9 base units before scaling, so
				// width 400 at scale 0.5 gives (400 - 14) * 0.5 = 193; portrait repeats the plain
				// formula.
				if (Utills.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {
					adjustedWidth = ((float) resizedWidth / originalWidth)
							* entityWidth;
					adjustedHeight = ((float) resizedHeight / originalHeight)
							* entityHeight;
				} else {
					adjustedWidth = ((float) resizedWidth / originalWidth)
							* (entityWidth - 14);
					adjustedHeight = ((float) resizedHeight / originalHeight)
							* (entityHeight - 9);
				}
				adjustedSize[0] = (int) adjustedWidth;
				adjustedSize[1] = (int) adjustedHeight;
			}

		}

		return size;
	}

	/**
	 * Method to adjust the coordinates of positions based on the image view
	 * dimensions
	 * */
	private int getAdjustedPositions(float entityTopPosition,
			float entityLeftPosition, int[] adjustedPositions,
			int resizedWidth, int resizedHeight) {

		// The first argument is the top position and the second the left, while the output puts
		// left in [0] and top in [1]; with no layers parsed the array is left unchanged and 0 is
		// returned.
		int size = 0;
		if (layersList.size() > 0) {
			Layers baseLayerEntity = layersList.get(0);
			int originalWidth = baseLayerEntity.width;
			int originalHeight = baseLayerEntity.height;

			float adjustedLeftPosition;
			float adjustedTopPosition;
			// Device specific offsets applied on top of the scaled positions
			if (dpiVal > 2.3) {
				// Above dpiVal 2.3, portrait adds 5 base units to top before scaling; landscape
				// adds 2 px to left after scaling and subtracts 25 base units from top, so scale
				// 0.5, left 100, top 200 gives 52 and 87.
				if (Utills.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {
					adjustedLeftPosition = ((float) resizedWidth / originalWidth)
							* entityLeftPosition;
					adjustedTopPosition = ((float) resizedHeight / originalHeight)
							* (entityTopPosition + 5);
				} else {
					adjustedLeftPosition = ((float) resizedWidth / originalWidth)
							* entityLeftPosition + 2;
					adjustedTopPosition = ((float) resizedHeight / originalHeight)
							* (entityTopPosition - 25);
				}

			} else if (dpiVal < 2.3 && Utills.getScreenSize(getActivity()) > 7.5)
			{
			
			// dpiVal below 2.3 on screens larger than 7.5: landscape adds 12 and 35 base units
			// before scaling, so scale 0.5, left 100, top 200 gives 56 and 117; portrait uses the
			// plain scale.
			if (Utills.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {
				adjustedLeftPosition = ((float) resizedWidth / originalWidth)
						* entityLeftPosition;
				adjustedTopPosition = ((float) resizedHeight / originalHeight)
						* entityTopPosition;
			} else {
				adjustedLeftPosition = ((float) resizedWidth / originalWidth)
						* (entityLeftPosition + 12);
				adjustedTopPosition = ((float) resizedHeight / originalHeight)
						* (entityTopPosition + 35);
			}
		}
			else 
			{
				// Every other case, including dpiVal exactly 2.3, uses the plain scale.
				adjustedLeftPosition = ((float) resizedWidth / originalWidth) * entityLeftPosition;			 
				adjustedTopPosition = ((float) resizedHeight / originalHeight) * entityTopPosition;
				
			}
			// The int cast drops the fraction, so 87.5 becomes 87.
			adjustedPositions[0] = (int) adjustedLeftPosition;
			adjustedPositions[1] = (int) adjustedTopPosition;

			Log.d(TAG, "/******getAdjustedPositions()********/");
			Log.d(TAG, "resizedWidth: " + resizedWidth);
			Log.d(TAG, "resizedHeight: " + resizedHeight);
			Log.d(TAG, "originalWidth-(baseLayer[Magazine-page's actual]): "
					+ originalWidth);
			Log.d(TAG,
					"originalHeight-(baseLayer[Magazine-page's actual]): "
							+ originalHeight);
			Log.d(TAG, "entityLeftPosition: " + entityLeftPosition);
			Log.d(TAG, "entityTopPosition: " + entityTopPosition);
			Log.d(TAG, "adjustedLeftPosition: " + adjustedPositions[0]);
			Log.d(TAG, "adjustedTopPosition: " + adjustedPositions[1]);
			Log.d(TAG, "/*************************/");

		}

		return size;
	}

	/**
	 * Portrait shows one page: its structure is parsed first, then the page image is decoded to
	 * fit the display, the scaling target is set, and the layers are placed on magazine_parent.
	 */
	private void populatePortraitView() {
		// Reading and parsing the structure of the current page
		readPageStructure(currentPosition);
		// Retriving the parentLayout;
		RelativeLayout parentLayout = (RelativeLayout) rootView
				.findViewById(R.id.magazine_parent);
		// Getting the current page and saving the magazine page entity in
		// variable magazinePageEntity
		MagazinePage magazinePageEntity = magazinePagesList
				.get(currentPosition);

		String magImage = magazinePageEntity.magImage;

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		try {
			ImageView pageImageView = (ImageView) rootView
					.findViewById(R.id.magazine_image);
			File pageImageFile = new File(magImage);
			// A missing page image leaves the image view empty, but layers are still placed.
			if (pageImageFile.exists()) {
				Bitmap pageImageBitmap;
				pageImageBitmap = BitmapResizer
						.decodeSampledBitmapFromResource(magImage,
								metrics.widthPixels, metrics.heightPixels);

				pageImageView.setImageBitmap(pageImageBitmap);
				// The decoded page bitmap is also shared through GlobalState.
				GlobalState.pageImageBitmap = pageImageBitmap;
				resizedWidth = pageImageBitmap.getWidth();
				resizedHeight = pageImageBitmap.getHeight();
				// These values are defaults and are adjusted to the screen
				// factor
				resizedWidth = GlobalState.resizedPageWidth;
				resizedHeight = GlobalState.resizedPageHeight;

			}

		} catch (Exception e) {
			// If decoding fails, layers are still placed with the previous resizedWidth and
			// resizedHeight.
			Log.v(TAG, "e " + e);
		}
		placeLayers(parentLayout);
	}

	/**
	 * Landscape shows pager item currentPosition as up to two pages side by side, each with its
	 * own image view and parent layout. Every page is handled completely in turn: decode its
	 * image, parse its structure, then place its layers, because the shared lists hold one page at
	 * a time.
	 */
	private void populateLandscapeView() {

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		int loopCount = 0;
		int[] magazineIds = { R.id.magazine_image1, R.id.magazine_image2 };
		int[] parentLayouts = { R.id.magazine_parent1, R.id.magazine_parent2 };
		try {
			// Item 0 places only page 0, in the second slot (magazine_image2); item n places pages
			// 2n-1 and 2n in the first and second slots, so item 2 shows pages 3 and 4.
			int startPosition = currentPosition * 2;
			for (int k = startPosition; k <= (startPosition + 1)
					&& k < magazinePagesList.size() + 2; k++) {

				MagazinePage magazinePageEntity;

				String magImage;
				ImageView pageImageView;
				RelativeLayout parentLayout;

				if (startPosition == 0) {
					magazinePageEntity = magazinePagesList.get(k);

					magImage = magazinePageEntity.magImage;
					pageImageView = (ImageView) rootView
							.findViewById(magazineIds[loopCount + 1]);
					parentLayout = (RelativeLayout) rootView
							.findViewById(parentLayouts[loopCount + 1]);

				} else {

					magazinePageEntity = magazinePagesList.get(k - 1);

					magImage = magazinePageEntity.magImage;
					pageImageView = (ImageView) rootView
							.findViewById(magazineIds[loopCount]);
					parentLayout = (RelativeLayout) rootView
							.findViewById(parentLayouts[loopCount]);

				}
				// The slot is made visible even when its page image file is missing.
				pageImageView.setVisibility(View.VISIBLE);
				File pageImageFile = new File(magImage);
				if (pageImageFile.exists()) {
					Bitmap pageImageBitmap;
					// Each page decodes to half the screen width minus 100 px, at full screen
					// height.
					pageImageBitmap = BitmapResizer
							.decodeSampledBitmapFromResource(magImage,
									(metrics.widthPixels / 2 - 100),
									metrics.heightPixels);

					pageImageView.setImageBitmap(pageImageBitmap);

					resizedWidth = pageImageBitmap.getWidth();
					resizedHeight = pageImageBitmap.getHeight();

					// These values are defaults and are
					// adjusted
					// to the screen
					// factor
					resizedWidth = GlobalState.resizedPageWidth;
					resizedHeight = GlobalState.resizedPageHeight;
				}
				Log.v(TAG, "pageImageView " + pageImageView.getWidth()
						+ " resizedWidth " + resizedWidth);

				loopCount++;

				// The structure is parsed after the image is set and right before placeLayers for
				// the same page, so each page's layers come from its own data.
				if (startPosition == 0) {
					readPageStructure(k);

				} else {
					readPageStructure(k - 1);

				}

				placeLayers(parentLayout);
			}

		} catch (Exception e) {
			// An exception ends the loop here, so pages not yet handled are left without image or
			// layers.
			Log.v(TAG, "ex " + e);
		}
	}

	/**
	 * Reads the display's pixel size through the application context's WindowManager into
	 * screenWidth and screenHeight, which getResizeScale compares with 1400 and 2200.
	 */
	public void getScreenResolution() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getActivity()
				.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
	}

	// Gesture listener logging double taps

	private class GestureListener extends SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown lets a GestureDetector go on to report the double tap.
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {

			// The tap position is in the touched view's own coordinates and is only logged.
			float x = e.getX();
			float y = e.getY();

			Log.d("Double Tap", "Tapped at: (" + x + "," + y + ")");
			return true;
		}
	}

}
