/*
 * Shows one magazine page in landscape with its interactive parts drawn over the page image. After
 * the view is created, the fragment records the screen size, reads the page's "-landscape.js"
 * structure file, keeps the JSON between its first "=" and last ";", and parses it into layer,
 * hotspot, video hotspot and hyperlink lists. It then decodes the page bitmap and takes the target
 * page size from GlobalState. Next it places layers 1 and up as text, image or video views, and
 * then adds transparent tap buttons for hyperlinks, video hotspots and image hotspots. Every size
 * and position is scaled by the ratio of that target size to the size of layer 0, the base layer.
 * The GlobalState flags and the two hidden-layer maps are shared between placement, tap handlers
 * and the pause and visibility callbacks that stop the inline video.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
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
import com.galdebex.mgname.views.CustomVideoView.PlayPauseListener;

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
 * A pager fragment for one page; the host activity must be a MagazineDetailLandActivity, because
 * the hyperlink and video handlers cast getActivity() to it and read its pager.
 */
public class MagazineDetailLandFragment extends Fragment {

	/**
	 * Filled by getScreenResolution and read only by the size thresholds in getResizeScale.
	 */
	int screenWidth,screenHeight;
	protected String TAG = "MagazineDetailLandFragment";
	/**
	 * Index into magazinePagesList, taken from the "magazine_position" argument; it selects both
	 * the structure file and the page image.
	 */
	int currentPosition = 0;
	ArrayList<MagazinePage> magazinePagesList;
	/**
	 * These four lists are cleared and refilled by parseHotspots each time a structure file is
	 * read, so they always describe the current page only.
	 */
	ArrayList<HotSpot> hotSpotList  = new ArrayList<HotSpot>();
	ArrayList<Layers> layersList = new ArrayList<Layers>();
	ArrayList<HyperLinks> hyperLinksList = new ArrayList<HyperLinks>();
	ArrayList<VideoHotSpot> videoHotSpotList = new ArrayList<VideoHotSpot>();
	/**
	 * Maps a hidden layer's id to the view id 1000 plus its index in layersList (layer 3 gives
	 * 1003); addHotSpot looks up a hotspot's xId here to decide whether to add a close button.
	 */
	Map<String, Integer> hiddenLayersMap = new HashMap<String, Integer>();
	/**
	 * Same keys as hiddenLayersMap, but holds the layer itself so addCloseLayers can rebuild that
	 * layer's image as a close button.
	 */
	Map<String,Layers> hiddenLayerEntitiesMap = new HashMap<String, Layers>();
	private int HIDDEN_LAYERS_BASE_ID = 1000;
	/**
	 * Set by getResizeScale and applied only to the box size of text layers; images, videos and
	 * buttons use the unscaled page size.
	 */
	double resize_scale = 1.0;
	/**
	 * Pixel font size written into the text layer HTML; getResizeScale may lower it to 6 or 1, and
	 * nothing here raises it back.
	 */
	int fontSize = 11;
	/**
	 * The inline video started by the latest video hotspot tap; null until the first inline tap,
	 * and stopped by onPause and setUserVisibleHint.
	 */
	CustomVideoView videoHotSpotView = null;
	View rootView;
	/**
	 * Target page size in pixels, the numerator of every scale ratio; if the page image file is
	 * missing they keep their default 0, which makes every adjusted size and position 0.
	 */
	int resizedWidth,resizedHeight;
	/**
	 * Density value from the "dpiValue" argument; compared with 2.2 and 2.3 to pick scale factors
	 * and pixel offsets.
	 */
	float dpiVal;
	GestureDetector gestureDetector;
	/**
	 * Its id is the key for every content path built with Utills.createMagazineContentPath.
	 */
	Magazine magazineEntity;

	/**
	 * Only inflates the layout and copies the arguments into fields; all page building waits for
	 * onViewCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_magazine_land_detail, container, false);
		Bundle bundle = this.getArguments();
		// The argument must be an ArrayList of MagazinePage stored under "magazine_list", or this
		// cast fails.
		magazinePagesList = (ArrayList<MagazinePage>) bundle.getSerializable("magazine_list");
		currentPosition =  bundle.getInt("magazine_position");
		dpiVal = bundle.getFloat("dpiValue");
		Log.v(TAG, "currentPosition "+currentPosition);
		magazineEntity = (Magazine) bundle.get("magazine");
		return rootView;
	}
	
	/**
	 * Screen size must be read before populatePortraitView, because getResizeScale reads
	 * screenWidth and screenHeight while text layers are placed.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getScreenResolution();
		populatePortraitView();
	}

	/**
	 * Stops the inline hotspot video and clears the shared flag, so the video trigger buttons,
	 * which ignore taps while the flag is set, work again after resume; the view itself stays in
	 * the layout.
	 */
	public void onPause(){
		super.onPause();
		if(videoHotSpotView != null){
			videoHotSpotView.stopPlayback();
			GlobalState.isVideoPlaying = false;
		}
	}
	
	// Read galdebex structural js data
	private String  readPageStructure(int position){
		MagazinePage magazinePageEntity = magazinePagesList.get(position);
		String jString = null;
		String basepath = Utills.createMagazineContentPath(magazineEntity.id, getActivity());
		String structureFilePath = basepath+"page-"+magazinePageEntity.pageIndex+"-landscape.js";
		Log.v(TAG, "structure file path "+structureFilePath);
		try {
			FileInputStream stream = new FileInputStream(structureFilePath);
			try {
				FileChannel fc = stream.getChannel();
				MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
				jString = Charset.defaultCharset().decode(bb).toString();
			}
			finally {
				// The finally block closes the stream even when mapping or decoding throws.
				stream.close();
			}
		} catch (IOException e2) {
			// On a read failure jString stays null, so parseHotspots only clears the lists and the
			// page shows no layers or hotspots.
			Log.v(TAG, "e "+e2);
		}
		if(jString!=null){
			// Keeps only the JSON literal of the script: for x = {"layers":[]}; the result is
			// {"layers":[]}.
			jString = jString.substring(jString.indexOf("=")+1, jString.lastIndexOf(";"));
		}
		parseHotspots(jString);
		return jString;
	}

