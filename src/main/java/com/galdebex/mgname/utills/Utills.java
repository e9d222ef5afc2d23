/*
 * Static and instance helpers for a magazine reader app. They check network state and compare a
 * server timestamp with the version_date in a downloaded issue's meta.json. They also measure the
 * screen, fetch and decode cover images, create per-issue folders, start issue downloads, and read
 * and write many preference values. Most issue paths are AppConstants.FOLDER_HIDDEN_CONTENTS, then
 * the int stored under the "MagazineID" preference, then an issue folder name. So saveMagazineID
 * must run before folders or files are created or looked up, or everything lands under ID 0.
 * Settings live in the default shared preferences, while login tokens go to a separate
 * "tvishitablish" preferences file.
 */
package com.galdebex.mgname.utills;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdebex.mgname.entity.Magazine;
import com.galdebex.mgname.etipboekmuziekoppapier.GlobalState;
import com.galdebex.mgname.tasks.AsyncFileDownloader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class Utills {
	/**
	 * Log tag shared by several methods below; some methods log with other or empty tags instead.
	 */
	public static String TAG="UTils";
	
	/**
	 * Instance version of checkInternetConnection1 with identical logic. It is false when there is
	 * no active network (null NetworkInfo) or when the active one is still connecting.
	 */
	public boolean checkInternetConnection(Activity activity)
	{
	    ConnectivityManager connMgr = (ConnectivityManager) 
	            activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    boolean isConnected = networkInfo!= null && networkInfo.isConnected();
		return isConnected;
	}
			 
	 /**
	  * True only when both timestamps parse and the server one is strictly later. Equal times give
	  * false. If meta.json is missing or lacks version_date, the stored value is "", getDate
	  * returns null, and the result is false, so no update is reported.
	  */
	 public static boolean getUpdateStatus(Activity act, String baseFolderName, String xmlDate){
	
		 boolean isUpdate = false;
         
         Date serverDate;
         Date filesDate;
         
         serverDate = getDate(xmlDate);		
         filesDate = getDate(getMagazineVersionDate(act, baseFolderName));
         
 		// getDate returns null for any string without "T" or that fails to parse, so both must be
 		// checked before comparing.
 		if(filesDate != null && serverDate != null){
 			
 			if(serverDate.after(filesDate)){
 				isUpdate = true;	
 			}
 		}
         return isUpdate;
	 }
	 
	 /**
	  * Splits an ISO-style timestamp at the first "T" and cuts the time part at the first "+" or
	  * "-" to drop the offset. It rejoins the two with a space and parses them as yyyy-MM-dd
	  * HH:mm:ss in UTC. The offset is discarded, not applied, so "10:15:30+02:00" is read as
	  * 10:15:30 UTC. The input must not be null, since contains is called on it directly.
	  */
	 public static Date getDate(String xmlDate){
		 Date toDate=null;
		 String xmlDate1 = "";
		 String xmlTime  = "";
		 String xmlTime1 = "";
		 // Strings without a "T" skip parsing entirely and yield null.
		 if(xmlDate.contains("T")){
			  xmlDate1 = xmlDate.substring(0,xmlDate.indexOf("T"));
			  xmlTime = xmlDate.substring(xmlDate.indexOf("T")+1,xmlDate.length());
			  // The "-" test runs only on the time part, so the dashes inside the date do not cut
			  // anything.
			  if(xmlTime.contains("+")){		 
				  xmlTime1 = xmlTime.substring(0,xmlTime.indexOf("+"));	 
			  }else if(xmlTime.contains("-")){
				  xmlTime1 = xmlTime.substring(0,xmlTime.indexOf("-"));
			  }else{
				  xmlTime1 = xmlTime;
			  } 
			  
			   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			   // Parsing in UTC makes the comparison in getUpdateStatus independent of the
			   // device's time zone.
			   sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			   
				try
				{
					String dateStr = xmlDate1+" "+xmlTime1;					
					// DateFormat.parse stops after the pattern is filled, so a trailing "Z" or
					// fractional seconds left in the time text are ignored rather than causing a
					// ParseException.
					toDate = sdf.parse(dateStr);
				}
				catch(ParseException e)
				{
					e.printStackTrace();
				}			 

		 }
		 return toDate;
	 }
	 
	 /**
	  * Reads <hidden contents>/<magazine ID>/<baseFolderName>/MagazineContents/meta.json into one
	  * buffer, parses it as JSON and returns version_date. It returns "" on any failure: a missing
	  * file, bad JSON or an absent key.
	  */
	 public static String getMagazineVersionDate(Context context, String baseFolderName){	 
		 FileInputStream reader = null;
		 String versionData = "";
		 try 
		 {
			 String metaJSONPath = 	"";
			 metaJSONPath = AppConstants.FOLDER_HIDDEN_CONTENTS + RetreiveMagazineID(context) + "/" + baseFolderName + "/" + 
					 			"MagazineContents" + "/" + "meta.json";
			
			 
			 File metaJSONPathFile = new File( metaJSONPath);
			 reader = new FileInputStream(metaJSONPathFile);
			
			 // The buffer is sized from available() and filled by a single read; the bytes are
			 // decoded with the platform default charset.
			 int size = reader.available();
	         byte[] buffer = new byte[size];
	         reader.read(buffer);
		     String JSONMessage = new String(buffer);
		     JSONObject magazineMeta = null;
		     magazineMeta = new JSONObject(JSONMessage);
		     
		     if(magazineMeta.has("version_date"))
		     {
		    	 versionData = magazineMeta.optString("version_date");
		     }	
		     return versionData;
		 } 
		 catch (Exception e) 
		 {			
			e.printStackTrace();
			return versionData;
		 }
		 finally 
		 {
			 // Runs on every exit, including both returns above, so the stream is closed whether
			 // parsing succeeded or not.
			 try 				 
			 {
				if(reader != null)
				reader.close();		
			 }
			 catch (IOException ioe) 
			 {
				ioe.printStackTrace();
			 }
		}
	
	 }
	 
	 /**
	  * Static form of the connectivity check; needs an Activity only to reach the connectivity
	  * system service.
	  */
	 public static boolean checkInternetConnection1(Activity activity)
	 {
	    ConnectivityManager connMgr = (ConnectivityManager) 
	            activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    boolean isConnected = networkInfo!= null && networkInfo.isConnected();
		return isConnected;
	 }
	
    /**
     * Physical diagonal in inches from pixel counts and per-axis dpi. For example, 1280x800 px at
     * 213 dpi gives about 6.01 by 3.76 inches, so roughly 7.09. getBitmapfromSD compares this
     * against 7.
     */
    public static double getScreenSize(Activity act){
    	DisplayMetrics dm = new DisplayMetrics();
    	act.getWindowManager().getDefaultDisplay().getMetrics(dm);

    	// int divided by float gives float division, so fractional inches are kept.
    	float  yInches= dm.heightPixels/dm.ydpi;
    	float  xInches= dm.widthPixels/dm.xdpi;
    	double diagonalInches = Math.sqrt(Math.pow(xInches, 2)+Math.pow(yInches, 2));

		return diagonalInches;
    }
	 
    /**
     * Decides orientation from the current default display's width and height rather than the
     * configuration. Equal sides give ORIENTATION_SQUARE, a width smaller than the height gives
     * PORTRAIT (for example 800x1280), and anything else gives LANDSCAPE.
     */
    public static int getScreenOrientation(Activity act){
    	
    	int returnValue = 0;
    	
    	   Display getOrient = act.getWindowManager().getDefaultDisplay();
    	    if(getOrient.getWidth()==getOrient.getHeight()){
    	        returnValue = Configuration.ORIENTATION_SQUARE;
    	    } else { 
    	        if(getOrient.getWidth() < getOrient.getHeight()){
    	        returnValue = Configuration.ORIENTATION_PORTRAIT;
    	        }else { 
    	            returnValue = Configuration.ORIENTATION_LANDSCAPE;
    	    }
    	}
    	return returnValue;
    	
    }
    
	/**
	 * Prefers the telephony device ID and falls back to Settings.Secure.ANDROID_ID when that is
	 * null. Any exception during the lookup is logged and turned into a null return, so callers
	 * must handle null.
	 */
	public static String getUniqueDeviceId(Context mContext){
		String uuid = null;
		try{
			TelephonyManager tManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);

			uuid = tManager.getDeviceId();

			if(tManager.getDeviceId()==null){
				uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}catch(Exception e){
			Log.v("snooze","exception getUniqueDeviceId "+ e);
			uuid = null;
		}
		
		return uuid;
	}
	 
	   /**
	    * Fetches GlobalState.magazineURL + name unless path/baseFolderName/cover/<last segment>
	    * already exists. It stores the bytes in the folder returned by getPath. For example, name
	    * "img/c/a.jpg" is checked and saved as .../cover/a.jpg. The network read runs on the
	    * calling thread, and failures inside the try are printed and swallowed.
	    */
	   public void downloadImage(String name,String baseFolderName,File path, Activity act){

	    		// name must contain a "/"; this substring runs outside the try, so an index
	    		// exception would reach the caller. The segment keeps its leading slash, so it is
	    		// appended straight after "/cover".
	    		String fName = name.substring(name.lastIndexOf("/"), name.length());
	    		File file = new File(path, baseFolderName+"/cover"+fName);
	    		// This hidden-contents path is only logged; the existence check and the write both
	    		// use the path argument.
	    		String folderPathForCoverImage = AppConstants.FOLDER_HIDDEN_CONTENTS+RetreiveMagazineID(act)+"/"+baseFolderName+"/cover"+fName;
				Log.i("Utills--> folderPathForCoverImage: ", ""+folderPathForCoverImage);

	    		if(file.exists()){
	    			Log.d(TAG,"This Image is Already downloaded");
	    		}else{

				    
					   String url = GlobalState.magazineURL+name;
					   
					    try {
					        URL aURL = new URL(url);
					        URLConnection conn = aURL.openConnection();
					        conn.connect();
					        InputStream is = conn.getInputStream();
					        BufferedInputStream bis = new BufferedInputStream(is);
					        // Growable buffer that starts at 5000 bytes; the loop below copies the
					        // whole response into it one byte at a time.
					        ByteArrayBuffer baf = new ByteArrayBuffer(5000);
					        int current = 0;
					        try {
					        	while ((current = bis.read()) != -1) {
					                	baf.append((byte) current);
					        	}
					        } finally {
					        	// Closed in finally so a read failure part way through still
					        	// releases the connection stream.
					        	bis.close();
					        }

					               String s = name.substring(name.lastIndexOf("/"), name.length());
					               Log.d(TAG,"s : "+ s);
					         // getPath creates the base and cover folders first, so the
					         // FileOutputStream has a parent to open into.
					         File mFile = new File(getPath(baseFolderName, path) + "/"+s);
					         FileOutputStream fos = new FileOutputStream(mFile);
					         try {
					         	fos.write(baf.toByteArray());
					         	fos.flush();
					         } finally {
					         	fos.close();
					         }

					    } catch (Exception e) {
					       e.printStackTrace();	
					    }
				   
					   }
	 }
   
	   /**
	    * Creates path/baseFolderName and then its cover child, one level each with mkdir, so path
	    * itself must already exist. Returns the cover folder even if creation failed.
	    */
	   public File getPath(String baseFolderName,File path){
		       Log.d("","path : "+path);
		        File file = new File(path, "/"+baseFolderName);
		    	
		    	if(!file.exists()){
		    		file.mkdir();
		    	}
		    	File file1=new File(file,"/cover");
		    	if(!file1.exists()){
		    		file1.mkdir();
		    	}
		    	Log.d("","file 2 : "+file1);
		    	
		    	return file1;
	   }
	   /**
	    * True only for the MEDIA_MOUNTED state; a read-only mount or a missing card both give
	    * false.
	    */
	   public  boolean isSDCardPresent() {

			   boolean status = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			   if(status){
				 status = true;
			   }else{
					status = false;
			   }
			   

		    return status;
		}
	 /**
	  * Returns the last path segment including its slash, for example "a/b/c.png" gives "/c.png".
	  * Input without "/" throws an index exception.
	  */
	 public static String getImageNamefromURL(String n){
		 
		 String s =  n.substring(n.lastIndexOf("/"), n.length());
		 
		 return s;
	 }
	/**
	 * Decodes the cover stored at <hidden contents>/<magazine ID>/<magazine.id>/cover plus the
	 * thumb_portrait_large file name. All four orientation and size branches build this same path.
	 * BitmapFactory.decodeFile returns null when the file is absent or undecodable.
	 */
	public static Bitmap getBitmapfromSD(Magazine magazine,Activity act){
		

		String folderPath = AppConstants.FOLDER_HIDDEN_CONTENTS+RetreiveMagazineID(act)+"/";
		
		File mfile;
		if(Utills.getScreenOrientation(act) == Configuration.ORIENTATION_PORTRAIT){
			if(Utills.getScreenSize(act) >= 7)
				mfile = new File(folderPath+magazine.id+"/cover"+getImageNamefromURL(magazine.thumb_portrait_large));
			else
				mfile = new File(folderPath+magazine.id+"/cover"+getImageNamefromURL(magazine.thumb_portrait_large));
			
		}else{
			if(Utills.getScreenSize(act) >= 7)
				mfile = new File(folderPath+magazine.id+"/cover"+getImageNamefromURL(magazine.thumb_portrait_large));
			else
				mfile = new File(folderPath+magazine.id+"/cover"+getImageNamefromURL(magazine.thumb_portrait_large));
		}
		Log.d("","image path : "+mfile.getAbsolutePath());
		Bitmap bit = BitmapFactory.decodeFile(mfile.getAbsolutePath());
	
		return bit;
		
	}
	   /**
	    * Stores an int under the caller's key. RetreiveMagazineID reads "MagazineID", so that key
	    * must be used for folder paths to pick the value up. commit writes synchronously.
	    */
	   public static void saveMagazineID(String key, int value,Context context) {
		    SharedPreferences sharedPref = 
		    		PreferenceManager.getDefaultSharedPreferences(context);
		    SharedPreferences.Editor editor = sharedPref.edit();
		    editor.putInt(key, value);
		    editor.commit();
		}
	   
	   
	   
	   /**
	    * Counterpart of retreiveMagazineName, which reads the key "MagazineName".
	    */
	   public static void saveMagazineName(String key, String value,Context context) {
		    SharedPreferences sharedPref = 
		    		PreferenceManager.getDefaultSharedPreferences(context);
		    SharedPreferences.Editor editor = sharedPref.edit();
		    editor.putString(key, value);
		    editor.commit();
		}

	/**
	 * Counterpart of RetreiveCoverFlow, which reads the key "CoverFlow".
	 */
	public static void saveCoverFlow(String key, String value,Context context) {
		    SharedPreferences sharedPref = 
		    		PreferenceManager.getDefaultSharedPreferences(context);
		    SharedPreferences.Editor editor = sharedPref.edit();
		    editor.putString(key, value);
		    editor.commit();
		}

	   /**
	    * Counterpart of RetreiveBgPrefix, which reads the key "BgPrefix".
	    */
	   public static void saveBgPrefix(String key, String value,Context context) {
		    SharedPreferences sharedPref = 
		    		PreferenceManager.getDefaultSharedPreferences(context);
		    SharedPreferences.Editor editor = sharedPref.edit();
		    editor.putString(key, value);
		    editor.commit();
		}
	   
	   /**
	    * Counterpart of RetreiveBannerPortrate, which reads the key "BannerPortrate".
	    */
	   public static void saveBannerPortrate(String key, String value,Context context) {
		    SharedPreferences sharedPref = 
		    		PreferenceManager.getDefaultSharedPreferences(context);
		    SharedPreferences.Editor editor = sharedPref.edit();
		    editor.putString(key, value);
		    editor.commit();
		}
	   
	   
	   
	   /**
	    * Counterpart of RetreiveBannerLandscape, which reads the key "BannerLandscape".
	    */
	   public static void saveBannerLandscape(String key, String value,Context context) {
		    SharedPreferences sharedPref = 
		    		PreferenceManager.getDefaultSharedPreferences(context);
		    SharedPreferences.Editor editor = sharedPref.edit();
		    editor.putString(key, value);
		    editor.commit();
		} 
	   /**
	    * Counterpart of RetreivePassword, which reads the key "password"; the value is stored as
	    * given.
	    */
	   public static void savePassword(String key, String value,Context context) {
		    SharedPreferences sharedPref = 
		    		PreferenceManager.getDefaultSharedPreferences(context);
		    SharedPreferences.Editor editor = sharedPref.edit();
		    editor.putString(key, value);
		    editor.commit();
		} 


	   /**
	    * Pairs with RetriveInlineFull, which reads the key "inlineMode".
	    */
	   public static void saveInlineFull(String key, String value,Context context) {
		    SharedPreferences sharedPref = 
		    		PreferenceManager.getDefaultSharedPreferences(context);
		    SharedPreferences.Editor editor = sharedPref.edit();
		    editor.putString(key, value);
		    editor.commit();
		}

	   /**
	    * Returns the stored text, or the string "false" when unset, so callers compare strings
	    * rather than booleans.
	    */
	   public static String RetriveInlineFull(Context context) {
		    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		    String key = "inlineMode";
		    String inlineStatus = "";
		    inlineStatus = sharedPref.getString(key,"false");
		    return inlineStatus;
		}
	   
	   


	   /**
	    * Pairs with RetriveDedicatedLandscape, which reads the key "dedicatedLandscape".
	    */
	   public static void saveDedicatedLandscape(String key, String value,Context context) {
		    SharedPreferences sharedPref = 
		    		PreferenceManager.getDefaultSharedPreferences(context);
		    SharedPreferences.Editor editor = sharedPref.edit();
		    editor.putString(key, value);
		    editor.commit();
		}

	   
	   /**
	    * Same string convention as RetriveInlineFull: "false" when nothing was saved.
	    */
	   public static String RetriveDedicatedLandscape(Context context) {
		    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		    String key = "dedicatedLandscape";
		    String dedicatedLandscapeStatus = "";
		    dedicatedLandscapeStatus = sharedPref.getString(key,"false");
		    return dedicatedLandscapeStatus;
		}
	   
	   
	   
	   
	   /**
	    * Pairs with RetreivePasswordEnabled, which reads the boolean key "passwordEnable".
	    */
	   public static void savePasswordEnabled(String key, boolean value,Context context) {
		    SharedPreferences sharedPref = 
		    		PreferenceManager.getDefaultSharedPreferences(context);
		    SharedPreferences.Editor editor = sharedPref.edit();
		    editor.putBoolean(key, value);
		    editor.commit();
		}
	   
	   
	   /**
	    * The key combines the magazine ID and issue folder, for example ID 12 and folder "issue5"
	    * give "12_issue5". Each issue of each magazine therefore keeps its own flag.
	    */
	   public static void saveUpdateStatus(Context context, String baseFolderName ,boolean value) {
		    SharedPreferences sharedPref = 
		    		PreferenceManager.getDefaultSharedPreferences(context);
		    SharedPreferences.Editor editor = sharedPref.edit();
		    String key =  RetreiveMagazineID(context)+"_"+baseFolderName;
		    editor.putBoolean(key, value);
		    editor.commit();
		}
	   
	   /**
	    * Builds the same composite key as saveUpdateStatus and defaults to false when no flag was
	    * saved.
	    */
	   public static boolean RetriveUpdateStatus(Context context, String baseFolderName) {
		    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		    
		    String key =  RetreiveMagazineID(context)+"_"+baseFolderName;
		     
		    boolean updateStatus = false;
		    updateStatus = sharedPref.getBoolean(key,false);
		    return updateStatus;
		}
	   
	   public static boolean RetreivePasswordEnabled(Context context) {
		    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		    String key = "passwordEnable";
		    boolean passwordStatus = false;
		    passwordStatus = sharedPref.getBoolean(key,false);
		    return passwordStatus;
		}

	   public static String RetreivePassword(Context context) {
		    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		    String key = "password";
		    String password = "";
		    password = sharedPref.getString(key,"");
		    return password;
		}
	   

	   public static String RetreiveBannerLandscape(Context context) {
		    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		    String key = "BannerLandscape";
		    String url = "";
		    url = sharedPref.getString(key,"");
		    return url;
		}
	   

	   public static String RetreiveBannerPortrate(Context context) {
		    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		    String key = "BannerPortrate";
		    String url = "";
		    url = sharedPref.getString(key,"");
		    return url;
		}
	   
		public static String RetreiveBgPrefix(Context context) {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			String key = "BgPrefix";
			String prefix = "";
			prefix = sharedPref.getString(key, "");
			return prefix;
		}

	   public static String RetreiveCoverFlow(Context context) {
		    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		    String key = "CoverFlow";
		    String prefix = "";
		    prefix = sharedPref.getString(key,"");
		    return prefix;
		}
	   /**
	    * Returns 0 when nothing was saved, and that 0 then appears as the folder name in every
	    * path built from it.
	    */
	   public static int RetreiveMagazineID(Context context) {
		    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		    String key = "MagazineID";
		    int magzineID = 0;
		    magzineID = sharedPref.getInt(key,0);
		    return magzineID;
		}
	   
	   public static String retreiveMagazineName(Context context) {
		    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		    String key = "MagazineName";
		    String magName = "";
		    magName = sharedPref.getString(key,"");
		    return magName;
		}
		

		/**
		 * Opens a file from the APK assets and decodes it. An open failure is printed, not
		 * rethrown, and the stream is closed after decoding when it was opened.
		 */
		public static Bitmap getBitmapFromAsset(String strName,Activity act)
	    {
	        AssetManager assetManager = act.getAssets();

	        InputStream istr = null;
	        try {
	            istr = assetManager.open(strName);
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        Bitmap bitmap = BitmapFactory.decodeStream(istr);
	        try {
	            if (istr != null)
	                istr.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }

	        return bitmap;
	    }
		
		
	   /**
	    * mkdirs also creates missing parents and leaves existing folders alone; its results are
	    * not checked.
	    */
	   public static void createFolders(){
		   
		      File magzineFolder = new File(AppConstants.FOLDER_ROOT);
		      magzineFolder.mkdirs();
		      File magzineContent = new File(AppConstants.FOLDER_HIDDEN_CONTENTS);
		      magzineContent.mkdirs();

	   }
	   
	   /**
	    * Ensures <hidden contents>/<magazine ID>/<productId>/ exists and returns it with a
	    * trailing slash, so callers append file names directly. The path is returned even if
	    * mkdirs fails.
	    */
	   public static String createMagazineDownloadPath(String productId,Context activity){
		   
		   String dirPath = AppConstants.FOLDER_HIDDEN_CONTENTS+RetreiveMagazineID(activity)+"/"+productId+"/";
		   
		   
		   File magzineContent = new File(dirPath);
		   magzineContent.mkdirs();
		   Log.i("Utils -- dirPath", dirPath+"");
		   return dirPath;
		   
	   }
	   
	   
	   /**
	    * Same issue folder plus MagazineContents/. getMagazineVersionDate and isMagazineDownloaded
	    * rely on this layout.
	    */
	   public static String createMagazineContentPath(String productId,Context activity){
		   
		   String dirPath = AppConstants.FOLDER_HIDDEN_CONTENTS+RetreiveMagazineID(activity)+"/"+productId+"/"+"MagazineContents"+"/";
		   
		   
		   File magzineContent = new File(dirPath);
		   magzineContent.mkdirs();
		   
		   return dirPath;
		   
	   }
	   
	   
	   /**
	    * Builds exactly the same folder as createMagazineDownloadPath.
	    */
	   public static String createUnZipPath(String productId,Context activity){
		   
		   String dirPath = AppConstants.FOLDER_HIDDEN_CONTENTS+RetreiveMagazineID(activity)+"/"+productId+"/";
		   
		   
		   File magzineContent = new File(dirPath);
		   magzineContent.mkdirs();
		   
		   return dirPath;
		   
	   }
	   /**
	    * Creates the issue folder, builds the store.php download URL and starts
	    * AsyncFileDownloader with the progress views, button and activity. For ID 12 and product
	    * "p1" the URL is magazineURL +
	    * "store.php?action=download&magazine_id=12&product_id=p1&retina=" + RETINA_DISPLAY_INT.
	    */
	   public static void downloadMagazineContents(Activity mContext,Magazine magazineEntity,
											   ProgressBar progressBar,
											   TextView progressTextView, Button downloadButton) {
		   
		   String productId = magazineEntity.product_id;
		   
		   // The save folder is named from magazineEntity.id, while the URL carries product_id.
		   String saveToPath = createMagazineDownloadPath(magazineEntity.id, mContext);
		   
		   int magazineId = RetreiveMagazineID(mContext);
		   String downloadUrl = GlobalState.magazineURL + "store.php?action=download";
		   downloadUrl += "&magazine_id="+magazineId;
		   downloadUrl += "&product_id="+productId; 
		   downloadUrl += "&retina="+GlobalState.RETINA_DISPLAY_INT; 
		   Log.i("Utils.downloadMagazineContents:", "downloadUrl: "+downloadUrl);
		   
		   AsyncFileDownloader mAsyncTask = new AsyncFileDownloader(progressBar, 
																progressTextView,  downloadUrl, saveToPath,magazineEntity,downloadButton,mContext);
		   
		   mAsyncTask.execute("");
		   
	   }
	   
	   /**
	    * Counts an issue as downloaded only when MagazineContents/images exists and its files
	    * total more than 10 bytes; a single 4-byte file gives false. Calling this also creates the
	    * MagazineContents folder, as a side effect of createMagazineContentPath.
	    */
	   public static boolean isMagazineDownloaded(String productId,Context mContext){
		   
		   String dirPath = createMagazineContentPath(productId,mContext)+"images";
		   File magazineContentFile = new File(dirPath);
		   if( magazineContentFile.exists() && (dirSize(magazineContentFile) > 10) ){
			   Log.v(TAG, "dirSize "+ dirSize(magazineContentFile) + " path "+ magazineContentFile.getAbsolutePath());
			   return true;
		   }else{
			   Log.v(TAG, "dirSize "+ dirSize(magazineContentFile)+ " path "+ magazineContentFile.getAbsolutePath());
			   return false;
		   }
	   }
	   
	   /**
	    * Looks for <issue folder>/<productId>_archive.zip, for example p1/p1_archive.zip, without
	    * reading it.
	    */
	   public static boolean isMagazineArchived(String productId,Context mContext){
		   
		   String dirPath = AppConstants.FOLDER_HIDDEN_CONTENTS+RetreiveMagazineID(mContext)+"/"+productId+"/"+productId+"_archive.zip";
		   File magazineContentFile = new File(dirPath);

			   return magazineContentFile.exists();
		   }
	   
	   
	   
	   
	   public static boolean isMagazineUpdateAvailable(String productId,Context mContext){
		   
		   
		   return false;
	   }
	   
	   
	   
	    /**
	     * Total size in bytes of all files under dir, found by recursing into subfolders; a folder
	     * that does not exist counts as 0.
	     */
	    private static long dirSize(File dir)
	    {
	        if (dir.exists()) 
	        {
	            long result = 0;
	            File[] fileList = dir.listFiles();
	            for(int i = 0; i < fileList.length; i++)
	            {
	                // Recursive call if it's a directory
	                if(fileList[i].isDirectory())
	                    result += dirSize(fileList[i]);
	                else
	                    // Sum the file size in bytes
	                    result += fileList[i].length();
	            }
	            return result; // return the file size
	        }
	        return 0;
	    }	
	   
	    /**
	     * Builds a rectangle with all eight corner radii at 0 and hands it to CustomShapeDrawable
	     * with the parsed colors and thickness. It then pads the view by the thickness on every
	     * side. Color.parseColor throws IllegalArgumentException on a malformed color string.
	     */
	    public static void drawBorderedRect(View v, String bgColor,String borderColor,int thickness){
	    	
			RoundRectShape rectShape33 = new RoundRectShape( new float[] { 0,0,0,0,0,0,0, 0 }, null, null);
	    	ShapeDrawable sdOff = new CustomShapeDrawable(rectShape33, Color.parseColor(bgColor), Color.parseColor(borderColor), thickness);
	    	
	    	v.setPadding(thickness, thickness, thickness, thickness);
	    	
	    	v.setBackgroundDrawable(sdOff);
	    }
	    
	    public static void saveFBAccessToken(Context mContext,String accessToken){
	    	// Uses the separate "tvishitablish" file with MODE_MULTI_PROCESS, not the default
	    	// preferences used above.
	    	SharedPreferences settings = mContext.getSharedPreferences("tvishitablish",Context.MODE_MULTI_PROCESS );
            SharedPreferences.Editor editor = settings.edit();

            editor.putString( "fb_token", accessToken);
            editor.commit();
            // Only the fact of saving is logged, and only in debug builds; the token itself is not
            // written to the log.
            if( GlobalState.IS_DEBUG )
            Log.v(TAG, "fb access token save4d");
	    }
	    
	    
	    public static String getFBToken(Context mContext){
	    	 SharedPreferences settings = mContext.getSharedPreferences("tvishitablish" ,Context.MODE_MULTI_PROCESS);
	    	 // Returns null when no token has been saved.
	    	 String access_token = settings.getString( "fb_token", null);
	    	 if(  GlobalState.IS_DEBUG )
	         Log.v(TAG, "fb access token retrieved");
	         
	         return access_token;
	    }
	    
	    
	    /**
	     * Token and secret are written in one commit, so they are saved together.
	     */
	    public static void saveTwitterAccessToken(Context mContext,String accessToken, String accessSecret){
	    	SharedPreferences settings = mContext.getSharedPreferences("tvishitablish",Context.MODE_MULTI_PROCESS );
            SharedPreferences.Editor editor = settings.edit();

            editor.putString( "twitter_token", accessToken);
            editor.putString( "twitter_secret", accessSecret);
            editor.commit();
            if(  GlobalState.IS_DEBUG )
            Log.v(TAG, "twitter access token save4d");
	    }
	    
	    /**
	     * Index 0 holds the token and index 1 the secret, each null when unset. The debug log
	     * prints the array reference, not its contents.
	     */
	    public static String[] getTwitterToken(Context mContext){
	    	 SharedPreferences settings = mContext.getSharedPreferences("tvishitablish" ,Context.MODE_MULTI_PROCESS);
	    	 String[] twitterTokens = new String[2];
	    	 twitterTokens[0] = settings.getString( "twitter_token", null);
	    	 twitterTokens[1] = settings.getString( "twitter_secret", null);


	    	 if(  GlobalState.IS_DEBUG )
	         Log.v(TAG, "twitter access token retrieved "+ twitterTokens );
	         
	         return twitterTokens;
	    }
	    
	    /**
	     * Formats epoch milliseconds as yyyy-MM-dd in the device's default time zone, unlike
	     * getDate(String), which parses in UTC. An instant close to midnight UTC can therefore
	     * show a different day than UTC would.
	     */
	    public static String getDate(long milliSeconds)
	    {
	    	String dateFormat = "yyyy-MM-dd";
	   	 // Create a DateFormatter object for displaying date in specified format.
	    SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
	 
	    // Create a calendar object that will convert the date and time value in milliseconds to date. 
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(milliSeconds);
	    return formatter.format(calendar.getTime());
	    }
}
