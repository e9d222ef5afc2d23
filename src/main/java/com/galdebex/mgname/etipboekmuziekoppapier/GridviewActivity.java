/*
 * Shows the magazine's issues in a grid, built from GlobalState.listofmagazine, over a background
 * image loaded from assets. It can also ask for a password before the grid is used. Refresh runs
 * HandleBgTasks, which fetches the store list, rewrites the ItemsData table, downloads thumbnails
 * and recreates the activity so a new adapter shows the result. Each cell's button opens, updates
 * or downloads an issue, or starts a purchase through IabHelper or PurchasingService, chosen by
 * HomeActivity.isKindleFire(). Purchases are recorded as int preferences named
 * "<sku>_isPurchased", keyed through GlobalState.productID1, which must be set before a purchase
 * starts because the callbacks read it.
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
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.galdebex.mgname.dbhelper.ItemsData;
import com.galdebex.mgname.entity.Magazine;
import com.galdebex.mgname.utills.AppConstants;
import com.galdebex.mgname.utills.Utills;
import com.galdebex.mgname.utills.Zipper;

import java.io.File;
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
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields set in onCreate (context, act, data, common, dpiVal, orientation) are read later by the
 * adapter, the background task and the billing callbacks.
 */
@SuppressLint("DefaultLocale")
public class GridviewActivity extends Activity {
	GridView gridview;
	ImageView bannerImage1;
	LinearLayout bg;
	File folder;
	boolean isRunning = false;
	int total = 0;
	String TAG = "GridviewActivity";
	Context context;
	Activity act;
	Utills common;
	/**
	 * Filled by HandleBgTasks.readFromDB and then shared by reference with
	 * GlobalState.listofmagazine, so reversing one reverses the other.
	 */
	List<Magazine> magazinelist = new ArrayList<Magazine>();
	ItemsData data;
	/**
	 * Static and reassigned on every cryptWithMD5 call, so all instances share one digest object.
	 */
	private static MessageDigest md;
	TextView titleBarTxtView;
	/**
	 * Display density scale factor, for example 2.0 or 3.0; the title and cover sizing compare it
	 * with 2.3.
	 */
	float dpiVal;
	/**
	 * Read once in onCreate and used by the title truncation and the cover-size choice in getView.
	 */
	int orientation;
	/**
	 * Points at the progress bar of the cell whose button was tapped last; each tap overwrites it.
	 */
	ProgressBar progress;