	/**
	 * Clears all four lists first so entries from an earlier read never mix in; a JSONException
	 * ends parsing, and entries added before the failing one stay in their lists.
	 */
	private void parseHotspots(String jString) {
		layersList.clear();
		hotSpotList.clear();
		videoHotSpotList.clear();
		hyperLinksList.clear();
		try {
			if(jString!=null){
				JSONObject jRoot = new JSONObject(jString);
				// "layers" is required: getJSONArray throws when it is missing, which leaves every
				// list empty.
				JSONArray jArray = jRoot.getJSONArray("layers");
				// Each layer needs type, content, width, height, left and top; scroll comes from
				// optString, so it is "" rather than null when absent, and hidden and id are set
				// only when present.
				for(int s=0;s<jArray.length();s++){
					JSONObject jSection = jArray.getJSONObject(s);
					Layers layerEntity = new Layers();
					layerEntity.type = jSection.getString("type");
					layerEntity.content = jSection.getString("content");
					layerEntity.width = jSection.getInt("width");
					layerEntity.height = jSection.getInt("height");
					layerEntity.left = jSection.getInt("left");
					layerEntity.top = jSection.getInt("top");
					layerEntity.scroll = jSection.optString("scroll");
					if(jSection.has("hidden")){
						layerEntity.hidden = jSection.getString("hidden");
					}
					if(jSection.has("id")){
						layerEntity.id = jSection.getString("id");
					}
					layersList.add(layerEntity);
				}
				//Hotspots
				if(jRoot.has("hotSpots")){
					jArray = jRoot.getJSONArray("hotSpots");
					for(int j=0;j<jArray.length();j++){
						JSONObject jSection = jArray.getJSONObject(j);
						HotSpot hotSpotEntity = new HotSpot();
						hotSpotEntity.triggerLeft = jSection.getLong("triggerLeft");
						hotSpotEntity.triggerTop = jSection.getLong("triggerTop");
						hotSpotEntity.triggerWidth = jSection.getInt("triggerWidth");
						hotSpotEntity.triggerHeight = jSection.getInt("triggerHeight");
						hotSpotEntity.overlayLeft = jSection.getLong("overlayLeft");
						hotSpotEntity.overlayTop = jSection.getLong("overlayTop");
						hotSpotEntity.overlayWidth = jSection.getInt("overlayWidth");
						hotSpotEntity.overlayHeight = jSection.getInt("overlayHeight");
						hotSpotEntity.overlayHref = jSection.getString("overlayHref");
						if(jSection.has("x-image-alignment")){
							hotSpotEntity.x_image_alignment = jSection.getInt("x-image-alignment");
						}
						hotSpotEntity.x_image_href = jSection.getString("x-image-href");
						hotSpotEntity.x_image_width = jSection.getInt("x-image-width");
						hotSpotEntity.x_image_height = jSection.getInt("x-image-height");
						if(jSection.has("id")){
							hotSpotEntity.id = jSection.getInt("id");
						}
						if(jSection.has("xId")){
							hotSpotEntity.xId = jSection.getString("xId");
						}
						hotSpotList.add(hotSpotEntity);
					}
				}
				//V HotSpots
				if(jRoot.has("vhotSpots")){
					jArray = jRoot.getJSONArray("vhotSpots");
					for(int j=0;j<jArray.length();j++){
						JSONObject jSection = jArray.getJSONObject(j);
						VideoHotSpot hotSpotEntity = new VideoHotSpot();
						hotSpotEntity.triggerLeft = jSection.getLong("triggerLeft");
						hotSpotEntity.triggerTop = jSection.getLong("triggerTop");
						hotSpotEntity.triggerWidth = jSection.getInt("triggerWidth");
						hotSpotEntity.triggerHeight = jSection.getInt("triggerHeight");
						hotSpotEntity.overlayLeft = jSection.getLong("overlayLeft");
						hotSpotEntity.overlayTop = jSection.getLong("overlayTop");
						hotSpotEntity.overlayWidth = jSection.getInt("overlayWidth");
						hotSpotEntity.overlayHeight = jSection.getInt("overlayHeight");
						hotSpotEntity.overlayHref = jSection.getString("overlayHref");
						if(jSection.has("x-image-alignment")){
							hotSpotEntity.x_image_alignment = jSection.getInt("x-image-alignment");
						}
						if(jSection.has("x-image-href")){
							hotSpotEntity.x_image_href = jSection.getString("x-image-href");
						}
						if(jSection.has("x-image-width")){
							hotSpotEntity.x_image_width = jSection.getInt("x-image-width");
						}
						if(jSection.has("x-image-height")){
							hotSpotEntity.x_image_height = jSection.getInt("x-image-height");
						}
						if(jSection.has("id")){
							hotSpotEntity.id = jSection.getInt("id");
						}
						if(jSection.has("xId")){
							hotSpotEntity.xId = jSection.getString("xId");
						}
						videoHotSpotList.add(hotSpotEntity);
					}
				}
				//HyperLinks
				if(jRoot.has("hyperlinks")){
					jArray = jRoot.getJSONArray("hyperlinks");
					Log.v(TAG, "hyperlinks length during parsing line 207 "+jArray.length());
					for(int j=0;j<jArray.length();j++){
						JSONObject jSection = jArray.getJSONObject(j);
						HyperLinks hyperLinksEntity = new HyperLinks();
						hyperLinksEntity.triggerLeft = jSection.getLong("triggerLeft");
						hyperLinksEntity.triggerTop = jSection.getLong("triggerTop");
						hyperLinksEntity.triggerWidth = jSection.getInt("triggerWidth");
						hyperLinksEntity.triggerHeight = jSection.getInt("triggerHeight");
						hyperLinksEntity.url = jSection.getString("url");
						Log.v("HYPERLINK", hyperLinksEntity.url);
						if(jSection.has("id")){
							hyperLinksEntity.id = jSection.getInt("id");
						}
						if(jSection.has("page")){
							hyperLinksEntity.page = jSection.getString("page");
						}
						hyperLinksList.add(hyperLinksEntity);
					}
				}
			}
		} catch (JSONException e) {
			Log.v(TAG, "ex "+e);
		}
	}

