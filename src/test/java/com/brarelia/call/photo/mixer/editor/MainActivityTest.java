/*
 * Robolectric tests of the launcher screen, MainActivity. They cover its full-screen window, the
 * ads line, the app grid filled from the feed at Global.TicktostartURL, grid cells and the ad icon
 * opening links or showing a toast when nothing can open them, the Next button, and back-press
 * behaviour online and offline. launch makes background tasks run inline so the feed is read
 * before any assertion. restoreFeed puts the feed address back after tests that point it
 * elsewhere.
 */
package com.brarelia.call.photo.mixer.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.prankcallads.ExitHelpActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Read before the test changes the static field, so restoreFeed can undo the change and later
	 * tests see the usual feed.
	 */
	private final String feed = Global.TicktostartURL;

	@After
	public void restoreFeed() {
		Global.TicktostartURL = feed;
	}

	/** Starts the manifest's launcher screen with the feed read at once, not in the background. */
	static MainActivity launch() {
		Context app = RuntimeEnvironment.getApplication();
		// Asserting the class of the launch intent checks that the manifest makes MainActivity the
		// launcher.
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
		// Tasks run on the calling thread, so the feed loads during setup. Idling the main looper
		// afterwards delivers whatever the tasks posted back.
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			public void execute(Runnable r) {
				r.run();
			}
		});
		MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	static String cellName(GridView grid, int position) {
		// Builds a fresh cell from the adapter instead of reading the laid-out grid, so positions
		// that are off screen can be checked too.
		View cell = grid.getAdapter().getView(position, null, grid);
		return ((TextView) cell.findViewById(R.id.appname)).getText().toString();
	}

	/** Presses a button of the dialog shown last and lets its message run. */
	static void press(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what Global.isAvalabeConnection treats as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void opensFullScreenWithNextAndBouncingAdIcon() {
		MainActivity main = launch();
		assertTrue((main.getWindow().getAttributes().flags
				& android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(main.findViewById(R.id.next).isShown());
		// A running animation on the icon stands for its bounce.
		assertTrue(main.findViewById(R.id.adview123).getAnimation() != null);
	}

	@Test
	public void onlineShowsAdsLineAndFeedApps() {
		MainActivity main = launch();
		TextView adby = (TextView) main.findViewById(R.id.Adby);
		assertEquals(Global.Adby, adby.getText().toString());
		GridView grid = (GridView) main.findViewById(R.id.gridView1);
		// The feed has twelve apps; the grid leaves the last one out.
		assertEquals(11, grid.getAdapter().getCount());
		assertEquals("Photo Blur", cellName(grid, 0));
	}

	@Test
	public void offlineHidesAdsLineAndLoadsNoFeed() {
		offline();
		MainActivity main = launch();
		assertEquals(View.GONE, main.findViewById(R.id.Adby).getVisibility());
		// Offline, the grid is absent from the layout altogether, not merely empty.
		assertNull(main.findViewById(R.id.gridView1));
	}

	@Test
	public void unreadableFeedLeavesGridOut() {
		// Points the feed at a file that does not exist next to the usual one, so reading it
		// fails.
		Global.TicktostartURL = feed.replace("ticktostart.xml", "missing.xml");
		MainActivity main = launch();
		assertNull(main.findViewById(R.id.gridView1));
	}

	@Test
	public void feedItemWithMissingOrEmptyTagShowsEmptyName() throws Exception {
		java.io.File file = java.io.File.createTempFile("feed", ".xml");
		// Item 1 has an empty name tag; item 2 has no name and no link. With two items the grid
		// shows one cell, so only the empty name is checked.
		java.nio.file.Files.writeString(file.toPath(), "<items><item><id>1</id><name/>"
				+ "<Applink>market://details?id=a</Applink></item><item><id>2</id></item></items>");
		// A file URI works as the feed address, so the test needs no server.
		Global.TicktostartURL = file.toURI().toString();
		GridView grid = (GridView) launch().findViewById(R.id.gridView1);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("", cellName(grid, 0));
	}

	@Test
	public void gridCellOpensItsApplink() {
		MainActivity main = launch();
		GridView grid = (GridView) main.findViewById(R.id.gridView1);
		grid.getAdapter().getView(2, null, grid).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		// Position 2 is the feed's third app.
		assertEquals("market://details?id=com.example.app3", opened.getDataString());
	}

	@Test
	public void gridCellToastsWhenNothingOpensIt() {
		MainActivity main = launch();
		// checkActivities(true) makes starting an intent that no activity resolves throw
		// ActivityNotFoundException, which sends the click down the toast path.
		shadowOf(main.getApplication()).checkActivities(true);
		GridView grid = (GridView) main.findViewById(R.id.gridView1);
		grid.getAdapter().getView(0, null, grid).performClick();
		assertEquals("Opps.. Something Wrong..!!!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nextOpensPhotoPick() {
		MainActivity main = launch();
		main.findViewById(R.id.next).performClick();
		assertEquals(Act_Camera_Gallary.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void adIconAsksAndYesOpensMakersPage() {
		MainActivity main = launch();
		main.findViewById(R.id.adview123).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The expected text is the Global.Adby value followed by the question.
		assertEquals("Ads by Example Studio : Want to go ?",
				shadowOf(dialog).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Global.one_link, shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void adIconNoClosesTheDialog() {
		MainActivity main = launch();
		main.findViewById(R.id.adview123).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		press(AlertDialog.BUTTON_NEGATIVE);
		// The negative button only dismisses; no activity is started.
		assertTrue(!dialog.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void adIconYesToastsWhenNothingCanOpen() {
		MainActivity main = launch();
		shadowOf(main.getApplication()).checkActivities(true);
		main.findViewById(R.id.adview123).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("You don't have Google Play installed OR Internet connection",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backOnlineOpensExitScreenAndFinishes() {
		MainActivity main = launch();
		// Online, back goes straight to the exit screen and finishes without asking.
		main.onBackPressed();
		assertEquals(ExitHelpActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void backOfflineAsksBeforeExit() {
		offline();
		MainActivity main = launch();
		main.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Are you sure want to Exit ?", shadowOf(dialog).getMessage().toString());
		// Negative keeps the screen open. A second back press shows the dialog again, and positive
		// finishes the screen.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(!main.isFinishing());
		main.onBackPressed();
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}
}
