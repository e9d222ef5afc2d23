package com.galdebex.mgname.utills;

import android.os.Environment;

public class AppConstants {
	public static final String FOLDER_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Magazines";
	// each magazine's issues go below it: <id of the magazine>/<id of the issue>/
	public static final String FOLDER_HIDDEN_CONTENTS = FOLDER_ROOT + "/.contents/";
}