	// Functionality to place the layers of different items.
	private void placeLayers(RelativeLayout parentLayout) {
		for(int k=1;k<layersList.size();k++){
			Layers layerEntity = layersList.get(k);
			if(layerEntity.type.equals("image")){
				String imagePath = Utills.createMagazineContentPath(magazineEntity.id, getActivity());
				imagePath = imagePath+layerEntity.content;
				if(imagePath!=null){
					File imageFile = new File(imagePath);
					//Check whether the file exists or not
					if(imageFile.exists()){
						addLayersImages(imageFile,layerEntity,parentLayout,k);
					}
				}
			}else if(layerEntity.type.equals("text")){
				addLayersText(layerEntity,parentLayout,k);
			}else if(layerEntity.type.equals("video")){
				String videoPath = Utills.createMagazineContentPath(magazineEntity.id, getActivity());
				videoPath = videoPath+layerEntity.content;
				if(videoPath!=null){
					File videoFile = new File(videoPath);
					//Check whether the file exists or not
					if(videoFile.exists()){
						addLayersVideos(videoFile,layerEntity, parentLayout,k);
					}
				}
			}
		}
		
		// The buttons are added after the layers so they sit above them, since a RelativeLayout
		// draws later children on top; the hidden-layer maps are also complete before any hotspot
		// tap reads them.
		processHyperLinks(parentLayout);
		
		processVideoHotSpot(parentLayout);
		
		processHotSpot(parentLayout);
		
	}

