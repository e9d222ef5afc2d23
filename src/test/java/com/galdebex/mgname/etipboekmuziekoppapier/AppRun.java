package com.galdebex.mgname.etipboekmuziekoppapier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.amazon.device.iap.PurchasingService;
import com.android.trivialdrivesample.util.IabHelper;
import com.galdebex.mgname.utills.AppConstants;
import com.galdebex.mgname.utills.Zipper;

import store.StoreServer;

/**
 * Runs the app as a user does: the store stand-in on this machine, the launcher
 * from the manifest, and each activity the app starts.
 */
public class AppRun {
	static StoreServer store;
	static ActivityController<? extends Activity> last;

	/** as a new install: no files, GlobalState as at a start, the billing stand-ins unpaid, the store stand-in on its data */
	public static void fresh() throws IOException {
		// Files go first, then static state, then the billing state. The store starts last because
		// it sets magazineURL.
		Zipper.deleteDir(new File(AppConstants.FOLDER_ROOT));
		GlobalState.listofmagazine = new ArrayList<>();
		GlobalState.bookmarkedPagesIndexList = new ArrayList<>();
		GlobalState.folderPathForCoverImage = "";
		GlobalState.productID1 = "";
		GlobalState.pageNo = 0;
		MagazineDetailActivity.stoppedInLandscape = false;
		GlobalState.resume_page = -1;
		GlobalState.lastViewMagazinePos = -1;
		GlobalState.isDownloadInProgress = GlobalState.connectingTwitter = false;
		GlobalState.isMediaPlayed = GlobalState.isWebViewOpen = GlobalState.isEmailClicked = GlobalState.isStopCalled = false;
		HomeActivity.isSubscribed = false;
		HomeActivity.subscriptionDate = "";
		IabHelper.resetForTest();
		PurchasingService.resetForTest();
		startStore(StoreServer.dataRoot());
	}

	/** starts the store stand-in on the given data and points the app at it */
	public static void startStore(File magazines) throws IOException {
		// Stopped first so a second start never leaves an earlier server running.
		stopStore();
		store = new StoreServer(magazines);
		GlobalState.magazineURL = store.start();
	}

	/** starts the store stand-in on a copy of its data in the given folder, for a test to change */
	public static File startStoreCopy(File into) throws IOException {
		Path from = StoreServer.dataRoot().toPath();
		try (Stream<Path> files = Files.walk(from)) {
			// Files.walk yields each folder before its contents, so folders exist before their
			// files are copied.
			for (Path f : (Iterable<Path>) files::iterator) {
				// REPLACE_EXISTING lets the walk's root be copied onto into, which already exists.
				Files.copy(f, into.toPath().resolve(from.relativize(f).toString()),
						StandardCopyOption.REPLACE_EXISTING);
			}
		}
		startStore(into);
		return into;
	}

	public static void stopStore() {
		if (store != null) {
			store.stop();
			store = null;
		}
	}

	/** starts the manifest's launcher activity and returns the activity it opens */
	public static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Activity start = open(main);
		return next(start);
	}

	/** starts the activity the intent names, as Android does */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// Kept so current() follows this controller through recreates.
		last = controller;
		return controller.setup().get();
	}

	/** the activity last opened, as it is now (after a recreate, the new one) */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T current() {
		return (T) last.get();
	}

	/** starts the activity that the given one asked for last */
	public static <T extends Activity> T next(Activity from) throws Exception {
		// getNextStartedActivity removes the intent it returns, so each start can be taken only
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		}
		return open(intent);
	}

	/** taps the newsstand's Refresh and waits until the screen is rebuilt with the store's list */
	public static void refresh(Activity newsstand) throws Exception {
		View refresh = find(newsstand.getWindow().getDecorView(), "Refresh");
		refresh.performClick();
		// Done only when the current activity changes. A Refresh that keeps the same activity
		// times out.
		waitFor(() -> current() != newsstand);
	}

	/** the view that shows the text, or whose description is that text */
	public static View find(View view, String text) {
		// The content description is tested before the text, and the first match in depth-first
		// child order wins.
		if (text.equals(String.valueOf(view.getContentDescription()))
				|| view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** lets the main thread run until the condition holds (work runs on real background threads) */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 20 seconds. Each idle, which runs posted onPostExecute calls, is followed
		// by a check.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Sleeping hands time to the background threads the app started.
			Thread.sleep(20);
		}
	}
}
