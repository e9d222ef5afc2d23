package com.galdebex.mgname.etipboekmuziekoppapier;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import store.StoreServer;

/**
 * The app's start, as a user has it: `mvn -q test -Dtest=AppStart`. The store
 * stand-in from stubs/ serves on this machine; the launcher opens the
 * newsstand, a first launch taps Refresh, and the screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@After
	public void stop() {
		AppRun.stopStore();
	}

	@Test
	public void start() throws Exception {
		AppRun.startStore(StoreServer.dataRoot());
		Activity screen = AppRun.launch();
		System.out.println("Store stand-in: " + GlobalState.magazineURL);
		System.out.println("Opened: " + screen.getClass().getSimpleName());
		// An empty list means a first launch. The refreshed screen is a new activity, so it is
		// fetched again.
		if (GlobalState.listofmagazine.isEmpty()) {
			System.out.println("No issues stored yet: tapping Refresh");
			AppRun.refresh(screen);
			screen = AppRun.current();
		}
		print(screen.getWindow().getDecorView(), "");
	}

	/** prints the texts the screen shows */
	static void print(View view, String indent) {
		// Invisible and gone views are skipped along with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String kind = view instanceof Button ? "[button] " : "";
			System.out.println(indent + kind + ((TextView) view).getText());
		}
		if (view instanceof GridView) {
			// getCount is the adapter's count, which can exceed the child views printed below.
			System.out.println(indent + "Grid of " + ((GridView) view).getCount() + " issues:");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), view instanceof GridView ? indent + "  - " : indent);
			}
		}
	}
}