	/**
	 * Picks resize_scale and fontSize from Utills.getScreenSize, dpiVal and orientation. For
	 * example, a size of 7.0 with dpiVal 1.5 in landscape gives 1.9. Any dpiVal of 2.2 or more
	 * lands in the last branch: scale 1.8 in landscape, 1.0 in portrait, and font size 1.
	 */
	public void getResizeScale(){
		double screenSize = Utills.getScreenSize(getActivity());
		int orientation = Utills.getScreenOrientation(getActivity());
		if(screenSize >=8.5 && dpiVal < 2.2){
			// In portrait every path in this branch ends at 1.0.
			if(orientation == Configuration.ORIENTATION_PORTRAIT){
				if(screenWidth < 1400 && screenHeight < 2200){
					resize_scale = 1.0;
				}else{
					resize_scale = 1.0;
				}
				if(screenWidth < 1400 && screenHeight < 2200 && dpiVal < 2.2){
					resize_scale = 1.0;
				}else{
					resize_scale = 1.0;
				}
			}else{
				// In landscape the scale is 1.5 only when the screen is under 1400 by 2200 pixels,
				// for example 1280x800.
				if(screenWidth < 1400 && screenHeight < 2200){
					resize_scale = 1.5;
				}else{
					resize_scale = 1.0;
				}
			}
		}else if(screenSize >=6.5 && screenSize < 8.5 && dpiVal < 2.2){
			if(orientation == Configuration.ORIENTATION_LANDSCAPE){
				resize_scale = 1.9;
			}else{
				resize_scale = 1.3;
			}
		}else if(screenSize <6.5 && dpiVal < 2.2){
			fontSize = 6;
			resize_scale = 1.5;
			if(orientation == Configuration.ORIENTATION_LANDSCAPE){
				resize_scale = 1.0;
			}
		}else{
			fontSize = 1;
			resize_scale = 1.8;
			if(orientation == Configuration.ORIENTATION_PORTRAIT){
				resize_scale = 1.0;
			}
		}
	}
	
	
	//Add functionality to Add the layers(Text)
	private void addLayersText(Layers layerEntity, RelativeLayout parentLayout,int layerPosition) {
		try {
			if(layersList.size()>0){
				int[] adjustedDimesnions = new int[2];
				int[] adjustedPositions = new int[2];
				// Must run before the size calculation because resize_scale depends on it, and it
				// may also change fontSize for the HTML built below.
				getResizeScale();
				if(Utills.getScreenOrientation(getActivity())==Configuration.ORIENTATION_LANDSCAPE){
					getAdjustedSize(layerEntity.width, layerEntity.height, adjustedDimesnions,(int)(resizedWidth*resize_scale), (int) (resizedHeight * resize_scale));	
				}else{
					getAdjustedSize(layerEntity.width, layerEntity.height, adjustedDimesnions,(int)(resizedWidth*resize_scale), (int) (resizedHeight * resize_scale));
				}				
				Log.v(TAG, "actual width "+ layerEntity.width+ " actual height "+layerEntity.height+"adjusted width "+ adjustedDimesnions[0]+ " adjusted height "+adjustedDimesnions[1]);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(adjustedDimesnions[0], adjustedDimesnions[1]);
				getAdjustedPositions(layerEntity.top, layerEntity.left,adjustedPositions, resizedWidth, resizedHeight);
				Log.v(TAG, "actual top "+layerEntity.top +" actual left "+ layerEntity.left+"adjusted left "+adjustedPositions[0]+ " adjusted top "+adjustedPositions[1]);
				WebView layerText = new WebView(getActivity());
				WebSettings setting = layerText.getSettings();
				setting.setJavaScriptEnabled(true);
				layerText.setVerticalScrollBarEnabled(false);
				layerText.setHorizontalScrollBarEnabled(false);
				// The HTML box uses the layer's original width and height; only the WebView that
				// holds it is scaled.
				String content = createHorizontalText(5,5,layerEntity.width,layerEntity.height, layerEntity.scroll,layerEntity.content);
				layerText.loadData(content, "text/html", "UTF-8");
				lp.leftMargin = adjustedPositions[0];
				lp.topMargin = adjustedPositions[1];
				// A hidden text layer gets view id 1000 plus its index and is entered in both maps
				// so a hotspot whose xId matches can later bring up its close button.
				if(layerEntity.hidden!=null&&layerEntity!=null){
					if(layerEntity.hidden.equals("true")){
						layerText.setVisibility(View.GONE);
						layerText.setId(HIDDEN_LAYERS_BASE_ID + layerPosition);
						hiddenLayersMap.put(layerEntity.id, HIDDEN_LAYERS_BASE_ID + layerPosition);
						hiddenLayerEntitiesMap.put(layerEntity.id, layerEntity);
					}
				}
				parentLayout.addView(layerText, lp);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A "horizontal" spec lays the content out in columns of the given width with a 20px gap
	 * inside a box that scrolls sideways; any other value, including "", gives a box that scrolls
	 * vertically. The content is inserted into the markup unchanged.
	 */
	private String createHorizontalText(float x,float y,int width, int height, String spec, String content) {
		String html = "";
		if(spec.equals("horizontal")){
			html = "<html><body><div style=\"font-size: "+fontSize+"px; position: absolute; left: 0px; top: 0px; width: "+width+"px; height: "+height+"px; overflow-x: scroll;\"><div style=\"height: "+height+"px; float: left; position: relative; -webkit-column-width: "+width+"px; -webkit-column-gap: 20px; -webkit-column-rule-width: 0px; -webkit-column-count: auto; min-width: "+width+"px; width: "+width+"px; -webkit-transition: -webkit-transform 0ms; transition: -webkit-transform 0ms; -webkit-transform-origin: 0px 0px; -webkit-transform: translate3d(0px, 0px, 0px) scale(1);\">"+content+"</div></body></html>";
		}else{
			html = "<html><body><div style=\"font-size: "+fontSize+"px; position: absolute; width: "+width+"px; height: "+height+"px; left: 0px; top: 0px; overflow-y: scroll;\"><div style=\"-webkit-transition: -webkit-transform 0ms; transition: -webkit-transform 0ms; -webkit-transform-origin: 0px 0px; -webkit-transform: translate3d(0px, 0px, 0px) scale(1);\">"+content+"</div></div></body></html>";
		}
		return html;
	}

	//Add functionality to Add the layers(Imagess)
	private void addLayersImages(File imageFile, Layers layerEntity,final RelativeLayout parentLayout,int layerPosition) {
		try {
			if(layersList.size()>0){
				int[] adjustedDimesnions = new int[2];
				int[] adjustedPositions = new int[2];
				getAdjustedSize(layerEntity.width, layerEntity.height, adjustedDimesnions,resizedWidth, resizedHeight);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(adjustedDimesnions[0], adjustedDimesnions[1]);
				getAdjustedPositions(layerEntity.top, layerEntity.left,adjustedPositions, resizedWidth, resizedHeight);
				ImageView layerImage = new ImageView(getActivity());
				Bitmap layerBitmap = BitmapResizer.decodeFile(imageFile, adjustedDimesnions[0]);
				layerImage.setImageBitmap(layerBitmap);
				lp.leftMargin = adjustedPositions[0];
				lp.topMargin = adjustedPositions[1];
				if(layerEntity.hidden!=null&&layerEntity!=null){
					if(layerEntity.hidden.equals("true")){
						layerImage.setVisibility(View.GONE);
						hiddenLayersMap.put(layerEntity.id, HIDDEN_LAYERS_BASE_ID + layerPosition);
						hiddenLayerEntitiesMap.put(layerEntity.id, layerEntity);
					}
				}else{
					// The listener keeps copies of the lists taken at placement time, so a later
					// clear in parseHotspots does not change what it sees.
					final ArrayList<HotSpot> instanceHotSpotList = new ArrayList<HotSpot>(hotSpotList);
					final ArrayList<VideoHotSpot> instanceVideoHotSpotList = new ArrayList<VideoHotSpot>(videoHotSpotList);
					final ArrayList<HyperLinks> instanceHyperLinksList = new ArrayList<HyperLinks>(hyperLinksList);
					layerImage.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if(instanceHotSpotList.size()>0){
							}else if(instanceVideoHotSpotList.size()>0){
							}else if(instanceHyperLinksList.size()>0){
							}
						}
					});
				}
				parentLayout.addView(layerImage, lp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v(TAG, "addLayersImages() hiddenLayersMap "+hiddenLayersMap);
	}

	//Add functionality to Add the layers(Videos)
	private void addLayersVideos(File videoFile, Layers layerEntity,final RelativeLayout parentLayout,int layerPosition) {
		try {
			if(layersList.size()>0){
				int[] adjustedDimesnions = new int[2];
				int[] adjustedPositions = new int[2];
				getAdjustedSize(layerEntity.width, layerEntity.height, adjustedDimesnions,resizedWidth, resizedHeight);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(adjustedDimesnions[0], adjustedDimesnions[1]);
				getAdjustedPositions(layerEntity.top, layerEntity.left,adjustedPositions, resizedWidth, resizedHeight);
				final MediaController mc = new MediaController(getActivity());
				final CustomVideoView videoLayerView = new CustomVideoView(getActivity());
				videoLayerView.setMediaController(mc);
				Uri uri = Uri.parse(videoFile.getAbsolutePath());
				videoLayerView.setVideoURI(uri);
				videoLayerView.requestFocus();
				// The page starts with no video counted as playing, whatever the flag held before.
				GlobalState.isVideoPlaying = false;
				videoLayerView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						if (!mc.isShown()) {
	                        mc.show();
	                    }
	                    return true;
					}
				});
				
				videoLayerView.setOnCompletionListener(new OnCompletionListener(){
					@Override
					public void onCompletion(MediaPlayer vmp) {
						GlobalState.isVideoPlaying = false;
						parentLayout.removeView(videoLayerView);
					}
				});
				
				videoLayerView.setPlayPauseListener(new PlayPauseListener() {
	                @Override
	                public void onPlay() {
	                	GlobalState.isVideoPlaying = true;
	                }

	                @Override
	                public void onPause() {
	                	GlobalState.isVideoPlaying = false;
	                }
	            });
				// Fixed pixel offsets are applied to video positions only, after the normal
				// scaling.
				adjustVideoMargin(adjustedPositions);
				lp.leftMargin = adjustedPositions[0];
				lp.topMargin = adjustedPositions[1];
				if(layerEntity.hidden!=null&&layerEntity!=null){
					if(layerEntity.hidden.equals("true")){
						videoLayerView.setVisibility(View.GONE);
						hiddenLayersMap.put(layerEntity.id, HIDDEN_LAYERS_BASE_ID + layerPosition);
						hiddenLayerEntitiesMap.put(layerEntity.id, layerEntity);
					}
				}else{
					final ArrayList<HotSpot> instanceHotSpotList = new ArrayList<HotSpot>(hotSpotList);
					final ArrayList<VideoHotSpot> instanceVideoHotSpotList = new ArrayList<VideoHotSpot>(videoHotSpotList);
					final ArrayList<HyperLinks> instanceHyperLinksList = new ArrayList<HyperLinks>(hyperLinksList);
					videoLayerView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Toast.makeText(getActivity(), "Video Clicked", Toast.LENGTH_SHORT).show();
							if(instanceHotSpotList.size()>0){
							}else if(instanceVideoHotSpotList.size()>0){
							}else if(instanceHyperLinksList.size()>0){
							}
						}
					});
				}
				parentLayout.addView(videoLayerView, lp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v(TAG, "addLayersImages() hiddenLayersMap "+hiddenLayersMap);
	}

