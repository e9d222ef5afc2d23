/*
 * Tests the portrait reader on the free issue "101". downloaded launches the app, refreshes,
 * downloads the issue and records its contents folder, so a test can edit the downloaded files
 * (page js, images, structure.json) before open starts the reader and keeps its controller.
 * Helpers fetch a page's view from the pager adapter, list the views of a type under a parent in
 * child order, and mimic leaving for a started activity and returning by driving the controller's
 * lifecycle. Tests annotated with the land qualifier run the reader in landscape, where each pager
 * item holds a spread.
 */
package com.galdebex.mgname.etipboekmuziekoppapier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.galdebex.mgname.utills.Utills;
import com.galdebex.mgname.views.CustomVideoView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


/** The portrait reader on the free issue, downloaded from the store stand-in and opened from the Grid. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	/**
	 * Holds the copy of the store that one test edits.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Activity grid;
	MagazineDetailActivity reader;
	ActivityController<?> readerRun;
	/**
	 * Folder of the downloaded issue; tests join file names straight onto it, so it ends with a
	 * separator.
	 */
	String contents;

	@Before
	public void setUp() throws Exception {
		AppRun.fresh();
	}

	@After
	public void tearDown() {
		AppRun.stopStore();
	}

	/** first launch, Refresh, Download on the free issue: its button, now "Open" */
	Button downloaded() throws Exception {
		AppRun.refresh(AppRun.launch());
		grid = AppRun.current();
		// In this cell layout the text view's parent is the cell that holds the button.
		View cell = (View) AppRun.find(grid.findViewById(R.id.gridView1), "Nummer 1").getParent();
		Button button = (Button) cell.findViewById(R.id.buttond);
		button.performClick();
		AppRun.waitFor(() -> "Open".equals(button.getText().toString()));
		contents = Utills.createMagazineContentPath("101", grid);
		return button;
	}

	void open(Button button) throws Exception {
		button.performClick();
		reader = AppRun.next(grid);
		// Kept so tests can pause, stop, restart, resume or rotate this reader.
		readerRun = AppRun.last;
	}

	/** the view of the pager's item */
	View page(int item) {
		// instantiateItem returns the fragment the adapter holds for the item, and its view is
		// that page.
		return ((Fragment) reader.pager.getAdapter().instantiateItem(reader.pager, item)).getView();
	}

	void turnTo(int item) {
		reader.pager.setCurrentItem(item);
		// Idling lets the work posted for the new page run before it is inspected.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the views of a type the fragment placed on the page: layers, then links, then hotspot triggers */
	static <T extends View> List<T> placed(View page, Class<T> type) {
		return placed(page, R.id.magazine_parent, type);
	}

	static <T extends View> List<T> placed(View page, int parentId, Class<T> type) {
		ViewGroup parent = (ViewGroup) page.findViewById(parentId);
		List<T> found = new ArrayList<>();
		for (int i = 0; i < parent.getChildCount(); i++) {
			// isInstance also counts subclasses, and the order is child order: layers, then links,
			// then hotspot triggers.
			if (type.isInstance(parent.getChildAt(i))) {
				found.add(type.cast(parent.getChildAt(i)));
			}
		}
		return found;
	}

	/** the bitmap a visible image view shows */
	static Bitmap image(View page, int id) {
		ImageView view = (ImageView) page.findViewById(id);
		// Checks visibility before casting, so a hidden image fails clearly.
		assertEquals(View.VISIBLE, view.getVisibility());
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	Intent started() {
		return shadowOf(reader).getNextStartedActivity();
	}

	/** the reader stops for the activity it started */
	void leaveFor(Intent started) throws Exception {
		// The reader is paused and stopped before the started activity opens, as when a user
		// leaves it.
		readerRun.pause().stop();
		AppRun.open(started);
	}

	/** that one is done: the reader is in front again */
	void back() {
		// Restarting and resuming runs the reader's return path, where the tests expect flags
		// cleared and the page kept.
		readerRun.restart().resume();
	}

	@Test
	public void paging_pagerShowsNextPage() throws Exception {
		open(downloaded());
		assertEquals(3, reader.pager.getAdapter().getCount());
		assertNotNull(image(page(0), R.id.magazine_image));
		assertEquals(1, placed(page(0), ImageView.class).size());
		turnTo(1);
		assertEquals(1, reader.pager.getCurrentItem());
		// page 1: its image, photo layer and hidden close layer
		assertNotNull(image(page(1), R.id.magazine_image));
		// Page 1 places three image views: the page image, the photo layer and the hidden close
		// layer.
		assertEquals(3, placed(page(1), ImageView.class).size());
	}

	@Test
	@Config(qualifiers = "land")
	public void paging_landscapeShowsTwoPagesASpread() throws Exception {
		Button button = downloaded();
		// page 2 has a hidden layer of its own under the id of page 1's close layer
		Path js = Paths.get(contents, "page-2-portrait.js");
		// Inserts before the layer list's closing "]," a hidden image layer whose id matches page
		// 1's close layer, so the test can tell whose layer a hotspot shows.
		Files.writeString(js, Files.readString(js).replace("\n],", ",\n {\"type\":\"image\",\"content\":\"media/close.png\","
				+ "\"width\":40,\"height\":40,\"left\":84,\"top\":40,\"hidden\":\"true\",\"id\":\"close1\"}\n],"));
		open(button);
		// Three pages give 3 / 2 + 1 = 2 items: item 0 holds the cover alone, item 1 holds pages 1
		// and 2.
		assertEquals(3 / 2 + 1, reader.pager.getAdapter().getCount());
		turnTo(1);
		assertNotNull(image(page(1), R.id.magazine_image1));
		assertNotNull(image(page(1), R.id.magazine_image2));
		// page 1 (image, photo, close layer) left, page 2 (with its video) right
		List<ImageView> left = placed(page(1), R.id.magazine_parent1, ImageView.class);
		assertEquals(3, left.size());
		assertEquals(1, placed(page(1), R.id.magazine_parent2, CustomVideoView.class).size());
		// page 1's hotspot shows page 1's close layer
		placed(page(1), R.id.magazine_parent1, Button.class).get(1).performClick();
		List<ImageView> shown = placed(page(1), R.id.magazine_parent1, ImageView.class);
		assertEquals(5, shown.size());
		// The new close layer (index 4) has the same top margin as page 1's own close layer (index
		// 2), so page 1's layer was used, not page 2's.
		assertEquals(((ViewGroup.MarginLayoutParams) left.get(2).getLayoutParams()).topMargin,
				((ViewGroup.MarginLayoutParams) shown.get(4).getLayoutParams()).topMargin);
	}

	/** Android recreates the reader in the new orientation */
	void rotate(String qualifiers) {
		// Changing the qualifiers and passing the new configuration makes the controller recreate
		// the reader, which is read back from the controller.
		RuntimeEnvironment.setQualifiers(qualifiers);
		readerRun.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		reader = (MagazineDetailActivity) readerRun.get();
	}

	@Test
	public void paging_rotatingShowsThePageThatWasShown() throws Exception {
		Button button = downloaded();
		// nine pages: 3 to 8 copies of page 2
		StringBuilder pages = new StringBuilder("{\"index\":0}");
		for (int p = 1; p < 9; p++) {
			pages.append(",{\"index\":").append(p).append("}");
			if (p > 2) {
				Files.copy(Paths.get(contents, "page-2-portrait.js"), Paths.get(contents, "page-" + p + "-portrait.js"));
				Files.copy(Paths.get(contents, "images/page-2p-image-0@2x~ipad.png"), Paths.get(contents, "images/page-" + p + "p-image-0@2x~ipad.png"));
			}
		}
		Files.writeString(Paths.get(contents, "structure.json"),
				"{\"sections\":[{\"articles\":[{\"pages\":[" + pages + "]}]}]}");
		open(button);
		turnTo(4);
		rotate("+land");
		// Nine pages give 9 / 2 + 1 = 5 spreads; spread k ≥ 1 holds pages 2k−1 and 2k, so page 4
		// falls in spread 2.
		assertEquals(5, reader.pager.getAdapter().getCount());
		assertEquals(2, reader.pager.getCurrentItem());
		turnTo(3);
		// Spread 3 holds pages 5 and 6, so portrait reopens on page 5, the spread's left page.
		rotate("+port");
		assertEquals(9, reader.pager.getAdapter().getCount());
		assertEquals(5, reader.pager.getCurrentItem());
	}

	@Test
	public void layers_imageTextAndVideoOnThePage() throws Exception {
		open(downloaded());
		// Text layers are web views loaded with HTML data; page 0's text scrolls vertically and
		// page 2's horizontally.
		String html = shadowOf(placed(page(0), WebView.class).get(0)).getLastLoadData().data;
		assertTrue(html.contains("Welkom bij nummer 1.") && html.contains("overflow-y: scroll"));
		turnTo(1);
		// the page image, the photo layer, the close layer hidden until its hotspot shows
		List<ImageView> images = placed(page(1), ImageView.class);
		assertEquals(3, images.size());
		assertNotNull(images.get(1).getDrawable());
		assertEquals(View.GONE, images.get(2).getVisibility());
		turnTo(2);
		html = shadowOf(placed(page(2), WebView.class).get(0)).getLastLoadData().data;
		assertTrue(html.contains("pagina 3.") && html.contains("overflow-x: scroll"));
		assertEquals(1, placed(page(2), CustomVideoView.class).size());
	}

	@Test
	public void layers_pageWithoutItsStructureFileShowsItsImage() throws Exception {
		Button button = downloaded();
		// Without page 1's js file, the page shows only its image.
		assertTrue(new File(contents + "page-1-portrait.js").delete());
		open(button);
		turnTo(1);
		assertNotNull(image(page(1), R.id.magazine_image));
		assertEquals(1, placed(page(1), ImageView.class).size());
	}

	@Test
	public void hyperlinks_toPageMailAndWebThenBackOnThePage() throws Exception {
		open(downloaded());
		List<Button> links = placed(page(0), Button.class);
		// The second link opens the web page; the flag stays set while the reader is away and is
		// cleared on return, with the pager still on item 0.
		links.get(1).performClick();
		Intent web = started();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1/info.html", web.getStringExtra("url"));
		leaveFor(web);
		assertTrue(GlobalState.isWebViewOpen);
		back();
		assertFalse(GlobalState.isWebViewOpen);
		assertEquals(0, reader.pager.getCurrentItem());

		// The first link on page 0 moves to item 2.
		links.get(0).performClick();
		assertEquals(2, reader.pager.getCurrentItem());

		turnTo(1);
		placed(page(1), Button.class).get(0).performClick();
		// The mail link starts a chooser around a send intent and records the current page, 1,
		// which the reader shows again after stopping and returning.
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("info@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(GlobalState.isEmailClicked);
		assertEquals(1, GlobalState.pageNo);
		readerRun.pause().stop();
		back();
		assertFalse(GlobalState.isEmailClicked);
		assertEquals(1, reader.pager.getCurrentItem());
	}

	@Test
	@Config(qualifiers = "land")
	public void hyperlinks_landscapeLinkGoesToThePagesSpread() throws Exception {
		Button button = downloaded();
		// page 1 links back to the cover, page 0, which item 0 shows
		Path js = Paths.get(contents, "page-1-portrait.js");
		// Turns page 1's mail link into a link to page 0, which sits in landscape item 0.
		Files.writeString(js, Files.readString(js).replace("\"mailto:info@example.com\"", "\"#page-0\",\"page\":\"0\""));
		open(button);
		turnTo(1);
		placed(page(1), R.id.magazine_parent1, Button.class).get(0).performClick();
		assertEquals(0, reader.pager.getCurrentItem());
	}

	@Test
	public void imageHotspot_showsOverlayAndCloseRemovesIt() throws Exception {
		open(downloaded());
		turnTo(1);
		ViewGroup parent = (ViewGroup) page(1).findViewById(R.id.magazine_parent);
		int before = parent.getChildCount();
		placed(page(1), Button.class).get(1).performClick();
		// The hotspot appends two children: the overlay and then its close layer.
		assertEquals(before + 2, parent.getChildCount());
		ImageView overlay = (ImageView) parent.getChildAt(before);
		ImageView close = (ImageView) parent.getChildAt(before + 1);
		assertEquals(400, ((BitmapDrawable) overlay.getDrawable()).getBitmap().getWidth());
		assertEquals(View.VISIBLE, close.getVisibility());
		// Close removes the overlay from the page and hides itself.
		close.performClick();
		assertNull(overlay.getParent());
		assertEquals(View.GONE, close.getVisibility());
	}

	@Test
	public void videoHotspot_fullScreenOrInlineThenBackOnThePage() throws Exception {
		open(downloaded());
		turnTo(2);
		Button trigger = placed(page(2), Button.class).get(0);
		trigger.performClick();
		Intent full = started();
		assertEquals(MediaPlayerActivity.class.getName(), full.getComponent().getClassName());
		// Full-screen play starts the media player activity with a video path inside the issue
		// folder.
		assertEquals(contents + "media/video.mp4", full.getStringExtra("videoPath"));
		leaveFor(full);
		assertTrue(GlobalState.isMediaPlayed);
		assertEquals(2, GlobalState.pageNo);
		back();
		assertFalse(GlobalState.isMediaPlayed);
		assertEquals(2, reader.pager.getCurrentItem());

		// With inline mode saved, the same trigger starts no activity and adds a second video view
		// to the page.
		Utills.saveInlineFull("inlineMode", "true", reader);
		trigger.performClick();
		assertNull(started());
		assertEquals(2, placed(page(2), CustomVideoView.class).size());
	}

	@Test
	public void back_toHomeOrGridByCoverFlow() throws Exception {
		open(downloaded());
		reader.onBackPressed();
		assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
		// The reader is finishing, but a second back still follows the saved setting; started()
		// consumes the first intent, so it then sees the Grid intent.
		assertTrue(reader.isFinishing());
		Utills.saveCoverFlow("CoverFlow", "false", reader);
		reader.onBackPressed();
		assertEquals(GridviewActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void back_issueFromHomeAfterAnotherFromTheGridStartsOnItsFirstPage() throws Exception {
		Path issue2 = AppRun.startStoreCopy(tmp.newFolder("magazines")).toPath().resolve("1/102/issue.json");
		// Edits issue 2 in a copy of the store so that it downloads without purchase, as the wait
		// for "Open" on its button shows.
		Files.writeString(issue2, Files.readString(issue2).replace(".issue2", ".free.issue2"));
		Button one = downloaded();
		Button two = (Button) ((View) AppRun.find(grid.findViewById(R.id.gridView1), "Nummer 2").getParent()).findViewById(R.id.buttond);
		two.performClick();
		AppRun.waitFor(() -> "Open".equals(two.getText().toString()));
		// Home opens issue 2, then the Grid issue 1, left on its second page
		BuyTest.select((HomeActivity) AppRun.launch()).findViewById(R.id.button1).performClick();
		AppRun.next(AppRun.current()).onBackPressed();
		AppRun.last.pause().stop();
		open(one);
		turnTo(1);
		reader.onBackPressed();
		readerRun.pause().stop();

		// Reopening issue 2 from Home must start on item 0, not on the page issue 1 was left on.
		BuyTest.select((HomeActivity) AppRun.launch()).findViewById(R.id.button1).performClick();
		reader = AppRun.next(AppRun.current());
		assertEquals("102", reader.magazineEntity.id);
		assertEquals(0, reader.pager.getCurrentItem());
	}

	@Test
	public void pages_jpgWhenNoPngAndPageWithoutImageLeftOut() throws Exception {
		Button button = downloaded();
		String images = contents + "images/";
		// A jpg is used when the png is missing; deleting page 2's image drops that page, leaving
		// 2 items.
		assertTrue(new File(images + "page-1p-image-0@2x~ipad.png").renameTo(new File(images + "page-1p-image-0@2x~ipad.jpg")));
		assertTrue(new File(images + "page-2p-image-0@2x~ipad.png").delete());
		open(button);
		assertEquals(2, reader.pager.getAdapter().getCount());
		turnTo(1);
		assertNotNull(image(page(1), R.id.magazine_image));
		assertEquals(3, placed(page(1), ImageView.class).size());
	}
}