	/**
	 * Shared across all getView calls; each call overwrites it before setting it on its own
	 * ImageView.
	 */
	Bitmap resizedImage;
	LinearLayout rootLay;
	/**
	 * Preference key under which a correct password entry is saved as true.
	 */
	String keyPasswordEnable = "passwordEnable";
	/**
	 * Background from assets; it stays null if the asset cannot be opened, and
	 * setBackgroundDrawable then receives null.
	 */
	Drawable d;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridview);
		dpiVal = this.getResources().getDisplayMetrics().density;

		context = this;
		act = this;

		// ItemsData is opened and closed around each use rather than held open for the activity's
		// life.
		data = new ItemsData(context);
		common = new Utills();
		titleBarTxtView = (TextView) findViewById(R.id.textView1);
		gridview = (GridView) findViewById(R.id.gridView1);
		bannerImage1 = (ImageView) findViewById(R.id.banner1);

		bg = (LinearLayout) findViewById(R.id.bgimage);

		// The adapter wraps whatever GlobalState.listofmagazine holds now; a refresh replaces that
		// list and calls recreate() so a new adapter sees it.
		gridview.setAdapter(new CustomListAdapter(context,
				GlobalState.listofmagazine));

		try {
			// The asset name is the configured prefix plus ".png", so a prefix "bg_blue" opens
			// "bg_blue.png".
			InputStream ims = getAssets().open(Utills.RetreiveBgPrefix(context) + ".png");
			d = Drawable.createFromStream(ims, null);
			ims.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		bg.setBackgroundDrawable(d);

		orientation = getResources().getConfiguration().orientation;

		String titleString = Utills.retreiveMagazineName(context);

		// Narrow portrait screens cut titles longer than 14 characters to their first 14 plus
		// "...", so a 23-character title shows 14 characters and the dots. A density of exactly
		// 2.3 on a screen of 6.5 or more matches neither portrait branch and keeps the full title.
		if (orientation == Configuration.ORIENTATION_PORTRAIT && Utills.getScreenSize(act) < 6.5
				&& dpiVal < 2.3) {
			int limit = 14;

			if (titleString.length() > limit) {
				titleBarTxtView.setText(titleString.substring(0, limit) + "...");
			} else {
				titleBarTxtView.setText(titleString);
			}
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT && dpiVal > 2.3) {
			int limit = 14;

			if (titleString.length() > limit) {
				titleBarTxtView.setText(titleString.substring(0, limit) + "...");
			} else {
				titleBarTxtView.setText(titleString);
			}
		} else {
			titleBarTxtView.setText(titleString);
		}

		// The prompt appears only when a stored hash exists and the unlock flag has not been
		// saved; after one correct entry the saved flag stops later prompts.
		if (Utills.RetreivePassword(context).length() > 0) {
			if (Utills.RetreivePasswordEnabled(context) == false) {
				showPasswordDialog();
				// Banner images are set only on this path, and only when the banner setting for
				// the current orientation is non-empty.
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (Utills.RetreiveBannerPortrate(context).length() > 0) {
						bannerImage1.setImageResource(R.drawable.newsstand_banner);
					}
				} else {
					if (Utills.RetreiveBannerLandscape(context).length() > 0) {
						bannerImage1.setImageResource(R.drawable.newsstand_banner_landscape);
					}
				}

			}
		}
		
		// Banner taps do nothing
		bannerImage1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

		// Block grid scrolling while a download is running
		gridview.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Returning true consumes only ACTION_MOVE during a download; taps still reach
					// the cells' buttons.
					if (GlobalState.isDownloadInProgress) {
						return true;
					}
				}
				return false;
			}
		});
		
		// Exactly one billing backend is set up: IabHelper when isKindleFire() is false, the
		// PurchasingService listener otherwise, so mHelper stays null on the second path.
		if (!HomeActivity.isKindleFire()) {
			billingsetUP();
		} else {
			setupIAPOnCreate();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Shows a non-cancelable dialog with a password field. Cancel finishes the activity. Submit
	 * hashes the entry with cryptWithMD5 and compares it with Utills.RetreivePassword.
	 */
	public void showPasswordDialog() {
		LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(R.layout.dialogbox, null);
		final EditText input1 = (EditText) textEntryView
				.findViewById(R.id.password);
		final AlertDialog.Builder alert = new AlertDialog.Builder(context);
		// Back cannot dismiss the dialog, so it stays until Submit matches or Cancel closes the
		// activity.
		alert.setCancelable(false);
		alert.setView(textEntryView)
				.setPositiveButton("Submit",
						new DialogInterface.OnClickListener() {
							// Left empty because the real handler is attached after show();
							// passing a listener here still makes the button appear.
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						});
		final AlertDialog dialog = alert.create();
		// Keeps the soft keyboard hidden when the dialog first appears.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Must come before getButton, because AlertDialog creates its buttons only when shown and
		// getButton returns null before that.
		dialog.show();

		// Replace the default positive handler so the dialog stays open on a wrong password
		Button pd = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		pd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				{
					String pass = input1.getText().toString();
					// Empty input only shows a toast, and the dialog stays open.
					if (pass.length() == 0) {
						Toast.makeText(context, "Enter the password",
								Toast.LENGTH_SHORT).show();
						alert.setView(textEntryView);
					} else {
						// The stored password is a hash, so the entry is hashed the same way
						// before the exact string comparison.
						pass = cryptWithMD5(pass);
						Log.d(TAG, "Inside else");
						if (pass.equals(Utills.RetreivePassword(context))) {
							// Save Preference.
							dialog.dismiss();

							Toast.makeText(context, "Password Matched !",
									Toast.LENGTH_SHORT).show();
							// Saving this flag is what makes onCreate skip the prompt on later
							// launches.
							Utills.savePasswordEnabled(keyPasswordEnable, true,
									context);
						} else {
							Toast.makeText(context,
									"Password does not Matched !",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}// end of show password dialog

	/**
	 * Returns the MD5 of pass's bytes, in the platform default charset, as lowercase hex, or null
	 * if MD5 is unavailable. Bytes are appended without zero padding, so 0x0a becomes "a" and 0xff
	 * becomes "ff". The result can be shorter than 32 characters and only equals a value produced
	 * the same way.
	 */
	public static String cryptWithMD5(String pass) {
		try {
			md = MessageDigest.getInstance("MD5");
			byte[] passBytes = pass.getBytes();
			md.reset();
			byte[] digested = md.digest(passBytes);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < digested.length; i++) {
				// Masking with 0xff turns a negative byte such as -1 into 255 before conversion,
				// so it yields "ff" rather than "ffffffff".
				sb.append(Integer.toHexString(0xff & digested[i]));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException ex) {
			System.out.print(ex.getMessage());
		}
		return null;
	}

	/**
	 * Layout click handler that closes the grid and opens HomeActivity.
	 */
	public void firstView(View v) {
		finish();
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
	}

	/**
	 * Uses a new HandleBgTasks each time because an AsyncTask instance can execute only once.
	 */
	public void getServerResponse() {
		HandleBgTasks task = new HandleBgTasks();
		task.execute();
	}

	/**
	 * onPreExecute shows a blocking dialog, doInBackground fetches the store list and then reads
	 * it back with thumbnails, onProgressUpdate turns error strings into toasts, and onPostExecute
	 * recreates the activity.
	 */
	public class HandleBgTasks extends AsyncTask<Integer, String, Void> {

		private ProgressDialog dialog;
		String type;
		boolean postStatus = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(context);
			dialog.setMessage("Loading ...");
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// Order matters: readJsonResponse rewrites the table first, then readFromDB loads the
			// rows; after a failed fetch the table is read as it was left.
			readJsonResponse();
			readFromDB();
			return null;
		}

		/**
		 * Runs on the background thread. It loads all rows, publishes them as
		 * GlobalState.listofmagazine in reversed row order, makes sure the per-magazine folder
		 * exists and fetches both large thumbnails of each issue through Utills.downloadImage.
		 */
		public void readFromDB() {
			data.open();
			magazinelist = data.getMagazineList();
			GlobalState.listofmagazine = magazinelist;
			// Reverses in place; magazinelist is the same list object, so it is reversed too.
			Collections.reverse(GlobalState.listofmagazine);
			data.close();
			// The path is FOLDER_HIDDEN_CONTENTS, the magazine ID and a slash; mkdirs also creates
			// missing parent folders.
			folder = new File(AppConstants.FOLDER_HIDDEN_CONTENTS
					+ Utills.RetreiveMagazineID(context) + "/");
			if (!folder.exists()) {
				folder.mkdirs();
			}

			for (int i = 0; i < magazinelist.size(); i++) {
				Log.d(TAG, "Magazine-Issue-Date: " + magazinelist.get(i).name);

				// Both branches make the same two downloads, landscape then portrait, for every
				// issue.
				if (Utills.getScreenSize(act) >= 7) {
					common.downloadImage(
							magazinelist.get(i).thumb_landscape_large,
							magazinelist.get(i).id, folder, act);
					common.downloadImage(
							magazinelist.get(i).thumb_portrait_large,
							magazinelist.get(i).id, folder, act);
				} else {
					common.downloadImage(
							magazinelist.get(i).thumb_landscape_large,
							magazinelist.get(i).id, folder, act);
					common.downloadImage(
							magazinelist.get(i).thumb_portrait_large,
							magazinelist.get(i).id, folder, act);
				}
			}
		}

		/**
		 * Fetches the issue list for this magazine and device. On status "success" it empties the
		 * table and inserts each issue whose id is not yet present. Any exception, such as a
		 * network error, a missing JSON key or a non-JSON body, ends in the catch with a "Could
		 * not load the issues" toast.
		 */
		public void readJsonResponse() {
			try {
				Magazine magazine;
				// The query carries action=list, the stored magazine ID and the unique device ID.
				String url = GlobalState.magazineURL + "store.php?action=list&magazine_id="
						+ Utills.RetreiveMagazineID(GridviewActivity.this) + "&device="
						+ Utills.getUniqueDeviceId(GridviewActivity.this);
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				Log.d(TAG, "url for getting solution : " + url);
				HttpResponse response = httpclient.execute(httpGet);
				String serverResponse = EntityUtils.toString(response.getEntity());
				Log.d(TAG, "server response " + serverResponse);
				JSONObject json = new JSONObject(serverResponse);
				Log.d(TAG, "status : " + json.getString("status"));
				// Read before the status check, so a response without a "data" array goes to the
				// catch even when status is not success.
				JSONArray result = json.getJSONArray("data");
				Log.d(TAG, "array length : " + result.length());

				if (json.getString("status").equals("success")) {
					// the stored list is replaced only once the store has sent its own
					data.open();
					// The table is emptied before the loop; if an item later throws, only the
					// items already inserted remain.
					data.deleteDbTable();
					data.close();
					for (int k = 0; k < result.length(); k++) {
						JSONObject magazineJson = result.getJSONObject(k);
						magazine = new Magazine();
						// Every field uses getString, which throws on a missing key, so one
						// incomplete item stops the rest of the list.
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
						magazine.price = magazineJson.getString("price");
						magazine.date = magazineJson.getString("date");
						magazine.version_date = magazineJson
								.getString("version_date");
						data.open();
						// The table was just emptied, so this only skips an id that appears twice
						// in the same response.
						if (!data.isExistID(magazine.id)) {
							data.InsertData(magazine.id, magazine.product_id,
									magazine.name, magazine.sub_title,
									magazine.thumb_portrait_small,
									magazine.thumb_portrait_large,
									magazine.thumb_landscape_small,
									magazine.thumb_landscape_large,
									magazine.price, magazine.date,
									magazine.version_date);
						}
						// Only downloaded issues get an update flag. Utills.getUpdateStatus checks
						// against version_date, and the stored result drives the grid overlay and
						// the update dialog.
						if(Utills.isMagazineDownloaded(magazine.id, act)){
							
							if(Utills.getUpdateStatus(act,magazine.id,magazine.version_date))
							{
								Utills.saveUpdateStatus(act, magazine.id, true);
							}
							else
							{
								Utills.saveUpdateStatus(act, magazine.id, false);
							}
							
						}
						
						data.close();
					}

				} else {
					// publishProgress hands the message to onProgressUpdate on the UI thread,
					// where the Toast is shown.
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

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void result) {
			Log.d(TAG, "Background Task Completed");
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// recreate() runs onCreate again, which builds a new adapter over the refreshed list;
			// it happens after a failed fetch as well.
			act.recreate();
		}
	}

	/**
	 * Layout click handler; the open, isDbEmpty and close calls only log whether the table is
	 * empty before the refresh starts.
	 */
	public void onClickRefresh(View view) {
		data.open();
		Log.i(TAG, "isDbEmpty: " + data.isDbEmpty());
		data.close();
		getServerResponse();
	}

	/**
	 * Grid adapter over a list it holds by reference; item ids are the positions. Each cell shows
	 * the scaled cover, name, subtitle and price, plus a button labelled by setDownloadButton
	 * whose tap chooses between open, update, download and purchase.
	 */
	@SuppressLint("DefaultLocale")
	public class CustomListAdapter extends BaseAdapter {
		List<Magazine> magazineList = new ArrayList<Magazine>();
		private LayoutInflater mInflater;

		public CustomListAdapter(Context context, List<Magazine> listofmagazine) {
			mInflater = LayoutInflater.from(context);
			magazineList = listofmagazine;
		}

		public int getCount() {
			return magazineList.size();
		}

		public Object getItem(int position) {
			return magazineList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Cells are recycled, and a non-null convertView keeps its old state, so every view
			// below is reset on each call, including the overlay's visibility.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gridviewcontent, null);
			}
			ImageView imageview = (ImageView) convertView
					.findViewById(R.id.image);
			final ImageView imageOverlay = (ImageView) convertView
					.findViewById(R.id.imageOverlay);
			TextView textview = (TextView) convertView
					.findViewById(R.id.textView1);
			TextView txtVwSubtitle = (TextView) convertView
					.findViewById(R.id.textViewSub);
			TextView txtVwPrice = (TextView) convertView
					.findViewById(R.id.priceTxtView);
			Button button = (Button) convertView.findViewById(R.id.buttond);
			ProgressBar bar = (ProgressBar) convertView
					.findViewById(R.id.progressBar1);

			// The cover bitmap is read from storage by Utills.getBitmapfromSD, and
			// createScaledBitmap below needs it non-null.
			Bitmap theImage = Utills.getBitmapfromSD(magazineList.get(position),
					act);
			
			// The overlay marks downloaded issues whose stored update flag is true.
			if(Utills.RetriveUpdateStatus(act,magazineList.get(position).id))
			{
				imageOverlay.setVisibility(View.VISIBLE);
			}
			else
			{
				imageOverlay.setVisibility(View.GONE);
			}

			// Density above 2.3 gives 225x305. Otherwise a screen of 8.5 or more gives 190x257,
			// 6.5 up to 8.5 gives 180x240, and a smaller screen gives 170x230 in portrait and
			// 190x257 in landscape. For example, density 2.0 on a 7.0 screen gives 180x240. The
			// false argument turns off filtering.
			if (dpiVal > 2.3) {
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					resizedImage = Bitmap.createScaledBitmap(theImage, 225,
							305, false);
				} else {
					resizedImage = Bitmap.createScaledBitmap(theImage, 225,
							305, false);
				}
			} else {
				if (Utills.getScreenSize(act) >= 8.5) {
					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						resizedImage = Bitmap.createScaledBitmap(theImage, 190,
								257, false);
					} else {
						resizedImage = Bitmap.createScaledBitmap(theImage, 190,
								257, false);
					}
				} else if (Utills.getScreenSize(act) >= 6.5
						&& Utills.getScreenSize(act) < 8.5) {
					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						resizedImage = Bitmap.createScaledBitmap(theImage, 180,
								240, false);
					} else {
						resizedImage = Bitmap.createScaledBitmap(theImage, 180,
								240, false);
					}
				} else {

					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						resizedImage = Bitmap.createScaledBitmap(theImage, 170,
								230, false);
					} else {
						resizedImage = Bitmap.createScaledBitmap(theImage, 190,
								257, false);
					}
				}
			}

			imageview.setImageBitmap(resizedImage);
			textview.setText(magazineList.get(position).name);
			txtVwSubtitle.setText(magazineList.get(position)
					.sub_title);
			txtVwPrice.setText(magazineList.get(position)
					.price);
			button.setText("Download");

			// Text sizes follow the screen size; a size of exactly 8.5 fails both tests and gets
			// the small sizes of the last branch.
			if (Utills.getScreenSize(act) >= 6.5
					&& Utills.getScreenSize(act) < 8.5) {
				textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				button.setBackgroundResource(R.drawable.darkbutton3);
			} else if (Utills.getScreenSize(act) > 8.5) {
				textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				button.setBackgroundResource(R.drawable.darkbutton3);

			} else {
				textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				txtVwSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
				txtVwPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
				button.setBackgroundResource(R.drawable.darkbutton3);
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
			}
			final Magazine magazineEntity = magazineList.get(position);
			// The label comes from download state, the free marker and the saved purchase flag;
			// the subscription test in the click handler plays no part in it.
			setDownloadButton(magazineEntity.id,
					magazineEntity.product_id, convertView);
			final View rootView = convertView;
			// The same view as bar, kept final so the listener and the nested dialog handlers can
			// use it.
			final ProgressBar progressBarGrid = (ProgressBar) rootView
					.findViewById(R.id.progressBar1);

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Button downloadButton = (Button) v;
					// Stores this cell's bar in the activity field, replacing any earlier cell's.
					progress = progressBarGrid;
					Log.v(TAG,
							"is mag downloaded "
									+ Utills.isMagazineDownloaded(
											magazineEntity.id, act));
					// Decision order: already downloaded, then a product_id containing ".free.",
					// then a subscription covering the issue date, then a saved purchase flag of
					// 1, and only then a purchase.
					if (Utills.isMagazineDownloaded(magazineEntity.id, act)) {
						
						if(Utills.RetriveUpdateStatus(act,magazineEntity.id))
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(GridviewActivity.this);
							builder.setMessage(getString(R.string.updateAvailable));
							builder.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Without a connection the dialog just closes and nothing else
									// changes.
									if (Utills.checkInternetConnection1(act)) {
									String source = AppConstants.FOLDER_HIDDEN_CONTENTS
											+ Utills.RetreiveMagazineID(act)
											+ "/"
											+ magazineEntity.id
											+ "/"
											+ "MagazineContents"
											+ "/";

									// Old contents are deleted before the new download writes its
									// files. The update flag is cleared and the overlay hidden
									// straight away, before the download completes.
									Zipper.deleteDir(new File(source));
									progressBarGrid.setVisibility(View.VISIBLE);
									progressBarGrid.setMax(100);
									progressBarGrid.setIndeterminate(false);
									progressBarGrid.setProgress(0);
									final TextView progressTextView = (TextView) rootView
											.findViewById(R.id.textViewProgressGrid);

									// Utills.downloadMagazineContents receives this cell's bar,
									// progress text and button to show the download's progress.
									Utills.downloadMagazineContents(act,
											magazineEntity, progressBarGrid,
											progressTextView, downloadButton);
									Utills.saveUpdateStatus(act, magazineEntity.id, false);
									imageOverlay.setVisibility(View.GONE);
								
								}
								}
							});
							builder.setNegativeButton("View Existing", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									gotoMagazineDetail(magazineEntity);
									
								}
							});
							TextView title = new TextView(GridviewActivity.this);
							title.setText(R.string.app_name);
							title.setBackgroundColor(Color.DKGRAY);
							title.setPadding(10, 10, 10, 10);
							title.setGravity(Gravity.CENTER);
							title.setTextColor(Color.WHITE);
							title.setTextSize(22);
							
							builder.setCustomTitle(title);
							// builder.show() creates and shows the dialog; the message TextView
							// exists only after that, so its gravity is set afterwards.
							AlertDialog dialog = builder.show();
							TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
							messageText.setGravity(Gravity.CENTER);
							dialog.show();
						}
						else{
							gotoMagazineDetail(magazineEntity);
						}
					}
					else if (magazineEntity.product_id.toLowerCase()
							.contains(".free.".toLowerCase())) {

						Log.i(TAG, "Juz b4 progressBar visibility");
						progressBarGrid.setVisibility(View.VISIBLE);
						progressBarGrid.setMax(100);
						progressBarGrid.setIndeterminate(false);
						progressBarGrid.setProgress(0);
						final TextView progressTextView = (TextView) rootView
								.findViewById(R.id.textViewProgressGrid);

						Log.i(TAG, "Juz b4 AsyncDownloader");
						Utills.downloadMagazineContents(act, magazineEntity,
								progressBarGrid, progressTextView,
								downloadButton);
					} else if (HomeActivity.isSubscribed && checkValidIssue(magazineEntity)) {

						progressBarGrid.setVisibility(View.VISIBLE);
						progressBarGrid.setMax(100);
						progressBarGrid.setIndeterminate(false);
						progressBarGrid.setProgress(0);
						final TextView progressTextView = (TextView) rootView
								.findViewById(R.id.textViewProgressGrid);

						Utills.downloadMagazineContents(act, magazineEntity,
								progressBarGrid, progressTextView,
								downloadButton);
					} else if (RetreivePreferences(magazineEntity
							.product_id.toLowerCase() + "_isPurchased") == 1) {
						progressBarGrid.setVisibility(View.VISIBLE);
						progressBarGrid.setMax(100);
						progressBarGrid.setIndeterminate(false);
						progressBarGrid.setProgress(0);
						final TextView progressTextView = (TextView) rootView
								.findViewById(R.id.textViewProgressGrid);

						Utills.downloadMagazineContents(act, magazineEntity,
								progressBarGrid, progressTextView,
								downloadButton);

					} else {
						// Both purchase paths put the lowercased SKU into GlobalState.productID1,
						// which the success handlers later use to name the purchase flag.
						if (!HomeActivity.isKindleFire()) {
							billingPurchaseFlow(downloadButton,
									magazineEntity.product_id.toLowerCase());
						} else {
							// call amazon functions...
							String skuString = magazineEntity.product_id
									.toLowerCase();
							GlobalState.productID1 = skuString;
							// The result arrives asynchronously in
							// GaldebexPurchasingListener.onPurchaseResponse.
							PurchasingService.purchase(skuString);
						}
					}
				}
			});
			return convertView;
		}

		/**
		 * Returns false only when the issue date, parsed as yyyy-MM-dd, falls before the first day
		 * of the subscription month. For a subscription string year-month-17, everything after the
		 * last dash is dropped and "01" appended, giving year-month-01. So an issue dated the last
		 * day of the previous month is rejected, and one dated the 2nd of the same month is
		 * accepted. A subscription string with no dash becomes "01", which fails to parse; any
		 * ParseException leaves the result true.
		 */
		public boolean checkValidIssue(Magazine magazine) {
			boolean isValid = true;

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date issueDate = sdf.parse(magazine.date);				
				String date = HomeActivity.subscriptionDate;
				date = date.substring(0, date.lastIndexOf("-") + 1);
				// first day of the subscription month
				date += "01";
				Date subsDate = sdf.parse(date);

				if (issueDate.before(subsDate)) {
					isValid = false;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			return isValid;
		}

		/**
		 * Sets "Open" when downloaded, "Download" for free products or a saved purchase flag of 1,
		 * and "Koop" otherwise. The tests run in that order, so a downloaded paid issue shows
		 * "Open".
		 */
		@SuppressLint("DefaultLocale")
		private void setDownloadButton(String magazineId, String productId,
				View convertView) {
			Button downloadButton = (Button) convertView
					.findViewById(R.id.buttond);
			if (Utills.isMagazineDownloaded(magazineId, act)) {
				downloadButton.setText("Open");
			} else if (productId.toLowerCase().contains(
					".free.".toLowerCase())) {
				downloadButton.setText("Download");
			} else if (RetreivePreferences(productId
					.toLowerCase() + "_isPurchased") == 1) {
				downloadButton.setText("Download");
			} else {
				downloadButton.setText("Koop");
			}
		}

		/**
		 * Reads an int from the preferences file that SavePreferences writes; a key never written
		 * reads as 0.
		 */
		private int RetreivePreferences(String productID_isDownloaded) {
			SharedPreferences sharedPreferences = getApplicationContext()
					.getSharedPreferences("Galdebex", MODE_PRIVATE);
			int isPur = sharedPreferences.getInt(productID_isDownloaded, 0);

			return isPur;
		}

		/**
		 * Resets the reader's global state and opens the detail screen for a downloaded issue,
		 * then finishes the grid so Back does not return to it. The cover path joins the issue
		 * folder, "/cover" and the last slash-segment of thumb_portrait_large, so a thumbnail
		 * ending in "thumbs/c12.jpg" gives "<issue folder>/cover/c12.jpg".
		 */
		private void gotoMagazineDetail(Magazine magazineEntity){
			GlobalState.pageNo = 0;
			// the page left in this issue is no longer that of the issue Home opened last
			GlobalState.lastViewMagazinePos = -1;
			// the cover the Land reader shares, as Home's downloadMagazine sets it
			GlobalState.folderPathForCoverImage = AppConstants.FOLDER_HIDDEN_CONTENTS + Utills.RetreiveMagazineID(act) + "/" + magazineEntity.id + "/cover" + magazineEntity.thumb_portrait_large.substring(magazineEntity.thumb_portrait_large.lastIndexOf("/"));
			Intent magazineContentIntent;
			// The setting is compared with the string "true"; any other value opens
			// MagazineDetailActivity and sets isDefaultLandscape to false.
			if (Utills.RetriveDedicatedLandscape(act).equals("true")) {
				magazineContentIntent = new Intent(context,
				
						MagazineDetailLandActivity.class);

				GlobalState.isDefaultLandscape = true;
			} else {
				magazineContentIntent = new Intent(context,
						MagazineDetailActivity.class);

				GlobalState.isDefaultLandscape = false;
			}
			// putExtra has no plain Object overload, so Magazine is Serializable or Parcelable.
			magazineContentIntent.putExtra("magazine", magazineEntity);
			startActivity(magazineContentIntent);
			finish();
		}
		
		
		
		/**
		 * Converts dp margins to pixels at the current density and truncates with the int cast:
		 * 10dp at density 1.5 gives 15px, and 3dp gives 4px from 4.5. The margins go on the
		 * activity's textView2, whose layout params must be RelativeLayout params or the cast
		 * throws ClassCastException.
		 */
		private void setMarginForTextView(Context context, int dpLeft,
				int dpTop, int dpRight, int dpBottom) {
			TextView mTv = (TextView) findViewById(R.id.textView2);
			Resources r = context.getResources();
			int left = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, dpLeft, r.getDisplayMetrics());
			int top = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, dpTop, r.getDisplayMetrics());
			int right = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, dpRight, r.getDisplayMetrics());
			int bottom = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, dpBottom,
					r.getDisplayMetrics());
			android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mTv
					.getLayoutParams();
			params.setMargins(left, top, right, bottom);

			mTv.setLayoutParams(params);

		}

		/**
		 * Same conversion and cast, applied to R.id.buttond; findViewById returns the first match
		 * in the activity's view tree.
		 */
		public void setMarginsForButtonPortrait(Context context1, int dpLeft, int dpTop,
				int dpRight, int dpBottom) {
			Button mButton = (Button) findViewById(R.id.buttond);
			Resources r = context1.getResources();
			int left = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, dpLeft, r.getDisplayMetrics());
			int top = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, dpTop, r.getDisplayMetrics());
			int right = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, dpRight, r.getDisplayMetrics());
			int bottom = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, dpBottom, r.getDisplayMetrics());
			android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mButton
					.getLayoutParams();
			params.setMargins(left, top, right, bottom);
			mButton.setLayoutParams(params);

		}

	}

	// ------------------------------********* Amazon Billing
	// *****************************------------------------------
	public class GaldebexPurchasingListener implements PurchasingListener {
		/**
		 * Gets PurchasingService callbacks. Only onPurchaseResponse changes state, by calling
		 * AmazonPurchaseSuccess on SUCCESSFUL or ALREADY_PURCHASED; the other callbacks only log.
		 * This TAG hides the activity's TAG inside the listener.
		 */
		private static final String TAG = "SampleIAPEntitlementsApp";
		

		@Override
		public void onUserDataResponse(final UserDataResponse response) {
			Log.d(TAG, "onGetUserDataResponse: requestId ("
					+ response.getRequestId() + ") userIdRequestStatus: "
					+ response.getRequestStatus() + ")");

			final UserDataResponse.RequestStatus status = response
					.getRequestStatus();
			// User data is only logged.
			switch (status) {
			case SUCCESSFUL:
				Log.d(TAG,
						"onUserDataResponse: get user id ("
								+ response.getUserData().getUserId()
								+ ", marketplace ("
								+ response.getUserData().getMarketplace() + ") ");

				break;
			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG, "onUserDataResponse failed, status code is "
						+ status);
				break;
			}
		}

		@Override
		public void onProductDataResponse(final ProductDataResponse response) {

			final ProductDataResponse.RequestStatus status = response
					.getRequestStatus();
			Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

			switch (status) {
			case SUCCESSFUL:
				Log.d(TAG,
						"onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");

				// Unavailable SKUs are counted in the log and not stored.
				final Set<String> unavailableSkus = response
						.getUnavailableSkus();
				Log.d(TAG, "onProductDataResponse: " + unavailableSkus.size()
						+ " unavailable skus");
				break;

			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG,
						"onProductDataResponse: failed, should retry request");
				break;
			}
		}

		@Override
		public void onPurchaseUpdatesResponse(
				final PurchaseUpdatesResponse response) {
			Log.d(TAG, "onPurchaseUpdatesResponse: requestId ("
					+ response.getRequestId()
					+ ") purchaseUpdatesResponseStatus ("
					+ response.getRequestStatus() + ") userId ("
					+ response.getUserData().getUserId() + ")");

			final PurchaseUpdatesResponse.RequestStatus status = response
					.getRequestStatus();
			// Only the failure statuses have a case; any other status ends after the log line
			// above.
			switch (status) {

			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG,
						"onProductDataResponse: failed, should retry request");
				break;
			}
		}

		@Override
		public void onPurchaseResponse(final PurchaseResponse response) {
			final String requestId = response.getRequestId().toString();
			final String userId = response.getUserData().getUserId();
			final PurchaseResponse.RequestStatus status = response
					.getRequestStatus();

			Log.d(TAG, "onPurchaseResponse: requestId (" + requestId
					+ ") userId (" + userId + ") purchaseRequestStatus ("
					+ status + ")");
			// SUCCESSFUL and ALREADY_PURCHASED both grant the item through AmazonPurchaseSuccess,
			// which relies on GlobalState.productID1 being set before PurchasingService.purchase
			// was called.
			switch (status) {
			case SUCCESSFUL:

				final Receipt receipt = response.getReceipt();
				Log.d(TAG, "onPurchaseResponse: receipt json:"
						+ receipt.toJSON());
				AmazonPurchaseSuccess();
				break;

			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG,
						"onPurchaseResponse: failed so remove purchase request from local storage");
				break;

			case INVALID_SKU:
				Log.d(TAG,
						"onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
				final Set<String> unavailableSkus = new HashSet<String>();
				unavailableSkus.add(response.getReceipt().getSku());
				break;

			case ALREADY_PURCHASED:
				Log.i(TAG,
						"onPurchaseResponse: already purchased, you should verify the entitlement purchase on your side and make sure the purchase was granted to customer");
				AmazonPurchaseSuccess();
				break;
			}
		}

	}

	/**
	 * Saves "<productID1>_isPurchased" as 1, sets billingFlowEvent and replaces this activity with
	 * HomeActivity, so the grid is rebuilt there with the new flag.
	 */
	public void AmazonPurchaseSuccess() {
		GlobalState.billingFlowEvent = true;
		SavePreferences(GlobalState.productID1 + "_isPurchased", 1);
		Log.d(TAG, "preference value (amazon Purchase): " + RetreivePreferences());
		finish();
		Intent i = new Intent(context, HomeActivity.class);
		startActivity(i);
	}

	// ****************************************************************************************************************
	// In app Purchases code

	IabHelper mHelper;

	/**
	 * Builds the IabHelper with GlobalState.publicKey and starts asynchronous setup. On success it
	 * queries the inventory into mGotInventoryListener; on failure it only logs. Two
	 * RuntimeExceptions stop startup: a key still containing "CONSTRUCT_YOUR", and a package name
	 * starting with "com.example".
	 */
	public void billingsetUP() {

		String base64EncodedPublicKey = GlobalState.publicKey;

		if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
			throw new RuntimeException(
					"Please put your app's public key in MainActivity.java. See README.");
		}
		if (context.getPackageName().startsWith("com.example")) {
			throw new RuntimeException(
					"Please change the sample's package name! See README.");
		}

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(context, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				// IAB is fully set up. Now, let's get an inventory of
				// stuff we own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	// request code for the purchase flow
	static final int RC_REQUEST = 10001;

	// How many units (1/4 tank is our unit) fill in the tank.
	static final int TANK_MAX = 4;

	// Current amount of gas in tank, in units
	int mTank;

	// Does the user have the premium upgrade?
	boolean mIsPremium = false;

	// Does the user have an active magazine subscription?
	boolean mSubscribedToInfiniteGas = false;

	// SKUs for our products: the premium upgrade (non-consumable) and gas
	// (consumable)
	static final String SKU_PREMIUM = "premium";
	static final String SKU_GAS = "gas";

	// SKU for our subscription (infinite gas)
	static final String SKU_INFINITE_GAS = "infinite_gas";

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Called by consumeAsync once a gas purchase is consumed; flagEndAsync comes first so the
		// helper accepts the next asynchronous call. On success mTank rises by one and stops at
		// TANK_MAX, so 3 becomes 4 and 4 stays 4.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			mHelper.flagEndAsync();

			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");
				mTank = mTank == TANK_MAX ? TANK_MAX : mTank + 1;
				alert("You filled 1/4 tank. Your tank is now "
						+ String.valueOf(mTank) + "/4 full!");
			} else {
				complain("Error while consuming: " + result);
			}


			Log.d(TAG, "End consumption flow.");
		}
	};

	// Called when we finish querying the items and subscription we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Runs after setup. It resets the purchase flag of GlobalState.productID1 to 0 when that
		// SKU is not owned, saves the yearly subscription state and its purchase date, and
		// consumes any owned gas purchase.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Is it a failure?
			mHelper.flagEndAsync();
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			Log.d(TAG, "inventory.getAllOwnedSkus() : "
					+ inventory.getAllOwnedSkus());
			Log.d(TAG, "inventory.hasPurchase(sku) : "
					+ inventory.hasPurchase(GlobalState.productID1));
			// If productID1 is still null, string concatenation gives the key "null_isPurchased";
			// otherwise a flag saved for the chosen product is cleared whenever the inventory no
			// longer lists it.
			if (inventory.getAllOwnedSkus().contains(GlobalState.productID1)) {
				Log.d("!!!!", "id exists");
			} else {
				SavePreferences(GlobalState.productID1 + "_isPurchased", 0);
			}
			
			// Do we have the premium upgrade?
			Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
			mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
			Log.d(TAG, "User is " + ((mIsPremium) ? "PREMIUM" : "NOT PREMIUM"));

			// Do we have the magazine subscription?
			Purchase infiniteGasPurchase = inventory.getPurchase("uk.co.galdebex.vegan.subs.yearly");
			mSubscribedToInfiniteGas = (infiniteGasPurchase != null && verifyDeveloperPayload(infiniteGasPurchase));
			Log.d(TAG, "User " + (mSubscribedToInfiniteGas ? "HAS" : "DOES NOT HAVE") + " magazine subscription.");
			// A subscriber's purchase time is stored as a date string through Utills.getDate;
			// without a subscription, getDate(0) is stored.
			if (mSubscribedToInfiniteGas) {
				Long purchaseMilli = infiniteGasPurchase.getPurchaseTime();
				if (purchaseMilli != null) {
					savePurchaseDate(purchaseMilli);
				}
			} else {
				savePurchaseDate(0);
			}

			// saveData and savePurchaseDate write to a preferences file separate from the one that
			// holds the _isPurchased flags.
			saveData(mSubscribedToInfiniteGas);
			// Check for gas delivery -- if we own gas, we should fill up the
			// tank immediately
			Purchase gasPurchase = inventory.getPurchase(SKU_GAS);
			// Consuming returns early and skips the final log line; the tank changes in
			// mConsumeFinishedListener.
			if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
				Log.d(TAG, "We have gas. Consuming it.");
				mHelper.consumeAsync(inventory.getPurchase(SKU_GAS),
						mConsumeFinishedListener);
				return;
			}

			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};
	
	
	/**
	 * Stores the subscription state as the boolean "Subscribed_pref_key"; commit writes
	 * synchronously.
	 */
	public void saveData(boolean subscribed){
		SharedPreferences sp = this.getSharedPreferences("com.galdebex.mgname.activities",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("Subscribed_pref_key", subscribed);
		ed.commit();
	}
	
	/**
	 * Formats milli with Utills.getDate and stores it as "Subscribed_pref_date".
	 */
	public void savePurchaseDate(long milli){
		String date = Utills.getDate(milli);
		SharedPreferences sp = this.getSharedPreferences("com.galdebex.mgname.activities",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("Subscribed_pref_date", date);
		ed.commit();
	}

	// --------------------------------------------------------------------------------------------------------------------

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// flagEndAsync releases the helper first. A result text containing "7" sets the flag to 1
		// before the failure test, so in that case the flag is saved even though complain then
		// returns.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			mHelper.flagEndAsync();
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);
			if(result.toString().contains("7"))
			{
				SavePreferences(GlobalState.productID1 + "_isPurchased", 1);
				Log.d(TAG, "preference value : " + RetreivePreferences());
			}

			// Other failures are only logged through complain, and the flag is left as it was.
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			Log.d(TAG, "Purchase successful.");
			Log.d(TAG, "purchase.getSku() : " + purchase.getSku());
			// The flag is named from GlobalState.productID1, set in billingPurchaseFlow, not from
			// purchase.getSku().
			SavePreferences(GlobalState.productID1 + "_isPurchased", 1);
			Log.d(TAG, "preference value : " + RetreivePreferences());
			// finish() does not end this method, so the SKU checks below still run.
			finish();
			Intent i = new Intent(context, HomeActivity.class);
			startActivity(i);
			if (purchase.getSku().equals(SKU_GAS)) {
				// bought 1/4 tank of gas. So consume it.
				Log.d(TAG, "Purchase is gas. Starting gas consumption.");
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} else if (purchase.getSku().equals(SKU_PREMIUM)) {
				// bought the premium upgrade!
				Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
				alert("Thank you for upgrading to premium!");
				mIsPremium = true;
			} else if (purchase.getSku().equals(SKU_INFINITE_GAS)) {
				// bought the infinite gas subscription
				Log.d(TAG, "Infinite gas subscription purchased.");
				alert("Thank you for subscribing!");
				mSubscribedToInfiniteGas = true;
				mTank = TANK_MAX;
			}
		}
	};

	// Starts the Google Play purchase flow for the given product
	public void billingPurchaseFlow(View v, String product) {
		// No developer payload is used
		String payload = "";
		// Must come before launchPurchaseFlow, because the purchase and inventory listeners name
		// the purchase flag from this value.
		GlobalState.productID1 = product;
		// RC_REQUEST marks the result that onActivityResult passes to
		// mHelper.handleActivityResult.
		mHelper.launchPurchaseFlow(this, product, RC_REQUEST,
				mPurchaseFinishedListener, payload);
	}

	/**
	 * Logs only; no message reaches the user.
	 */
	void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
	}

	/**
	 * A message containing "7" is replaced with "User Already Owns this Item.", and its OK saves
	 * the purchase flag and returns to HomeActivity. Other messages get an OK that only closes the
	 * dialog.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(context);
		bld.setMessage(message);
		if(message.contains("7"))
		{
			Log.d(TAG, "message : " + message);
			bld.setMessage("User Already Owns this Item.");
			bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SavePreferences(GlobalState.productID1 + "_isPurchased", 1);
					finish();
					Intent i = new Intent(context, HomeActivity.class);
					startActivity(i);
					}
			});
		}
		else
		{
		bld.setNeutralButton("OK", null);
		}
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	/**
	 * Payload verification is not implemented; every purchase is accepted.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		return true;
	}

	/**
	 * IabHelper gets the result first; any result it does not handle goes to super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);

		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "inside else purchase finished...");
		}
	}

	
	//preference code
	
	private void SavePreferences(String key, int value) {
		// Writes an int to the preferences file that both RetreivePreferences methods read; commit
		// blocks until it is written.
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Galdebex",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Returns the purchase flag for GlobalState.productID1, or 0 if unset; every call in this
	 * class only logs the value.
	 */
	private int RetreivePreferences() {
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Galdebex",
				MODE_PRIVATE);
		int isPur = sharedPreferences.getInt(GlobalState.productID1 + "_isPurchased", 0);

		return isPur;
	}

	/**
	 * Registers GaldebexPurchasingListener with the application context so purchase callbacks can
	 * arrive; onCreate calls it on the non-IabHelper path, before any PurchasingService.purchase.
	 */
	private void setupIAPOnCreate() {
		final PurchasingListener purchasingListener = new GaldebexPurchasingListener();
		Log.d(TAG, "onCreate: registering PurchasingListener");
		PurchasingService.registerListener(this.getApplicationContext(),
				purchasingListener);
	}
}