	/**
	 * Shifts a video's left and top margins by fixed pixel amounts chosen by dpiVal, screen size
	 * and orientation. For example, dpiVal 3.0 in landscape turns (100, 200) into (90, 182). A
	 * dpiVal of exactly 2.3, or a size of exactly 8.5, misses the earlier tests and falls into the
	 * last branch.
	 */
	private void adjustVideoMargin(int[] adjMargin) {
		int left,top = 0;
		if(dpiVal > 2.3){
			Log.i("GALDEBEX", "Galaxy S4 margins");
			if(Utills.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT){
				left = adjMargin[0] + 2;
				top = adjMargin[1] - 4;
			}else{
				left = adjMargin[0] - 10;
				top = adjMargin[1] -18;
			}
		}else{
			if(dpiVal < 2.3 && Utills.getScreenSize(getActivity())> 8.5){
				Log.i("GALDEBEX", "10inch dpiVal < 2.3 && Utills.getScreenSize(getActivity()) > 8.5");
				if(Utills.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT){
					left = adjMargin[0] - 17;
					top = adjMargin[1] - 54;
				}else{
					left = adjMargin[0] - 17;
					top = adjMargin[1] - 53;
				}
			}else if(Utills.getScreenSize(getActivity())>=6.5 && Utills.getScreenSize(getActivity()) < 8.5 && dpiVal < 2.2){
				if(Utills.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT){
					left = adjMargin[0];
					top = adjMargin[1];
				}else{
					left = adjMargin[0] + 4;
					top = adjMargin[1] + 8;
				}
			}else{
				Log.i("GALDEBEX", "Rest of the devices");
				if(Utills.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT){
					left = adjMargin[0];
					top = adjMargin[1];
				}else{
					left = adjMargin[0] + 7;
					top = adjMargin[1] + 45;
				}
			}
		}
		adjMargin[0] = left;
		adjMargin[1] = top;
	}

