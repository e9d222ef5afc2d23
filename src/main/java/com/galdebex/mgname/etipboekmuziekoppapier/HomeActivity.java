/*
 * Shows the stored magazine issues as a cover carousel, with the selected issue's title, subtitle,
 * price and an action button, and runs every action that button leads to: open, update, unpack an
 * archived copy, download or buy. The issue list lives in GlobalState.listofmagazine.
 * HandleBgTasks refreshes it from the store server into the local database and then recreates the
 * activity, so onCreate rebuilds the screen from the new list. Purchases go through IabHelper on
 * most devices and through the Amazon PurchasingService when isKindleFire is true. Both paths
 * record success as an int flag keyed "<product id>_isPurchased" and restart this activity on the
 * selected position, while subscription state is cached in static fields that loadData refreshes
 * from preferences.
 */
package com.galdebex.mgname.etipboekmuziekoppapier;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.android.trivialdrivesample.util.IabHelper;
import com.android.trivialdrivesample.util.IabResult;
import com.android.trivialdrivesample.util.Inventory;
import com.android.trivialdrivesample.util.Purchase;
import com.carouseldemo.controls.CoverAdapterView;
import com.carouseldemo.controls.CoverFlow;
import com.galdebex.mgname.dbhelper.ItemsData;
import com.galdebex.mgname.entity.Magazine;
import com.galdebex.mgname.utills.AppConstants;
import com.galdebex.mgname.utills.UnZipper;
import com.galdebex.mgname.utills.Utills;
import com.galdebex.mgname.utills.Zipper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class HomeActivity extends Activity {
	/**
	 * Request code passed to launchPurchaseFlow; IabHelper.handleActivityResult in
	 * onActivityResult uses it to pick out the billing result.
	 */
	static final int RC_REQUEST = 10001;
	static final String SKU_GAS = "gas";
	static final String SKU_INFINITE_GAS = "infinite_gas";
	static final String SKU_PREMIUM = "premium";
	/**
	 * Upper bound for mTank; mConsumeFinishedListener never raises the tank past it.
	 */
	static final int TANK_MAX = 4;
	Bitmap theImage;
	/**
	 * Static, so shared by every instance. loadData overwrites both from the preference file on
	 * each start, resume, pause and restart, and checkValidIssue reads subscriptionDate.
	 */
	public static boolean isSubscribed = false;
	public static String subscriptionDate = "";
	CoverFlow coverFlow;
	List<Magazine> list = new ArrayList<Magazine>();
	private static MessageDigest md;
	boolean keepdialogAlive = true;
	LinearLayout background, bg;
	String keyPasswordEnable = "passwordEnable";
	ImageView bannerImage;
	ImageView zip;
	boolean showOverlay = false;
	IabHelper mHelper;
	int mTank;
	boolean mIsPremium = false;
	boolean mSubscribedToInfiniteGas = false;
	int h;
	int w;

	/**
	 * Archives the selected issue only when it is already downloaded; a tap on an issue that is
	 * not stored does nothing.
	 */
	View.OnClickListener zipListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Magazine mag = GlobalState.listofmagazine.get(currentSelectedMagazinePosition);
			if (Utills.isMagazineDownloaded(mag.id, act)) {
				showAlertDialog();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message received adds 5 to both the label and the bar, so twenty messages take
			// total from 0 to 100; total is not reset anywhere in this class.
			total += 5;
			progressTextView.setText(total + "%");
			progressBar.incrementProgressBy(5);
		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Releases IabHelper's async lock before anything else, so the consumeAsync call
			// further down can start.
			mHelper.flagEndAsync();
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			GlobalState.billingFlowEvent = true;
			// response code 7: the item is already owned
			if (result.toString().contains("7")) {
				// The test is a substring match on the whole result text and runs before the
				// failure check, so any result whose text contains a 7 stores the flag, whatever
				// the outcome.
				SavePreferences(GlobalState.productID1 + "_isPurchased", 1);
				Log.d(TAG, "preference value : " + RetreivePreferences());
			}
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
			} else if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
			} else {
				Log.d(TAG, "Purchase successful.");
				Log.d(TAG, "purchase.getSku() : " + purchase.getSku());
				SavePreferences(GlobalState.productID1 + "_isPurchased", 1);
				Log.d(TAG, "preference value : " + RetreivePreferences());
				// Finishing and starting a fresh HomeActivity rebuilds the carousel and the button
				// with the new flag, and resume_page makes onResume reselect the issue just
				// bought; the SKU checks below still run on this finishing instance.
				finish();
				GlobalState.resume_page = currentSelectedMagazinePosition;
				Intent i = new Intent(context, HomeActivity.class);
				startActivity(i);
				// Only the three fixed SKU constants are matched here; a magazine product id
				// matches none of them and gets only the stored flag above.
				if (purchase.getSku().equals(SKU_GAS)) {
					Log.d(TAG, "Purchase is gas. Starting gas consumption.");
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} else if (purchase.getSku().equals(SKU_PREMIUM)) {
					Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
					alert("Thank you for upgrading to premium!");
					mIsPremium = true;
				} else if (purchase.getSku().equals(SKU_INFINITE_GAS)) {
					Log.d(TAG, "Infinite gas subscription purchased.");
					alert("Thank you for subscribing!");
					mSubscribedToInfiniteGas = true;
					mTank = TANK_MAX;
				}
			}
		}
	};

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// Runs after a successful startSetup and brings local state in line with the store:
			// the current product's flag, the premium flag, the subscription date and the
			// subscribed flag that downloadMagazine reads through loadData.
			mHelper.flagEndAsync();
			Log.d(TAG, "Query inventory finished.");
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
			} else {
				Log.d(TAG, "Query inventory was successful.");
				Log.d(TAG, "inventory.getAllOwnedSkus() : " + inventory.getAllOwnedSkus());
				Log.d(TAG, "inventory.hasPurchase(sku) : " + inventory.hasPurchase(GlobalState.productID1));
				if (inventory.getAllOwnedSkus().contains(GlobalState.productID1)) {
					Log.d("!!!!", "id exists");
				} else {
					// Only the product in GlobalState.productID1 is reset to 0, so flags for other
					// issues keep their stored values.
					SavePreferences(GlobalState.productID1 + "_isPurchased", 0);
				}

				Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
				mIsPremium = premiumPurchase != null && verifyDeveloperPayload(premiumPurchase);
				Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

				// The subscription is looked up by this fixed SKU, not by SKU_INFINITE_GAS.
				Purchase infiniteGasPurchase = inventory.getPurchase("uk.co.galdebex.vegan.subs.yearly");
				mSubscribedToInfiniteGas = infiniteGasPurchase != null
						&& verifyDeveloperPayload(infiniteGasPurchase);
				Log.d(TAG, "User " + (mSubscribedToInfiniteGas ? "HAS" : "DOES NOT HAVE")
						+ " magazine subscription.");
				// checkValidIssue later uses the stored date to find the oldest issue month a
				// subscriber may download; without a subscription the text for time 0 from
				// Utills.getDate is stored instead.
				if (mSubscribedToInfiniteGas) {
					Long purchaseMilli = infiniteGasPurchase.getPurchaseTime();
					if (purchaseMilli != null) {
						savePurchaseDate(purchaseMilli);
					}
				} else {
					savePurchaseDate(0L);
				}
				saveData(mSubscribedToInfiniteGas);

				// A gas purchase still in the inventory is consumed so it can be bought again; the
				// outcome arrives in mConsumeFinishedListener.
				Purchase gasPurchase = inventory.getPurchase(SKU_GAS);
				if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
					Log.d(TAG, "We have gas. Consuming it.");
					mHelper.consumeAsync(inventory.getPurchase(SKU_GAS), mConsumeFinishedListener);
				} else {
					Log.d(TAG, "Initial inventory query finished; enabling main UI.");
				}
			}
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			mHelper.flagEndAsync();
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");
				// Adds one quarter and caps at TANK_MAX: 2 becomes 3, 4 stays 4.
				mTank = mTank == TANK_MAX ? TANK_MAX : mTank + 1;
				alert("You filled 1/4 tank. Your tank is now " + String.valueOf(mTank) + "/4 full!");
			} else {
				complain("Error while consuming: " + result);
			}
			Log.d(TAG, "End consumption flow.");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// no issues stored: the grid shows the newsstand, as the start has it
		if (GlobalState.listofmagazine.isEmpty()) {
			// secondView finishes this activity and opens GridviewActivity; returning keeps the
			// rest of onCreate from reading list entries that do not exist.
			secondView(null);
			return;
		}

		getScreenResolution();
		dpiVal = getResources().getDisplayMetrics().density;
		
		// Picks the large-tablet layout for a wide screen of low density in either orientation;
		// for example 1600x2560 pixels at density 2.0 passes the first test and 2560x1600 the
		// second.
		if((screenWidth>1400 && screenHeight>2200) && dpiVal<2.2) {
			setContentView(R.layout.home_nexus_10);
			
		}else if((screenWidth>2200 && screenHeight>1400) && dpiVal<2.2) {
			setContentView(R.layout.home_nexus_10);
		}else {
			setContentView(R.layout.home);
		}
		// Loaded before any label or download check, so isSubscribed and subscriptionDate are
		// current.
		loadData();
		Log.i("Dpi is: ","Dpi is: "+getResources().getDisplayMetrics().density);
		// The adapter, dialogs and background task read act and context, so both must be set
		// before any of them runs.
		act = this;
		context = this;
		data = new ItemsData(context);
		common = new Utills();
		background = (LinearLayout) findViewById(R.id.bg);
		bg = (LinearLayout) findViewById(R.id.rlayout);
		bannerImage = (ImageView) findViewById(R.id.banner);
		refreshImgView = (ImageView) findViewById(R.id.refreshImgView);

		Log.i("Inside onCreate", "after bannerImage1 declared");

		titleBarTextView = (TextView) findViewById(R.id.textView1);
		
		textview = (TextView) findViewById(R.id.textView2);
		textViewSubtitle = (TextView) findViewById(R.id.textView3);
		txtVwPrice = (TextView) findViewById(R.id.txtVwPrice);

		image = (ImageView) findViewById(R.id.imageView3);
		imageOverlay = (ImageView) findViewById(R.id.imageOverlay);
		button = (Button) findViewById(R.id.button1);
		background.setBackgroundColor(Color.GRAY);

		zip = (ImageView) findViewById(R.id.zip);
		zip.setOnClickListener(zipListener);

		getScreenResolution();

		orientation = getResources().getConfiguration().orientation;
		String titleString = Utills.retreiveMagazineName(context);
		titleString = titleString.trim();
		
		// long titles are shortened on small portrait screens
		if( (orientation == Configuration.ORIENTATION_PORTRAIT) && (Utills.getScreenSize(act)<6.5 && dpiVal<2.3)){
			
			// Example: a 25-character title shows its first 18 characters plus "...". Portrait
			// screens of 6.5 inches or more with density up to 2.3 show the full title, as
			// landscape does.
			if(titleString.length()>18){
				titleBarTextView.setText(titleString.substring(0, 18)+"...");
			}
			else{
				titleBarTextView.setText(titleString);
			}
	    }
		else if( (orientation == Configuration.ORIENTATION_PORTRAIT) && (dpiVal>2.3) ){
			
			if(titleString.length()>18){
				titleBarTextView.setText(titleString.substring(0, 18)+"...");
			}
			else{
				titleBarTextView.setText(titleString);
			}
		}
		else{
			titleBarTextView.setText(titleString);
		}
		
		downloadBtnContainer = (RelativeLayout)findViewById(R.id.downloadBtnContainer);
		
		if (Utills.getScreenSize(act) > 6.5) {			
			GlobalState.RETINA_DISPLAY = true;
			GlobalState.RETINA_DISPLAY_INT = 1;
		} else {
			GlobalState.RETINA_DISPLAY = true;
			GlobalState.RETINA_DISPLAY_INT = 1;
		}

		// Asks when a password is stored but the enabled flag is still false; a correct entry in
		// showPasswordDialog sets that flag, so later launches skip the dialog.
		if (Utills.RetreivePassword(context).length() > 0 && !Utills.RetreivePasswordEnabled(context)) {
			Log.i("Inside onCreate", "inside password check");
			showPasswordDialog(this);
		}
		Log.i("Inside onCreate", "after password check");

		try {
			// The asset name is the stored prefix plus ".png"; a missing asset throws IOException,
			// which is logged and leaves the layout background unchanged.
			if (Utills.RetreiveBgPrefix(context).length() > 0) {
				InputStream ims = this.getAssets().open(
						Utills.RetreiveBgPrefix(context) + ".png");
				d = Drawable.createFromStream(ims, null);
				ims.close();
				bg.setBackgroundDrawable(d);
			}
		} catch (IOException e) {

			e.printStackTrace();
		}
		
		// With two or more issues the second entry starts selected. The same index is used below
		// for the preview, the carousel selection, the texts and the button, so these must stay in
		// step.
		if (GlobalState.listofmagazine.size() > 1) {
			currentSelectedMagazinePosition = 1; 
		}else {
			currentSelectedMagazinePosition = 0; 
		}
		
		if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			// The stored banner text only acts as a switch; the image shown is always the fixed
			// drawable for the orientation.
			if (Utills.RetreiveBannerPortrate(context).length() > 0) {
				bannerImage.setImageResource(R.drawable.newsstand_banner);
			}
		} else if (Utills.RetreiveBannerLandscape(context).length() > 0) {
			bannerImage
					.setImageResource(R.drawable.newsstand_banner_landscape);
		}

		bannerImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

			}
		});

		for (int i = 0; i < GlobalState.listofmagazine.size(); i++) {
			Log.i(TAG, "GlobalState.listofmagazine[" + i + "]: "
					+ GlobalState.listofmagazine.get(i).name);
		}
		
		if(GlobalState.listofmagazine.size()>1){
			theImage = Utills.getBitmapfromSD(GlobalState.listofmagazine.get(1), act);
			// showOverlay is the stored update flag for that issue and decides whether
			// imageOverlay is visible.
			showOverlay = Utills.RetriveUpdateStatus(act, GlobalState.listofmagazine.get(1).id);
		}else {
			theImage = Utills.getBitmapfromSD(GlobalState.listofmagazine.get(0), act);
			showOverlay = Utills.RetriveUpdateStatus(act, GlobalState.listofmagazine.get(0).id);
		}

		coverFlow = (CoverFlow) findViewById(R.id.carousel);
		// getView returns only images built by createReflectedImages, so this first adapter shows
		// no covers; the reflected adapter set just after replaces it, and after the early return
		// the list is never empty here.
		coverFlow.setAdapter(new ImageAdapter(this, GlobalState.listofmagazine));
		ImageAdapter coverImageAdapter = new ImageAdapter(this,
				GlobalState.listofmagazine);
		if (GlobalState.listofmagazine.size() > 0) {
			coverImageAdapter.createReflectedImages();
			coverFlow.setAdapter(coverImageAdapter);
		}
		
		// Covers overlap by 2 pixels at density up to 2.2 and by 0 above it, because the spacing
		// set at the end is always -margin, which replaces the tablet spacings set just before.
		int margin = 2;
		
		if(dpiVal > 2.2) {
			margin = 0;
			coverFlow.setRotationAngle(10);
		} 
		if((screenWidth>1400 && screenHeight>2200) && dpiVal<2.2) {
			coverFlow.setRotationAngle(5);	
			coverFlow.setSpacing(5);
		}
		if((screenWidth>2200 && screenHeight>1400) && dpiVal<2.2) {
			coverFlow.setRotationAngle(5);	
			coverFlow.setSpacing(30);
		}
		if(dpiVal > 2.2) {
			coverFlow.setSpacing(-margin);
		} else{
			coverFlow.setSpacing(-margin);
		}
		

		if (GlobalState.listofmagazine.size() > 1) {
			coverFlow.setSelection(1, true);
		} else {
			coverFlow.setSelection(0, true);
		}

		Log.i(TAG, "screenWidth-Set: " + screenWidth);
		Log.i(TAG, "screenHeight-Set: " + screenHeight);

		image.setImageBitmap(theImage);
		if (showOverlay) {
			imageOverlay.setVisibility(View.VISIBLE);
		} else {
			imageOverlay.setVisibility(View.GONE);
		}

		if (GlobalState.listofmagazine.size() > 1) {
			textview.setText(GlobalState.listofmagazine.get(1).name);
			textViewSubtitle.setText(GlobalState.listofmagazine.get(1).sub_title);
			Log.i(TAG, "SUBTITLE: " + GlobalState.listofmagazine.get(1).sub_title);
			Log.i(TAG, "PRICE: " + GlobalState.listofmagazine.get(1).price);
			txtVwPrice.setText(GlobalState.listofmagazine.get(1).price);
			Magazine magEntityDefault = GlobalState.listofmagazine.get(1);
			
			setDownloadButton(magEntityDefault.id, magEntityDefault.product_id);

		} else {
			textview.setText(GlobalState.listofmagazine.get(0).name);
			textViewSubtitle.setText(GlobalState.listofmagazine.get(0).sub_title);
			Log.i(TAG, "SUBTITLE: " + GlobalState.listofmagazine.get(0).sub_title);
			Log.i(TAG, "PRICE: " + GlobalState.listofmagazine.get(0).price);
			txtVwPrice.setText(GlobalState.listofmagazine.get(0).price);
			Magazine magEntityDefault = GlobalState.listofmagazine.get(0);
			
			setDownloadButton(magEntityDefault.id, magEntityDefault.product_id);

		}

		coverFlow
				.setOnItemSelectedListener(new CoverAdapterView.OnItemSelectedListener() {

					public void onItemSelected(
							CoverAdapterView<?> parent, View view,
							int position, long id) {
						// Selecting a cover moves the shared position, redraws the info panel and
						// relabels the button; every later tap on the button or the zip icon acts
						// on this position.
						populateData(position);
						
						currentSelectedMagazinePosition = position;
						Magazine magazineEntity = GlobalState.listofmagazine
								.get(currentSelectedMagazinePosition);

						setDownloadButton(magazineEntity.id,magazineEntity.product_id);
					}

					public void onNothingSelected(
							CoverAdapterView<?> parent) {
					}

				});

		coverFlow
				.setOnItemClickListener(new CoverAdapterView.OnItemClickListener() {
					public void onItemClick(CoverAdapterView<?> parent,
							View view, int position, long id) {						
						// A click only refreshes the panel; currentSelectedMagazinePosition stays
						// as the selection listener left it.
						populateData(position);
					}
				});
		
		// The billing path is chosen by device maker: billingsetUP queries the inventory right
		// away, while the other path only registers its listener and requests data in onResume.
		if (!isKindleFire()) {
			billingsetUP();
		} else {
			setupIAPOnCreate();
		}
		
	}
	
	public void showAlertDialog() {

		// The OK path zips the issue's MagazineContents folder into "<id>_archive.zip" inside the
		// issue's download path; downloadMagazine later finds that archive and unpacks it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.confirmArchive));
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {						
						dialog.dismiss();

						Magazine magazineEntity = GlobalState.listofmagazine
								.get(currentSelectedMagazinePosition);

						String zipFileName = Utills.createMagazineDownloadPath(magazineEntity.id,act) +  magazineEntity.id +"_archive.zip";
						String basePath = AppConstants.FOLDER_HIDDEN_CONTENTS + Utills.RetreiveMagazineID(act)+"/"+magazineEntity.id+"/"+"MagazineContents"+"/";				
						new ZipTask().execute(basePath, zipFileName);
					}
				});

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});

		TextView title = new TextView(this);
		title.setText(R.string.app_name);
		title.setBackgroundColor(Color.DKGRAY);
		title.setPadding(10, 10, 10, 10);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.WHITE);
		title.setTextSize(22);
		builder.setCustomTitle(title);

		AlertDialog dialog = builder.show();
		// The message view exists only once builder.show() has created the dialog, so it is looked
		// up afterwards.
		TextView messageText = (TextView) dialog
				.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		dialog.show();
	}
	
	public void showUpdateAvailableDialog(final Magazine magazineEntity,final Button downloadButton) {

	
		// Offers either to replace a downloaded issue with the server's newer version or to open
		// the stored copy.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.updateAvailable));
		builder.setPositiveButton("Update Now",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						
						// Without a connection the dialog closes and nothing else happens. The old
						// contents folder is deleted before the new download starts, and the
						// update flag is cleared as soon as the download is started, not when it
						// ends.
						if (Utills.checkInternetConnection1(act)) {
							String basePath = AppConstants.FOLDER_HIDDEN_CONTENTS + Utills.RetreiveMagazineID(act)+"/"+magazineEntity.id+"/"+"MagazineContents"+"/";				
							Zipper.deleteDir(new File(basePath)	);
							
							progressBar = (ProgressBar) findViewById(R.id.progressBar1);
							progressBar.setVisibility(View.VISIBLE);
							progressBar.setMax(100);
							progressBar.setIndeterminate(false);
							progressBar.setProgress(0);
							progressTextView = (TextView) findViewById(R.id.textViewProgress);
							Log.i(TAG,"Juz b4 AsyncDownloader");
							Utills.downloadMagazineContents(act,
									magazineEntity, progressBar, progressTextView,downloadButton);
							Utills.saveUpdateStatus(act, magazineEntity.id, false);
						}

					}
				});

		builder.setNegativeButton("View Existing",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {						
						dialog.dismiss();
						
						gotoMagazineDetail();
					}
				});

		TextView title = new TextView(this);
		title.setText(R.string.app_name);
		title.setBackgroundColor(Color.DKGRAY);
		title.setPadding(10, 10, 10, 10);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.WHITE);
		title.setTextSize(22);
		builder.setCustomTitle(title);

		AlertDialog dialog = builder.show();
		TextView messageText = (TextView) dialog
				.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		dialog.show();
	}
	
	public void getServerResponse() {
		// The activity is recreated when this task ends, so the screen is rebuilt from the
		// refreshed list.
		new HandleBgTasks().execute();
	}

	ImageView image, imageOverlay;
	TextView textview;
	TextView textViewSubtitle;
	TextView txtVwPrice;
	
	List<Magazine> magazinelist = new ArrayList<Magazine>();
	Activity act;

	ItemsData data;
	int total = 0;
	File folder;
	String TAG = "HomeActivity";
	ArrayList<String> imagelist = new ArrayList<String>();
	ArrayList<Bitmap> carouselbit = new ArrayList<Bitmap>();
	boolean isRunning = false;
	Button button;
	Context context;
	Utills common;
	Drawable d,ban;
	Bitmap resizedImage;
	RelativeLayout downloadBtnContainer;
	ProgressBar progressBar;
	TextView progressTextView;
	TextView titleBarTextView;
	ImageView refreshImgView;
	
	int screenWidth, screenHeight;
	float dpiVal;
	int orientation;
	/**
	 * gets the scren resolution
	 */
	public void getScreenResolution() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// Pixel sizes of the current display, so width and height swap between portrait and
		// landscape.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
	
	/**
	 * Index into GlobalState.listofmagazine of the issue the button and zip icon act on; set in
	 * onCreate and by the carousel's selection listener.
	 */
	int currentSelectedMagazinePosition;

	@Override
	protected void onStart() {
		super.onStart();
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
		// resume_page is set before a purchase restarts this activity; any value other than -1
		// reselects that cover.
		if (GlobalState.resume_page != -1) {
			coverFlow.setSelection(GlobalState.resume_page);
		}
		if (isKindleFire()) {
			Log.d(TAG, "onResume: call getUserData");
			// Responses arrive at the listener registered in setupIAPOnCreate, which onCreate has
			// already run.
			PurchasingService.getUserData();
			Log.d(TAG, "onResume: getPurchaseUpdates");
			PurchasingService.getPurchaseUpdates(false);
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		loadData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		loadData();
	}
	
	public class HandleBgTasks extends AsyncTask<Integer, String, Void> {
		/**
		 * Blocks the screen with a dialog that cannot be cancelled while the list is refreshed off
		 * the UI thread.
		 */
		private ProgressDialog dialog;
		String type;
		boolean postStatus = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(context);
			dialog.setMessage("Loading ...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// The server is read first so readFromDB loads the rows it just stored.
			readJsonResponse();
			readFromDB();
			return null;
		}

		public void readFromDB() {
			// readFromDB also runs when readJsonResponse failed, so the previously stored list is
			// shown again.
			data.open();
			magazinelist = data.getMagazineList();
			GlobalState.listofmagazine = magazinelist;
			// magazinelist and GlobalState.listofmagazine are one list object here, so this
			// reverses both.
			Collections.reverse(GlobalState.listofmagazine);
			data.close();

			folder = new File(AppConstants.FOLDER_HIDDEN_CONTENTS
					+ Utills.RetreiveMagazineID(context) + "/");
			if (!folder.exists()) {
				// create the directory
				folder.mkdirs(); // Make sure the path directory exists.
			}

			// Both large thumbnails of each issue are fetched into the magazine's hidden folder,
			// whatever the screen size.
			for (int i = 0; i < magazinelist.size(); i++) {
				Log.d(TAG, "Magazine-Issue-Date: "
						+ magazinelist.get(i).name);

				if (Utills.getScreenSize(act) >= 7.0) {
					
					common.downloadImage(
							magazinelist.get(i).thumb_landscape_large,
							magazinelist.get(i).id, folder, act);
					common.downloadImage(magazinelist.get(i).thumb_portrait_large,
							magazinelist.get(i).id, folder, act);

				} else {
					common.downloadImage(
							magazinelist.get(i).thumb_landscape_large,
							magazinelist.get(i).id, folder, act);
					common.downloadImage(magazinelist.get(i).thumb_portrait_large,
							magazinelist.get(i).id, folder, act);
				}
			}
		}

		public void readJsonResponse() {
			try {
				// The magazine id and the device id go in as query values of the store list
				// request.
				String url = GlobalState.magazineURL + "store.php?action=list&magazine_id="
						+ Utills.RetreiveMagazineID(context) + "&device="
						+ Utills.getUniqueDeviceId(context);

				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				Log.d(TAG, "url for getting solution : " + url);

				HttpResponse response = httpclient.execute(httpGet);
				String serverResponse = EntityUtils
						.toString(response.getEntity());
				Log.d(TAG, "server response " + serverResponse);

				JSONObject json = new JSONObject(serverResponse);
				Log.d(TAG, "status : " + json.getString("status"));
				JSONArray result = json.getJSONArray("data");
				Log.d(TAG, "array length : " + result.length());

				// Any other status leaves the table untouched and shows a toast.
				if (json.getString("status").equals("success")) {
					// the stored list is replaced only once the store has sent its own
					data.open();
					// An exception after this delete, such as a missing JSON key, leaves the table
					// with only the issues inserted before it.
					data.deleteDbTable();
					data.close();
					for (int k = 0; k < result.length(); k++) {
						JSONObject magazineJson = result.getJSONObject(k);
						Magazine magazine = new Magazine();
						magazine.id = magazineJson.getString("id");
						magazine.product_id = magazineJson.getString("product_id");
						
						Log.i(TAG, "list.productId: " + magazine.product_id);

						magazine.name = magazineJson.getString("name");
						magazine.sub_title = magazineJson.getString("sub_title");
						magazine.thumb_portrait_small = magazineJson
								.getString("thumb_portrait_small");
						magazine.thumb_portrait_large = magazineJson
								.getString("thumb_portrait_large");
						magazine.thumb_landscape_small = magazineJson
								.getString("thumb_landscape_small");
						magazine.thumb_landscape_large = magazineJson
								.getString("thumb_landscape_large");
						
						magazine.price = magazineJson
								.getString("price");
						magazine.date = magazineJson
								.getString("date");
						magazine.version_date = magazineJson.getString("version_date");							
						data.open();
						// A repeated id in the response is inserted once; later copies are skipped
						// but still set the update flag below.
						if (!data.isExistID(magazine.id)) {
							data.InsertData(
									magazine.id, 
									magazine.product_id, 
									magazine.name, 
									magazine.sub_title, 
									magazine.thumb_portrait_small,
									magazine.thumb_portrait_large,
									magazine.thumb_landscape_small,
									magazine.thumb_landscape_large,
									magazine.price,
									magazine.date,
									magazine.version_date);
						}
						
						if(Utills.isMagazineDownloaded(magazine.id, act)){
							// compare the stored version with the server's version date
							
							if(Utills.getUpdateStatus(act, magazine.id, magazine.version_date)){
								// update found , save shared preference for update available
								Utills.saveUpdateStatus(act, magazine.id, true);
							}else {
								Utills.saveUpdateStatus(act, magazine.id, false);
							}
						}
						
						data.close();
					}

				} else {
					publishProgress("Invalid Magazine Id");
				}
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress("Could not load the issues");
			}

		}

		@Override
		protected void onProgressUpdate(String... message) {
			Toast.makeText(context, message[0], Toast.LENGTH_SHORT).show();
		}

		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(Void result) {
			Log.d(TAG, "Background Task Completed");
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// recreate runs onCreate again against the refreshed list; an empty list there leads
			// to the grid view.
			act.recreate();
		}
	}
	
	public void onClickSpecs(View view) {
		getScreenResolution();
		Intent intent = new Intent(HomeActivity.this, TechSpecActivity.class);
		// TechSpecActivity receives the density and the pixel size just read.
		intent.putExtra("dpiVal", dpiVal);
		intent.putExtra("screenWidth", screenWidth);
		intent.putExtra("screenHeight", screenHeight);
		startActivity(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		loadData();
	}
	
	public void onClickRefresh(View view) {
		data.open();
		// The emptiness check is only logged; the refresh starts either way.
		Log.i(TAG, "isDbEmpty: "+data.isDbEmpty());
		data.close();
		 
		getServerResponse(); 
	}

	/**
	 * saves the subscription flag in the preference file
	 */
	public void saveData(boolean sub) {
		// Same file and key that loadData reads, so the next lifecycle step picks up the new flag.
		SharedPreferences preferences = this
				.getSharedPreferences(
						"com.galdebex.mgname.activities",
						Context.MODE_PRIVATE);
		// SharedPreferences.Editor is an Interface for modifying to the
		// preference, we are instantiating it
		SharedPreferences.Editor editor = preferences
				.edit();
		editor.putBoolean("Subscribed_pref_key", sub);
		editor.commit(); // committing the editor
	}

	/**
	 * 
	 * @param val
	 *            : save the purchase date in the shared preferences
	 */
	public void savePurchaseDate(long val) {
		// Utills.getDate turns the milliseconds into text, which checkValidIssue later parses with
		// the yyyy-MM-dd pattern.
		String date = Utills.getDate(val);
		SharedPreferences preferences = this
				.getSharedPreferences(
						"com.galdebex.mgname.activities",
						Context.MODE_PRIVATE);
		// SharedPreferences.Editor is an Interface for modifying to the
		// preference, we are instantiating it
		SharedPreferences.Editor editor = preferences
				.edit();
		editor.putString("Subscribed_pref_date", date);
		editor.commit(); // committing the editor
	}

	// If the preference file has the user data , then load the same,else
	// gets the default values
	/**
	 * loads the subscription flag and date from the preference file
	 */
	public void loadData() {

		SharedPreferences preferences = this
				.getSharedPreferences(
						"com.galdebex.mgname.activities",
						Context.MODE_PRIVATE);
		// Defaults when nothing is stored: not subscribed and an empty date.
		isSubscribed = preferences.getBoolean(
				"Subscribed_pref_key", false);
		subscriptionDate = preferences.getString(
				"Subscribed_pref_date", "");
		
	}

	public void populateData(int position) {
		// Redraws only the preview, the overlay and the texts for the given index; the button
		// label is left as it is.
		theImage = Utills.getBitmapfromSD(GlobalState.listofmagazine.get(position), act);
		showOverlay = Utills.RetriveUpdateStatus(act, GlobalState.listofmagazine.get(position).id);
		image.setImageBitmap(theImage);
		if (showOverlay) {
			imageOverlay.setVisibility(View.VISIBLE);
		} else {
			imageOverlay.setVisibility(View.GONE);
		}
		textview.setText(GlobalState.listofmagazine.get(position).name);
		textViewSubtitle.setText(GlobalState.listofmagazine.get(position).sub_title);
		Log.i(TAG, "Subtitle: " + GlobalState.listofmagazine.get(position).sub_title);
		Log.i(TAG, "Price: " + GlobalState.listofmagazine.get(position).price);
		txtVwPrice.setText(GlobalState.listofmagazine.get(position).price);
	}

	private void gotoMagazineDetail() {
		
		// Opens the selected issue in the landscape or portrait reader according to the stored
		// setting, then finishes this screen.
		Magazine magazineEntity = GlobalState.listofmagazine
				.get(currentSelectedMagazinePosition);

		// The reader's page number is reset only when another issue than last time is opened; the
		// reader's static pageNumber is set to 0 either way.
		if (currentSelectedMagazinePosition != GlobalState.lastViewMagazinePos) {
			GlobalState.pageNo = 0;
			GlobalState.lastViewMagazinePos = currentSelectedMagazinePosition;
		}
		Intent magazineContentIntent;
		// Only the exact text "true" selects the landscape reader.
		if (Utills.RetriveDedicatedLandscape(act).equals("true")) {
			magazineContentIntent = new Intent(context,
					MagazineDetailLandActivity.class);
			MagazineDetailLandActivity.pageNumber = 0;
			GlobalState.isDefaultLandscape = true;

		} else {
			magazineContentIntent = new Intent(context,
					MagazineDetailActivity.class);
			MagazineDetailActivity.pageNumber = 0;
			GlobalState.isDefaultLandscape = false;
		}
		magazineContentIntent.putExtra("magazine", magazineEntity);
		startActivity(magazineContentIntent);
		finish();
		
	}

	public void secondView(View v) {
		// Has the View parameter of an onClick handler; onCreate calls it with null when there are
		// no issues.
		finish();
		Intent intent = new Intent(HomeActivity.this,
				GridviewActivity.class);
		startActivity(intent);
	}

	@SuppressLint("DefaultLocale")
	private void setDownloadButton(String magazineId, String productId) {
		
		// Label rules in order: a downloaded issue shows "Update" or "Open"; otherwise an id
		// containing ".free." or a stored purchase flag shows "Download", and anything else shows
		// "Koop", the case in which downloadMagazine starts a purchase.
		Log.i(TAG, "productId: "+productId);
		
		Button downloadButton = (Button) findViewById(R.id.button1);

		if (Utills.isMagazineDownloaded(magazineId,act)) {
			
			if(Utills.isMagazineUpdateAvailable(productId,act)){
				downloadButton.setText("Update");
			}else {
				downloadButton.setText("Open");
			}

		} else {
			if(productId.toLowerCase().contains(".free.".toLowerCase())){
				downloadButton.setText("Download");
			}else if ((RetreivePreferences( productId.toLowerCase() + "_isPurchased")) == 1) {
				downloadButton.setText("Download");
			} else {
				downloadButton.setText("Koop"); 
			}
		}
	}
	
	public void downloadMagazine(View v) {

		// Cases tried in this order: open, or offer an update for, a downloaded issue; unpack an
		// archived one; download a free one; download one the subscription covers; download a
		// bought one; otherwise start a purchase.
		final Button downloadButton = (Button) v;
		Magazine magazineEntity = GlobalState.listofmagazine
				.get(currentSelectedMagazinePosition);
		
		// cover image path of the selected issue
		String coverimageDownloadURL = GlobalState.listofmagazine.get(
				currentSelectedMagazinePosition).thumb_portrait_large;
		// The name keeps its leading slash: for ".../img/c1.jpg" it is "/c1.jpg", and the cover
		// path ends in "<id>/cover/c1.jpg". A URL without any slash makes substring throw.
		String coverFileName = coverimageDownloadURL.substring(coverimageDownloadURL.lastIndexOf("/"), coverimageDownloadURL.length());
		GlobalState.folderPathForCoverImage = AppConstants.FOLDER_HIDDEN_CONTENTS
				+ Utills.RetreiveMagazineID(act) + "/"
				+ GlobalState.listofmagazine.get(currentSelectedMagazinePosition).id
				+ "/" + "cover"+coverFileName;
		Log.i(TAG,"folderPathForCoverImage-FINALE1: "+GlobalState.folderPathForCoverImage);
		
		Log.v(TAG, "isMag downloaded: "+Utills.isMagazineDownloaded(magazineEntity.id, act));
		Log.i(TAG, "isMag magazineEntity.id: "+magazineEntity.id);
		
		if (Utills.isMagazineDownloaded(magazineEntity.id, act)) {
			
			// The stored update flag set by readJsonResponse decides between the update dialog and
			// the reader.
			if (Utills.RetriveUpdateStatus(act, magazineEntity.id)) {
				showUpdateAvailableDialog(magazineEntity,downloadButton);
			} else {
				gotoMagazineDetail();
			}

		}
		else if ((Utills.isMagazineArchived(magazineEntity.id,act))) {
					
					String baseDirPath = Utills.createUnZipPath(magazineEntity.id,act);
					
					final String id = magazineEntity.id;
					final String prod_id = magazineEntity.product_id;
					
					
					progressBar = (ProgressBar) findViewById(R.id.progressBar1);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setIndeterminate(true);
					
					// The archive named "<id>_archive" in the issue's download path is unpacked
					// into the path from createUnZipPath.
					UnZipper unZipper = new UnZipper(magazineEntity.id+"_archive", Utills.createMagazineDownloadPath(magazineEntity.id,act)+"/",baseDirPath);
					
					unZipper.addObserver(new Observer() {				
						@Override
						public void update(Observable observable, Object data) {
							Log.v(TAG, "my observer ");
							// Once the issue counts as downloaded, the archive is deleted, the bar
							// is hidden and the button relabelled.
							if(Utills.isMagazineDownloaded(id, act)){
								// the archive is unpacked, so the zip can go
								File file = new File(Utills.createMagazineDownloadPath(id,act)+ id +"_archive.zip");
								file.delete();	
								progressBar.setVisibility(View.INVISIBLE);	
								setDownloadButton(id, prod_id);
							}							
						}
					});
					unZipper.unzip();					
					
					// Cleared as soon as unzip() returns, not when the observer fires.
					GlobalState.isDownloadInProgress = false;	
					
			
		}else if(magazineEntity.product_id.toLowerCase().contains(".free.".toLowerCase())){
			Log.i(TAG,"Juz b4 progressBar visibility");
			progressBar = (ProgressBar) findViewById(R.id.progressBar1);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setMax(100);
			progressBar.setIndeterminate(false);
			progressBar.setProgress(0);
			progressTextView = (TextView) findViewById(R.id.textViewProgress);
			Log.i(TAG,"Juz b4 AsyncDownloader");
			Utills.downloadMagazineContents(act, magazineEntity, progressBar, progressTextView,downloadButton);
		}
		
		else if (isSubscribed && checkValidIssue(magazineEntity)) {
			progressBar = (ProgressBar) findViewById(R.id.progressBar1);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setMax(100);
			progressBar.setIndeterminate(false);
			progressBar.setProgress(0);
			progressTextView = (TextView) findViewById(R.id.textViewProgress);
			Log.i(TAG,"Juz b4 AsyncDownloader");
			Utills.downloadMagazineContents(act, magazineEntity, progressBar, progressTextView,downloadButton);
			

		}else if (((RetreivePreferences(magazineEntity.product_id.toLowerCase() + "_isPurchased")) == 1)){
			progressBar = (ProgressBar) findViewById(R.id.progressBar1);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setMax(100);
			progressBar.setIndeterminate(false);
			progressBar.setProgress(0);
			progressTextView = (TextView) findViewById(R.id.textViewProgress);
			Log.i(TAG,"Juz b4 AsyncDownloader");
			Utills.downloadMagazineContents(act, magazineEntity, progressBar, progressTextView,downloadButton);
			
		}else {
			if(!isKindleFire()){
				billingPurchaseFlow(downloadButton, magazineEntity.product_id.toLowerCase());
			} else {
				String productId = magazineEntity.product_id.toLowerCase();		
				// productID1 must be set before the purchase starts, because both success paths
				// store the flag under it.
				GlobalState.productID1 = productId;
				PurchasingService.purchase(productId);	
			}

		}
	}

	/**
	 * checks whether an issue is not older than the month of the subscription date
	 * @param magazine :  checks for the valid Issue Date
	 * @return boolean : if the issue date is valid or not, true :valid and false otherwise
	 */
	public boolean checkValidIssue(Magazine magazine) {
		// The issue is valid unless its date lies before the first day of the subscription month.
		// A subscription date in yyyy-MM-dd form loses its day and gets "01", so an issue from
		// earlier in that month passes and one from the month before fails. If either text fails
		// to parse, the ParseException is caught and the issue counts as valid.
		boolean isValidIssueDownload = true;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d1 = null;
		Date d2 = null;

		try {
			d1 = sdf.parse(magazine.date);
			String date = subscriptionDate;
			date = date.substring(0, date.lastIndexOf("-") + 1);
			date = date + "01";
			d2 = sdf.parse(date);

			if (d1.before(d2)) {
				isValidIssueDownload = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isValidIssueDownload;
	}

	/**
	 * 
	 * @return boolean : which tells wheather the device android device is
	 *         KIndle Fire or not
	 */
	public static boolean isKindleFire() {	
	    final String manufacturer = Build.MANUFACTURER;
	    final String model = Build.MODEL;
	    Log.i("MNUFACTURER INFO", "MANUFACTURER: "+manufacturer+" MODEL: "+model);
	    // Case-sensitive match on the maker name only; the model is logged but not checked.
	    return manufacturer.equals("Amazon");
	}

	public void showPasswordDialog(Activity activity) {
		// Password gate that cannot be cancelled by tapping outside: Cancel finishes the activity,
		// and Submit keeps the dialog open until the hash of the input equals the stored password.
		final View textEntryView = LayoutInflater.from(context).inflate(R.layout.dialogbox, null);
		final EditText input1 = (EditText) textEntryView.findViewById(R.id.password);
		final AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setCancelable(false);
		alert.setView(textEntryView)
				.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
		final AlertDialog dialog = alert.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.show();
		// own listener so that a wrong password keeps the dialog open
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String pass = input1.getText().toString();
				if (pass.length() == 0) {
					Toast.makeText(context, "Enter the password", Toast.LENGTH_SHORT).show();
					alert.setView(textEntryView);
				} else {
					// The stored password must be a digest string built the same way, since equals
					// compares the texts exactly.
					pass = cryptWithMD5(pass);
					Log.d(TAG, "Inside else");
					if (pass.equals(Utills.RetreivePassword(context))) {
						dialog.dismiss();
						Toast.makeText(context, "Password Matched !", Toast.LENGTH_SHORT).show();
						Utills.savePasswordEnabled(keyPasswordEnable, true, context);
					} else {
						Toast.makeText(context, "Password does not Matched !", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	public static String cryptWithMD5(String pass) {
		try {
			// Hex-encodes the MD5 digest of the platform-default bytes of pass.
			// Integer.toHexString drops leading zeros, so the byte 0x0a becomes "a" and the result
			// can be shorter than 32 characters. Returns null when MD5 is unavailable.
			md = MessageDigest.getInstance("MD5");
			byte[] passBytes = pass.getBytes();
			md.reset();
			byte[] digested = md.digest(passBytes);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < digested.length; i++) {
				sb.append(Integer.toHexString(digested[i] & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			System.out.print(e.getMessage());
		}
		return null;
	}

	private int RetreivePreferences(String key) {
		// Purchase flag for any key from the purchase preference file: 0 when absent, 1 after a
		// recorded purchase.
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Galdebex", Context.MODE_PRIVATE);
		int isPur = sharedPreferences.getInt(key, 0);
		return isPur;
	}

	public void billingsetUP() {
		String base64EncodedPublicKey = GlobalState.publicKey;
		// Throws at once while the key still holds the placeholder text or the package name starts
		// with com.example.
		if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
			throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
		}
		if (context.getPackageName().startsWith("com.example")) {
			throw new RuntimeException("Please change the sample's package name! See README.");
		}
		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(context, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		Log.d(TAG, "Starting setup.");
		// A successful setup queries the inventory, which continues in mGotInventoryListener.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				if (!result.isSuccess()) {
					complain("Problem setting up in-app billing: " + result);
				} else {
					Log.d(TAG, "Setup successful. Querying inventory.");
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
	}

	public void billingPurchaseFlow(View v, String productId) {
		String payload = "";
		// The result returns through onActivityResult to mPurchaseFinishedListener; the developer
		// payload sent is empty.
		GlobalState.productID1 = productId;
		mHelper.launchPurchaseFlow(this, productId, RC_REQUEST, mPurchaseFinishedListener, payload);
	}

	public void AmazonPurchaseSuccess() {
		// Same outcome as a successful IabHelper purchase: store the flag for productID1, remember
		// the position, restart this activity.
		GlobalState.billingFlowEvent = true;
		SavePreferences(GlobalState.productID1 + "_isPurchased", 1);
		Log.d(TAG, "preference value (amazon Purchase): " + RetreivePreferences());
		finish();
		GlobalState.resume_page = currentSelectedMagazinePosition;
		Intent i = new Intent(context, HomeActivity.class);
		startActivity(i);
	}

	void complain(String message) {
		// Billing errors are only logged; nothing is shown to the user.
		Log.e(TAG, "**** TrivialDrive Error: " + message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(context);
		bld.setMessage(message);
		// response code 7: the item is already owned
		if (message.contains("7")) {
			Log.d(TAG, "message : " + message);
			bld.setMessage("User Already Owns this Item.");
			bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// OK stores the purchase flag and restarts the activity on the current issue,
					// as a successful purchase does.
					SavePreferences(GlobalState.productID1 + "_isPurchased", 1);
					GlobalState.resume_page = currentSelectedMagazinePosition;
					finish();
					Intent i = new Intent(context, HomeActivity.class);
					startActivity(i);
				}
			});
		} else {
			bld.setNeutralButton("OK", null);
		}
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	boolean verifyDeveloperPayload(Purchase p) {
		// Returns true for every purchase, so each verification test in the listeners passes.
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// IabHelper handles the result first; only results it does not claim reach the default
		// handling.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "inside else purchase finished...");
		}
	}

	private void SavePreferences(String key, int value) {
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Galdebex", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Same file that both RetreivePreferences overloads read; commit writes before returning.
		editor.putInt(key, value);
		editor.commit();
	}

	private int RetreivePreferences() {
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Galdebex", Context.MODE_PRIVATE);
		// Reads the flag of the product in the current purchase; used only for the log lines after
		// a save.
		int isPur = sharedPreferences.getInt(GlobalState.productID1 + "_isPurchased", 0);
		return isPur;
	}

	private void setupIAPOnCreate() {
		GaldebexPurchasingListener purchasingListener = new GaldebexPurchasingListener();
		Log.d(TAG, "onCreate: registering PurchasingListener");
		// All Amazon responses from here on arrive at GaldebexPurchasingListener.
		PurchasingService.registerListener(getApplicationContext(), purchasingListener);
	}

	public class ImageAdapter extends BaseAdapter {
		/**
		 * Serves prebuilt ImageViews to the carousel: getView ignores convertView and returns
		 * mImages[position], so createReflectedImages must run before the adapter is shown, and
		 * the list must keep its size.
		 */
		private FileInputStream fis;
		int layoutHeight;
		int layoutWidth;
		int mGalleryItemBackground;
		List<Magazine> magazineList = new ArrayList<Magazine>();
		private Context mContext;
		private ImageView[] mImages;

		public ImageAdapter(Context c, List<Magazine> listofmagazine) {
			mContext = c;
			magazineList = listofmagazine;
			// Sized once from the list given here.
			mImages = new ImageView[magazineList.size()];
		}

		/**
		 * builds the carousel images, each cover with a fading mirror image below it
		 */
		public boolean createReflectedImages() {
			int index = 0;
			for (Magazine magazineEntity : magazineList) {
				Bitmap originalImage = Utills.getBitmapfromSD(magazineEntity, act);
				// Example for a 400x800 cover: the flipped lower half is 400x400 and the result
				// 400x1200. The cover sits on top, a 4-pixel band in the default black paint
				// follows, and the reflection starts at row 804, so its last 4 rows fall outside
				// the bitmap.
				int width = originalImage.getWidth();
				int height = originalImage.getHeight();

				// lower half of the cover, flipped vertically
				Matrix matrix = new Matrix();
				matrix.preScale(1.0f, -1.0f);
				Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height / 2, width, height / 2, matrix,
						false);
				Bitmap bitmapWithReflection = Bitmap.createBitmap(width, height + height / 2, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmapWithReflection);
				canvas.drawBitmap(originalImage, 0, 0, null);
				Paint deafaultPaint = new Paint();
				canvas.drawRect(0, height, width, height + 4, deafaultPaint);
				canvas.drawBitmap(reflectionImage, 0, height + 4, null);

				// fade the reflection out
				Paint paint = new Paint();
				// DST_IN scales what is already drawn by the gradient's alpha, from 0x70 at the
				// cover's lower edge down to fully clear.
				LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0,
						bitmapWithReflection.getHeight() + 4, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
				paint.setShader(shader);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + 4, paint);

				ImageView imageView = new ImageView(mContext);
				imageView.setImageBitmap(bitmapWithReflection);

				// Item size and info text sizes come from screen inches, density and orientation.
				// Example: 10 inches, density 2.0, 1600x2560 in portrait gives 550x1100; 7 inches
				// at density 1.5 gives 236x470; any density of 2.2 or more reaches the last case
				// and 415x815.
				double inches = Utills.getScreenSize(act);
				Log.i(TAG, "Screen-inches: " + inches);
				if (inches >= 8.5 && dpiVal < 2.2) {
					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						if (screenWidth < 1400 && screenHeight < 2200) {
							layoutWidth = 300;
							layoutHeight = 600;
						} else {
							layoutWidth = 550;
							layoutHeight = 1100;
						}
						textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
						textViewSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
						txtVwPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textViewSubtitle.getLayoutParams();
						if (screenWidth < 1400 && screenHeight < 2200 && dpiVal < 2.2) {
							params.setMargins(0, 40, 0, 0);
						} else {
							params.setMargins(0, 100, 0, 0);
						}
						RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) txtVwPrice.getLayoutParams();
						if (screenWidth < 1400 && screenHeight < 2200 && dpiVal < 2.2) {
							params1.setMargins(0, 40, 0, 0);
						} else {
							params1.setMargins(0, 110, 0, 0);
						}
						textViewSubtitle.setLayoutParams(params);
						bg.setPadding(10, 75, 0, 55);
					} else {
						if (screenWidth < 1400 && screenHeight < 2200) {
							layoutWidth = 300;
							layoutHeight = 600;
						} else {
							layoutWidth = 550;
							layoutHeight = 1100;
						}
						textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
						textViewSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						txtVwPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					}
				} else if (inches >= 6.5 && inches < 8.5 && dpiVal < 2.2) {
					layoutWidth = 236;
					layoutHeight = 470;
					textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					textViewSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					txtVwPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				} else if (inches < 6.5 && dpiVal < 2.2) {
					layoutWidth = 300;
					layoutHeight = 600;
					textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					textViewSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					txtVwPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
						// These weights are changed in place on the existing layout params; no
						// setLayoutParams call follows.
						LinearLayout.LayoutParams invTxtVwParams = (LinearLayout.LayoutParams) findViewById(
								R.id.invTxtViewAboveDownBtn).getLayoutParams();
						invTxtVwParams.weight = 0.03f;
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) downloadBtnContainer.getLayoutParams();
						params.weight = 0.15f;
					}
				} else {
					layoutWidth = 415;
					layoutHeight = 815;
					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						findViewById(R.id.restRelLayout).setPadding(0, 15, 0, 50);
					}
					textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					textViewSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					txtVwPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				}
				imageView.setLayoutParams(new CoverFlow.LayoutParams(layoutWidth, layoutHeight));
				imageView.setScaleType(ImageView.ScaleType.MATRIX);
				// index follows list order, so mImages[i] is the cover of list entry i, matching
				// the position getView receives.
				mImages[index++] = imageView;
			}
			return true;
		}

		public int getCount() {
			return magazineList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return mImages[position];
		}

		public float getScale(boolean focused, int offset) {
			// Scale halves with each step from the centre: offset 0 gives 1, 1 gives 0.5, 2 gives
			// 0.25.
			return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
		}
	}

	public class GaldebexPurchasingListener implements PurchasingListener {
		/**
		 * Only onPurchaseResponse changes state, and only SUCCESSFUL and ALREADY_PURCHASED do so,
		 * both through AmazonPurchaseSuccess; the other callbacks and statuses only log.
		 */
		private static final String TAG = "SampleIAPEntitlementsApp";

		@Override
		public void onUserDataResponse(UserDataResponse response) {
			Log.d(TAG, "onGetUserDataResponse: requestId (" + response.getRequestId()
					+ ") userIdRequestStatus: " + response.getRequestStatus() + ")");
			UserDataResponse.RequestStatus status = response.getRequestStatus();
			switch (status) {
			case SUCCESSFUL:
				Log.d(TAG, "onUserDataResponse: get user id (" + response.getUserData().getUserId()
						+ ", marketplace (" + response.getUserData().getMarketplace() + ") ");
				break;
			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG, "onUserDataResponse failed, status code is " + status);
				break;
			default:
				break;
			}
		}

		@Override
		public void onProductDataResponse(ProductDataResponse response) {
			ProductDataResponse.RequestStatus status = response.getRequestStatus();
			Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");
			switch (status) {
			case SUCCESSFUL:
				Log.d(TAG, "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");
				Set<String> unavailableSkus = response.getUnavailableSkus();
				Log.d(TAG, "onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");
				break;
			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG, "onProductDataResponse: failed, should retry request");
				break;
			default:
				break;
			}
		}

		@Override
		public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
			Log.d(TAG, "onPurchaseUpdatesResponse: requestId (" + response.getRequestId()
					+ ") purchaseUpdatesResponseStatus (" + response.getRequestStatus() + ") userId ("
					+ response.getUserData().getUserId() + ")");
			PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
			switch (status) {
			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG, "onProductDataResponse: failed, should retry request");
				break;
			default:
				break;
			}
		}

		@Override
		public void onPurchaseResponse(PurchaseResponse response) {
			String requestId = response.getRequestId().toString();
			String userId = response.getUserData().getUserId();
			PurchaseResponse.RequestStatus status = response.getRequestStatus();
			Log.d(TAG, "onPurchaseResponse: requestId (" + requestId + ") userId (" + userId
					+ ") purchaseRequestStatus (" + status + ")");
			switch (status) {
			case SUCCESSFUL:
				Receipt receipt = response.getReceipt();
				Log.d(TAG, "onPurchaseResponse: receipt json:" + receipt.toJSON());
				AmazonPurchaseSuccess();
				break;
			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG, "onPurchaseResponse: failed so remove purchase request from local storage");
				break;
			case INVALID_SKU:
				Log.d(TAG, "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
				Set<String> unavailableSkus = new HashSet<String>();
				unavailableSkus.add(response.getReceipt().getSku());
				break;
			case ALREADY_PURCHASED:
				Log.i(TAG, "onPurchaseResponse: already purchased, you should verify the entitlement purchase on your side and make sure the purchase was granted to customer");
				AmazonPurchaseSuccess();
				break;
			default:
				break;
			}
		}
	}

	public class ZipTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			// params[0] is the folder to zip and params[1] the zip file; the folder is deleted
			// only when zipFileAtPath reports success, so a failed zip keeps the contents in
			// place.
			progressBar = (ProgressBar) findViewById(R.id.progressBar1);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setIndeterminate(true);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			if (new Zipper().zipFileAtPath(params[0], params[1])) {
				Zipper.deleteDir(new File(params[0]));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The label is recomputed for the issue selected now, which may not be the one
			// archived if the selection moved while zipping.
			Magazine magazineEntity = GlobalState.listofmagazine.get(currentSelectedMagazinePosition);
			setDownloadButton(magazineEntity.id, magazineEntity.product_id);
			progressBar.setVisibility(View.INVISIBLE);
			super.onPostExecute(result);
		}
	}

}