	/**
	 * Called from addHotSpot: it builds a new visible image from a hidden layer's file, sized and
	 * placed like other layers. Tapping it removes the hotspot overlay from its parent, hides this
	 * button and sets GlobalState.isCloseButtonClicked. The hidden layer's own view from
	 * placeLayers stays GONE.
	 */
	private void addCloseLayers(Layers layerEntity, final RelativeLayout parentLayout,final View hotSpotView) {
		try {
			if(layersList.size()>0){
				String imagePath = Utills.createMagazineContentPath(magazineEntity.id, getActivity());
				imagePath = imagePath+layerEntity.content;
				if(imagePath!=null){
					File imageFile = new File(imagePath);
					//Check whether the file exists or not
					if(imageFile.exists()){
						int[] adjustedDimesnions = new int[2];
						int[] adjustedPositions = new int[2];
						getAdjustedSize(layerEntity.width, layerEntity.height, adjustedDimesnions,
								resizedWidth, resizedHeight);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(adjustedDimesnions[0], adjustedDimesnions[1]);
						getAdjustedPositions(layerEntity.top, layerEntity.left,adjustedPositions, resizedWidth, resizedHeight);
						final ImageView layerImage = new ImageView(getActivity());
						Bitmap layerBitmap = BitmapResizer.decodeFile(imageFile, adjustedDimesnions[0]);
						layerImage.setImageBitmap(layerBitmap);
						lp.leftMargin = adjustedPositions[0];
						lp.topMargin = adjustedPositions[1];
						if(layerEntity.hidden!=null&&layerEntity!=null){
							if(layerEntity.hidden.equals("true")){
								
							}
						}
						layerImage.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The overlay's parent is the layout that addHotSpot added it to.
								RelativeLayout videoParent = (RelativeLayout)hotSpotView.getParent();
								videoParent.removeView(hotSpotView);
								layerImage.setVisibility(View.GONE);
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
		
		Log.v(TAG, "addLayersImages() hiddenLayersMap "+hiddenLayersMap);
	}



	//Functionality for HyperLinks
	private void processHyperLinks(RelativeLayout parentLayout) {
		for(final HyperLinks hyperLinkEntity:hyperLinksList){
			try {
				Log.v(TAG, "hyperlinks processing");
				int[] adjustedDimesnions = new int[2];
				int[] adjustedPositions = new int[2];
				getAdjustedSize(hyperLinkEntity.triggerWidth, hyperLinkEntity.triggerHeight, adjustedDimesnions,
						resizedWidth, resizedHeight);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(adjustedDimesnions[0], adjustedDimesnions[1]);
				getAdjustedPositions(hyperLinkEntity.triggerTop, hyperLinkEntity.triggerLeft,adjustedPositions, resizedWidth, resizedHeight);
				Button triggerButton = new Button(getActivity());
				lp.leftMargin = adjustedPositions[0];
				lp.topMargin = adjustedPositions[1];
				triggerButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.v(TAG, "line 370 page "+hyperLinkEntity.page);
						// A JSON null read with getString comes back as the text "null", so that
						// text is treated the same as no page.
						if(hyperLinkEntity.page !=null && !hyperLinkEntity.page.equals("null")){ 
							MagazineDetailLandActivity magazineActivityObject=(MagazineDetailLandActivity)getActivity();
							int page = Integer.parseInt(hyperLinkEntity.page);
							magazineActivityObject.pager.setCurrentItem(page);
							Log.e("TAP_HYPER",""+page);
						}else{
							Intent i = new Intent();								
							String url = hyperLinkEntity.url;
							Log.v("HYPERLINK", "HYPERLINK CLICKED:"+url);
							if(url.contains("@")){
								i.setAction(Intent.ACTION_SEND);
								String email = url.substring(url.indexOf(":")+1, url.length());
								i.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
								String mMagazineName = Utills.retreiveMagazineName(getActivity());
								i.putExtra(android.content.Intent.EXTRA_SUBJECT, mMagazineName);
								i.putExtra(android.content.Intent.EXTRA_TEXT, "");
								i.setType("message/rfc822");	
								// Marks that an email was started and saves the current pager page
								// in GlobalState.pageNo.
								GlobalState.isEmailClicked = true;
								MagazineDetailLandActivity magazineActivityObject=(MagazineDetailLandActivity)getActivity();
								GlobalState.pageNo = magazineActivityObject.pager.getCurrentItem();
								startActivity(Intent.createChooser(i, "Choose an email provider :"));
							}else{
								i.setClass(getActivity(), WebViewActivity.class);
								MagazineDetailLandActivity magazineActivityObject=(MagazineDetailLandActivity)getActivity();
								int pageNo = magazineActivityObject.pager.getCurrentItem();
								// The current page goes to WebViewActivity as "pageNo1".
								i.putExtra("pageNo1", pageNo);
								i.putExtra("url",url);
								startActivity(i);
							}
						}
					}
					
				});
				triggerButton.setBackgroundColor(Color.TRANSPARENT);
				triggerButton.setVisibility(View.VISIBLE);
				parentLayout.addView(triggerButton, lp);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}


	//Functionality for Hot Spots
	private void addHotSpot(RelativeLayout parentLayout,HotSpot hotSpotEntity,int resizedWidth, int resizedHeight) {
		int[] adjustedDimesnions = new int[2];
		int[] adjustedPositions = new int[2];
		getAdjustedSize(hotSpotEntity.overlayWidth, hotSpotEntity.overlayHeight, adjustedDimesnions,
				resizedWidth, resizedHeight);
		Log.v(TAG, "actual width "+ hotSpotEntity.overlayWidth+ " actual height "+hotSpotEntity.overlayHeight+"adjusted width "+ adjustedDimesnions[0]+ " adjusted height "+adjustedDimesnions[1]);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(adjustedDimesnions[0], adjustedDimesnions[1]);
		getAdjustedPositions(hotSpotEntity.overlayTop, hotSpotEntity.overlayLeft,adjustedPositions, resizedWidth, resizedHeight);
		Log.v(TAG, "actual top "+hotSpotEntity.overlayTop +" actual left "+ hotSpotEntity.overlayLeft+"adjusted left "+adjustedPositions[0]+ " adjusted top "+adjustedPositions[1]);
		ImageView layerImage = new ImageView(getActivity());
		layerImage.setAdjustViewBounds(true);
		String imagePath = Utills.createMagazineContentPath(magazineEntity.id, getActivity());
		imagePath = imagePath+hotSpotEntity.overlayHref;
		File imageFile = new File(imagePath);
		if(imageFile.exists()){
			Bitmap layerBitmap = null;
			if(Utills.getScreenOrientation(getActivity())==Configuration.ORIENTATION_LANDSCAPE){
				layerBitmap = BitmapResizer.decodeFile(imageFile, adjustedDimesnions[1]);	
			}else{
				layerBitmap = BitmapResizer.decodeFile(imageFile, adjustedDimesnions[0]);	
			}
			layerImage.setImageBitmap(layerBitmap);
			lp.leftMargin = adjustedPositions[0];
			lp.topMargin = adjustedPositions[1];
			parentLayout.addView(layerImage, lp);

			//Find whether the hotSpot has a close layer or not
			String xId = hotSpotEntity.xId;
			Log.v(TAG, "addHotSpot() hiddenLayersMap "+hiddenLayersMap+" hiddenLayersMap.containsKey(xId)"+hiddenLayersMap.containsKey(xId)+" xId "+xId);
			// When the hotspot's xId names a hidden layer, a close button built from that layer is
			// added; the looked-up view is only logged.
			if(hiddenLayersMap.containsKey(xId)){
				Layers closeLayerEntity = hiddenLayerEntitiesMap.get(xId);
				int closeviewId = hiddenLayersMap.get(xId);
				View closeView = rootView.findViewById(closeviewId);
				Log.v(TAG, "closeView "+closeView);
				addCloseLayers(closeLayerEntity,parentLayout,layerImage);
			}
		}
	}

	//Functionality for Video Hot Spots
	private void processVideoHotSpot(final RelativeLayout parentLayout) {
		for(final VideoHotSpot videoHSpotEntity:videoHotSpotList){
			try {
				Log.v(TAG, "hyperlinks processing");
				int[] adjustedDimesnions = new int[2];
				int[] adjustedPositions = new int[2];
				getAdjustedSize(videoHSpotEntity.triggerWidth, videoHSpotEntity.triggerHeight, adjustedDimesnions,
						resizedWidth, resizedHeight);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(adjustedDimesnions[0], adjustedDimesnions[1]);
				getAdjustedPositions(videoHSpotEntity.triggerTop, videoHSpotEntity.triggerLeft,adjustedPositions, resizedWidth, resizedHeight);
				Button triggerButton = new Button(getActivity());
				lp.leftMargin = adjustedPositions[0];
				lp.topMargin = adjustedPositions[1];
				triggerButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(!GlobalState.isVideoPlaying){
							GlobalState.isPlayButtonClicked = true;
							// resizedWidth and resizedHeight are read from the fields when the tap
							// happens, not when the button is made.
							addVideoHotSpot(parentLayout,videoHSpotEntity,resizedWidth,resizedHeight);	
						}
					}
				});
				triggerButton.setBackgroundColor(Color.TRANSPARENT);
				triggerButton.setVisibility(View.VISIBLE);
				parentLayout.addView(triggerButton, lp);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	

	/**
	 * Adds one transparent button over each image hotspot's trigger area; every tap sets
	 * GlobalState.isImageHotSpotClicked and calls addHotSpot, which adds the overlay image.
	 */
	private void processHotSpot(final RelativeLayout parentLayout) {
		//Processing for HotSpots
		for (final HotSpot hotSpotEntity:hotSpotList) {
			try {
				Log.v(TAG, "hyperlinks processing");
				int[] adjustedDimesnions = new int[2];
				int[] adjustedPositions = new int[2];
				getAdjustedSize(hotSpotEntity.triggerWidth, hotSpotEntity.triggerHeight, adjustedDimesnions,
						resizedWidth, resizedHeight);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(adjustedDimesnions[0], adjustedDimesnions[1]);
				getAdjustedPositions(hotSpotEntity.triggerTop, hotSpotEntity.triggerLeft,adjustedPositions, resizedWidth, resizedHeight);
				Button triggerButton = new Button(getActivity());
				lp.leftMargin = adjustedPositions[0];
				lp.topMargin = adjustedPositions[1];
				triggerButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						GlobalState.isImageHotSpotClicked = true;
						addHotSpot(parentLayout,hotSpotEntity,resizedWidth,resizedHeight);	
					}
				});
				triggerButton.setBackgroundColor(Color.TRANSPARENT);
				triggerButton.setVisibility(View.VISIBLE);
				parentLayout.addView(triggerButton, lp);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}		
	}

	
	/**
	 * When Utills.RetriveInlineFull gives "true", the video plays inside the page at the overlay
	 * rectangle. Otherwise MediaPlayerActivity plays it, given the path and the current page,
	 * which is also saved in MagazineDetailLandActivity.pageNumber. In both modes nothing plays if
	 * the file is missing.
	 */
	private void addVideoHotSpot(final RelativeLayout parentLayout,VideoHotSpot hotSpotEntity,int resizedWidth,int resizedHeight) {
		
		if(Utills.RetriveInlineFull(getActivity()).equals("true")){
			// the one an earlier tap started (and paused) stops and leaves its page
			if (videoHotSpotView != null && videoHotSpotView.getParent() != null) {
				videoHotSpotView.stopPlayback();
				((ViewGroup) videoHotSpotView.getParent()).removeView(videoHotSpotView);
			}
			// The field is replaced even when the file turns out to be missing, so later stop
			// calls then act on this unattached view.
			videoHotSpotView = new CustomVideoView(getActivity());
			String videoPath = Utills.createMagazineContentPath(magazineEntity.id, getActivity());
			videoPath = videoPath+hotSpotEntity.overlayHref;
			File videoFile = new File(videoPath);
			int[] adjusteddimentions = new int[2];
			int[] adjustedPositions = new int[2];
			getAdjustedSize(hotSpotEntity.overlayWidth, hotSpotEntity.overlayHeight, adjusteddimentions,
					resizedWidth, resizedHeight);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(adjusteddimentions[0], adjusteddimentions[1]);
			getAdjustedPositions(hotSpotEntity.overlayTop, hotSpotEntity.overlayLeft,adjustedPositions, resizedWidth, resizedHeight);
			lp.leftMargin = adjustedPositions[0];
			lp.topMargin = adjustedPositions[1];
			if(videoFile.exists()){
				final MediaController mc1 = new MediaController(getActivity());
				videoHotSpotView.setMediaController(mc1);
				Uri uri = Uri.parse(videoPath);
				videoHotSpotView.setVideoURI(uri);
				videoHotSpotView.requestFocus();
				videoHotSpotView.start();
				// The flag is set at once, so every video trigger ignores taps until completion or
				// a pause clears it.
				GlobalState.isVideoPlaying = true;
				videoHotSpotView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						if (!mc1.isShown()) {
							mc1.show();
						}
						return true;
					}
				});
				videoHotSpotView.setOnCompletionListener(new OnCompletionListener(){
					@Override
					public void onCompletion(MediaPlayer vmp) {
						// Clears the flag and removes the finished view, so the next tap on a
						// trigger can start a new video.
						GlobalState.isVideoPlaying = false;
						parentLayout.removeView(videoHotSpotView);
					}
				});
				videoHotSpotView.setPlayPauseListener(new PlayPauseListener() {
					@Override
					public void onPlay() {
						GlobalState.isVideoPlaying = true;
					}

					@Override
					public void onPause() {
						GlobalState.isVideoPlaying = false;
					}
				});
				parentLayout.addView(videoHotSpotView,lp);		
			}
		}else{
			String videoPath = Utills.createMagazineContentPath(magazineEntity.id, getActivity());
			videoPath = videoPath+hotSpotEntity.overlayHref;
			File videoFile = new File(videoPath);
			if(videoFile.exists()){
				Intent videoIntent = new Intent(getActivity(),MediaPlayerActivity.class);
				MagazineDetailLandActivity magazineActivityObject=(MagazineDetailLandActivity)getActivity();
				int pageNo = magazineActivityObject.pager.getCurrentItem();
				MagazineDetailLandActivity.pageNumber = pageNo;
				videoIntent.putExtra("videoPath", videoPath);
				videoIntent.putExtra("pageNo", pageNo);
				startActivity(videoIntent);
			}
		}
		
	}
	
	/**
	 * The pager calls this when the page's visibility changes. isVisible() is true only while the
	 * view is shown, so rootView exists when the page is leaving the screen. The inline view is
	 * removed either way, but it is stopped only when the shared flag says a video is playing.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);              
	    Log.i("GALDEBEX", "FRAGMENT VISIBILITY HINT");
	    if (isVisible() && !isVisibleToUser)
	    {
	    	Log.i("GALDEBEX", "FRAGMENT VISIBILITY FALSE");
		    if (GlobalState.isVideoPlaying && videoHotSpotView != null){
				videoHotSpotView.stopPlayback();
				RelativeLayout parentLayout = (RelativeLayout)rootView.findViewById(R.id.magazine_parent);
				parentLayout.removeView(videoHotSpotView);
		    	GlobalState.isVideoPlaying = false;
		    }else{
				RelativeLayout parentLayout = (RelativeLayout)rootView.findViewById(R.id.magazine_parent);
				parentLayout.removeView(videoHotSpotView);
	    	}
	    }
	}
	
	
	
	/**
	 * Pairs a layer position with hyperlink index layerPosition minus 1, so layer 1 matches
	 * hyperlink 0; positions outside the list are ignored.
	 */
	private void addUrlLinks(RelativeLayout parentLayout,final int layerPosition,final ArrayList<HyperLinks> hyperLinksList ) {
		int hotSpotPosition = layerPosition-1;
		if(hotSpotPosition>=0 && hotSpotPosition <hyperLinksList.size()){
			HyperLinks hyperLinksEntity = hyperLinksList.get(hotSpotPosition);
			final String url = hyperLinksEntity.url;
		}
	}

	//Function to get the adjusted size of layers so that it look similar in all kind of devices
	private int getAdjustedSize(int entityWidth, int entityHeight,
			int[] adjustedSize, int resizedWidth,int resizedHeight) {
		int size = 0;
		adjustedSize[0] = entityWidth;
		adjustedSize[1] = entityHeight;
		
		if(layersList.size()>0){
			Layers baseLayerEntity = layersList.get(0);
			int originalWidth = baseLayerEntity.width;
			int originalHeight = baseLayerEntity.height;
			float adjustedWidth = (((float)resizedWidth/originalWidth)*entityWidth);
			float adjustedHeight = (((float)resizedHeight/originalHeight)*entityHeight);
			adjustedSize[0] = (int)adjustedWidth;
			adjustedSize[1] = (int)adjustedHeight;
			// For dpiVal above 2.3 in landscape, 14 and 9 are subtracted before scaling: a width
			// of 200 becomes 186*1.25 = 232.5, stored as 232.
			if(dpiVal > 2.3){
				if(Utills.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT){
					adjustedWidth = (((float)resizedWidth/originalWidth)*entityWidth);
					adjustedHeight = (((float)resizedHeight/originalHeight)*entityHeight);
				}else{
					adjustedWidth = (((float)resizedWidth/originalWidth)*(entityWidth-14));
					adjustedHeight = (((float)resizedHeight/originalHeight)*(entityHeight-9));
				}
				adjustedSize[0] = (int)adjustedWidth;
				adjustedSize[1] = (int)adjustedHeight;
			}

		}
		return size;
	}

	
	//Function to get the adjusted position of layers so that it look similar in all kind of devices
	private int getAdjustedPositions(float entityTopPosition,
			float entityLeftPosition, int[] adjustedPositions, int resizedWidth,int resizedHeight) {
		int size = 0;
		// With no layers the array is left untouched, and callers then see the zeros of their new
		// arrays.
		if(layersList.size()>0){
			Layers baseLayerEntity = layersList.get(0);
			int originalWidth = baseLayerEntity.width;
			int originalHeight = baseLayerEntity.height;
			float adjustedLeftPosition,adjustedTopPosition;

			if(dpiVal > 2.3){
				if(Utills.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT){
					adjustedLeftPosition = (((float)resizedWidth/originalWidth)*(entityLeftPosition));
					adjustedTopPosition = (((float)resizedHeight/originalHeight)*(entityTopPosition+5));
				}else{
					adjustedLeftPosition = (((float)resizedWidth/originalWidth)*(entityLeftPosition));
					adjustedTopPosition = (((float)resizedHeight/originalHeight)*(entityTopPosition+13));
				}
			}else{
				if(dpiVal < 2.3 && Utills.getScreenSize(getActivity())> 7.5){
					if(Utills.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT){
						adjustedLeftPosition = (((float)resizedWidth/originalWidth)*(entityLeftPosition));
						adjustedTopPosition = (((float)resizedHeight/originalHeight)*(entityTopPosition));
					}else{
						adjustedLeftPosition = (((float)resizedWidth/originalWidth)*(entityLeftPosition));
						adjustedTopPosition = (((float)resizedHeight/originalHeight)*(entityTopPosition+5));
					}
				}else{
					adjustedLeftPosition = (((float)resizedWidth/originalWidth)*(entityLeftPosition));
					adjustedTopPosition = (((float)resizedHeight/originalHeight)*(entityTopPosition));
				}
			}
			adjustedPositions[0] = (int)adjustedLeftPosition;
			adjustedPositions[1] = (int)adjustedTopPosition;

			Log.d(TAG, "/******getAdjustedPositions()********/");
			Log.d(TAG, "resizedWidth: " + resizedWidth);
			Log.d(TAG, "resizedHeight: " + resizedHeight);
			Log.d(TAG, "originalWidth-(baseLayer[Magazine-page's actual]): " + originalWidth);
			Log.d(TAG, "originalHeight-(baseLayer[Magazine-page's actual]): " + originalHeight);
			Log.d(TAG, "entityLeftPosition: " + entityLeftPosition);
			Log.d(TAG, "entityTopPosition: " + entityTopPosition);
			Log.d(TAG, "adjustedLeftPosition: " + adjustedPositions[0]);
			Log.d(TAG, "adjustedTopPosition: " + adjustedPositions[1]);
			Log.d(TAG, "/*************************/");
		}
		return size;
	}

	/**
	 * The structure is read first so layer 0 is known before any scaling. The page image is
	 * decoded to fit the display, and layers are placed even when decoding fails.
	 */
	private void populatePortraitView(){
		readPageStructure(currentPosition);
		//Set the view for the particular Page
		RelativeLayout parentLayout = (RelativeLayout)rootView.findViewById(R.id.magazine_parent);
		MagazinePage magazinePageEntity = magazinePagesList.get(currentPosition);
		String magImage = magazinePageEntity.magImage;
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		try {
			//Set the image to the parent layout
			ImageView pageImageView = (ImageView) rootView.findViewById(R.id.magazine_image);
			File pageImageFile = new File(magImage);
			if(pageImageFile.exists()){
				Bitmap pageImageBitmap = BitmapResizer.decodeSampledBitmapFromResourceLandscape(magImage,metrics.widthPixels,metrics.heightPixels);
				pageImageView.setImageBitmap(pageImageBitmap);
				// The decoded page bitmap is also shared through GlobalState.
				GlobalState.pageImageBitmap = pageImageBitmap;
				resizedWidth = pageImageBitmap.getWidth();
				resizedHeight = pageImageBitmap.getHeight();
				// The bitmap's own size is overwritten here, so the GlobalState page size is the
				// one used for all scaling.
				resizedWidth = GlobalState.resizedPageWidth;
				resizedHeight = GlobalState.resizedPageHeight;
			}
		} catch (Exception e) {
			Log.v(TAG, "e "+e);
		}	

		//Place the layers on the page
		placeLayers(parentLayout);
	}
	
	/**
	 * Landscape uses the same building path as portrait.
	 */
	private void populateLandscapeView(){
		populatePortraitView();
	}
	
	/**
	 * Reads the full display size through the application context's WindowManager into screenWidth
	 * and screenHeight.
	 */
	public void getScreenResolution() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		android.view.WindowManager wm = (android.view.WindowManager) getActivity().getApplicationContext()
		        .getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
	}
	
	/**
	 * Returning true from onDown lets a GestureDetector keep receiving the rest of the gesture, so
	 * double taps can be recognised; a double tap only logs where it happened.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
 
            Log.d("Double Tap", "Tapped at: (" + x + "," + y + ")");
 
            return true;
        }
    }
	

}
