/*
 * Drives StickerActivity under Robolectric and checks its results by colour: each test gets a
 * freshly built activity whose canvas is the first child of relAddText, adds pieces through the
 * strips with pick, touches the canvas with hand-built MotionEvents, and reads rendered pixels of
 * relImg. The assertions depend on solid piece colours and on the canvas-centre coordinates that
 * pick records.
 */
package com.brarelia.call.photo.mixer.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.prankcallads.DeveloperHelpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest {

	/**
	 * Exact ARGB values the probed pixels must equal; no tolerance is applied.
	 */
	static final int YELLOW = 0xFFFFD600, GREEN = 0xFF00C853, BLUE = 0xFF1565C0, WHITE = Color.WHITE;

	StickerActivity sticker;
	View canvas;
	/**
	 * Set by pick to the canvas centre, so they are only meaningful after a pick.
	 */
	int cx, cy;

	@Before
	public void open() {
		// Clears shared static state so a bitmap from an earlier test cannot show up in this
		// activity.
		Global.tmpbitmap = null;
		sticker = Robolectric.buildActivity(StickerActivity.class).setup().get();
		// Runs tasks posted during setup so views are laid out and sized before the canvas is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		canvas = ((ViewGroup) sticker.findViewById(R.id.relAddText)).getChildAt(0);
	}

	void click(int id) {
		sticker.findViewById(id).performClick();
		// Lets work posted by the click finish before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a strip and taps its thumbnail at the position; the piece goes to the canvas's centre. */
	void pick(int strip, int position) {
		click(strip);
		// Integer halves: a canvas 481 pixels wide gives cx 240.
		cx = canvas.getWidth() / 2;
		cy = canvas.getHeight() / 2;
		((LinearLayout) sticker.findViewById(R.id.adlayout)).getChildAt(position).performClick();
	}

	int pixel(int x, int y) {
		// Renders the whole relImg view on every call, so background and pieces are all included;
		// x and y must lie inside that bitmap.
		return StickerActivity.loadBitmapFromView(sticker.findViewById(R.id.relImg)).getPixel(x, y);
	}

	static MotionEvent touch(int action, float... xy) {
		// Arguments are x,y pairs, one pair per pointer; a trailing odd value is dropped.
		// touch(MOVE, 1, 2, 3, 4) makes pointer 0 at (1,2) and pointer 1 at (3,4).
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			// Ids equal the indices, so the second finger keeps id 1 from event to event.
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		// Zero times, meta, button state, device, edge flags, source and flags; precision 1 on
		// both axes.
		return MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void opensWithTheSavedShapePhoto() {
		Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		sticker.getSharedPreferences("clock_position", StickerActivity.MODE_PRIVATE).edit()
				.putString("shape_photo", Global.BitMapToString(red)).commit();
		// Rebuilds the activity so its setup reads the photo just saved in the preferences.
		open();
		assertEquals(Color.RED, pixel(20, 20));
	}

	@Test
	public void opensWithEmptyCanvasWhenNothingIsSaved() {
		assertEquals(WHITE, pixel(20, 20));
		// Undo with no pieces must leave the canvas unchanged.
		click(R.id.btn_undo);
		assertEquals(WHITE, pixel(20, 20));
	}

	@Test
	public void stripsShowThumbnailsThroughImageLoader() throws InterruptedException {
		click(R.id.btn_crown);
		LinearLayout strip = (LinearLayout) sticker.findViewById(R.id.adlayout);
		// One thumbnail per Global.emoji entry.
		assertEquals(Global.emoji.length, strip.getChildCount());
		ImageView thumb = (ImageView) strip.getChildAt(0);
		// Thumbnails arrive asynchronously; this polls for up to about five seconds, idling the
		// main looper so posted results are applied.
		for (int i = 0; i < 500 && thumb.getDrawable() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
		assertEquals(YELLOW, shown.getPixel(32, 32));
	}

	@Test
	public void emojiAndTextStickersAddPiecesAndUndoTakesTheLast() {
		pick(R.id.btn_crown, 0);
		pick(R.id.btn_crown, 1);
		pick(R.id.btn_mustache, 0);
		// Each probe sits where only the named piece is expected to be visible.
		assertEquals(YELLOW, pixel(cx - 20, cy));
		assertEquals(GREEN, pixel(cx + 48, cy + 48));
		assertEquals(BLUE, pixel(cx + 96, cy + 96));
		click(R.id.btn_undo);
		// Undo removes only the piece added last, so the blue spot turns white while green stays.
		assertEquals(WHITE, pixel(cx + 96, cy + 96));
		assertEquals(GREEN, pixel(cx + 48, cy + 48));
	}

	@Test
	public void oneFingerDragsTheTopmostPieceUnderIt() {
		pick(R.id.btn_crown, 0);
		pick(R.id.btn_crown, 1);
		// Both pieces hold (cx + 24, cy + 24); the green one, added last, lies on top.
		canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx + 24, cy + 24));
		// Drags by (-100, -100); the assertions below shift green's probe by the same amount.
		canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx + 24 - 100, cy + 24 - 100));
		canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, cx + 24 - 100, cy + 24 - 100));
		assertEquals(GREEN, pixel(cx + 48 - 100, cy + 48 - 100));
		// Green's old area is now white, so the whole green piece moved.
		assertEquals(WHITE, pixel(cx + 60, cy + 60));
		// The yellow piece underneath is untouched: only the topmost hit piece moves.
		assertEquals(YELLOW, pixel(cx, cy));
	}

	@Test
	public void touchOutsideEveryPieceIsNotTaken() {
		pick(R.id.btn_crown, 0);
		// A point clear of the centred piece is not consumed, so no drag starts.
		assertFalse(canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5)));
	}

	@Test
	public void twoFingersScaleThePiece() {
		pick(R.id.btn_crown, 0);
		canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx - 10, cy));
		// The pointer index goes in the bits from 8 up, so this marks pointer 1 going down.
		canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), cx - 10, cy, cx + 10, cy));
		// The finger gap grows from 20 to 60, a factor of three.
		canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx - 30, cy, cx + 30, cy));
		assertEquals(YELLOW, pixel(cx + 80, cy));
		// After scaling, yellow reaches cx + 80 but not cx + 100.
		assertEquals(WHITE, pixel(cx + 100, cy));
	}

	@Test
	public void backgroundPictureShowsBehindThePieces() {
		pick(R.id.btn_crown, 0);
		pick(R.id.btn_goggle, 0);
		// The corner shows the goggle background colour while yellow stays at the centre, so the
		// background lies behind the pieces.
		assertEquals(0xFFFFF3E0, pixel(5, 5));
		assertEquals(YELLOW, pixel(cx, cy));
	}

	@Test
	public void colourPickerOkSetsTheColourAndCancelKeepsIt() {
		click(R.id.btn_mouth);
		AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// In the picker layout child 0 is the preview and children 1 to 3 are the red, green and
		// blue bars, hence i + 1.
		ViewGroup sliders = (ViewGroup) shadowOf(picker).getView();
		int[] rgb = { 200, 10, 30 };
		for (int i = 0; i < 3; i++) {
			SeekBar bar = (SeekBar) sliders.getChildAt(i + 1);
			// The picker opens on a colour whose three channels are zero.
			assertEquals(0, bar.getProgress());
			bar.setProgress(rgb[i]);
		}
		MainActivityTest.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Color.rgb(200, 10, 30), pixel(5, 5));
		click(R.id.btn_mouth);
		// Cancel must leave the colour chosen with OK in place.
		MainActivityTest.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Color.rgb(200, 10, 30), pixel(5, 5));
	}

	@Test
	public void doneShowsTheResultAndSaveWritesIt() {
		pick(R.id.btn_crown, 0);
		click(R.id.btn_done);
		Intent next = shadowOf(sticker).getNextStartedActivity();
		assertEquals(ThirdAct.class.getName(), next.getComponent().getClassName());
		// The finished bitmap shares the canvas coordinates, so the yellow piece is still at (cx,
		// cy).
		assertEquals(YELLOW, Global.Stikerdone_bmp.getPixel(cx, cy));

		ThirdAct result = Robolectric.buildActivity(ThirdAct.class, next).setup().get();
		ImageView shown = (ImageView) result.findViewById(R.id.image);
		assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(Global.Stikerdone_bmp));
		result.findViewById(R.id.btndone).performClick();
		// The toast reads "Saved to " followed by the file path.
		String path = ShadowToast.getTextOfLatestToast().replace("Saved to ", "");
		File album = new BaseAlbumDirFactory().getAlbumStorageDir("Photo Mixer Editor");
		assertEquals(album, new File(path).getParentFile());
		// The written file must decode to exactly the finished bitmap.
		assertTrue(BitmapFactory.decodeFile(path).sameAs(Global.Stikerdone_bmp));
	}

	@Test
	public void mainButtonAndBottomBarSwapAndCancelCloses() {
		pick(R.id.btn_crown, 0);
		assertEquals(View.GONE, sticker.findViewById(R.id.linBottom).getVisibility());
		// The main button and the bottom bar swap visibility.
		click(R.id.btn_main);
		assertEquals(View.VISIBLE, sticker.findViewById(R.id.linBottom).getVisibility());
		assertEquals(View.GONE, sticker.findViewById(R.id.btn_main).getVisibility());
		click(R.id.btn_cancel);
		assertTrue(sticker.isFinishing());
	}

	@Test
	public void helpOpensDeveloperPageOnlineAndToastsOffline() {
		click(R.id.btn_heldev);
		assertEquals(DeveloperHelpActivity.class.getName(),
				shadowOf(sticker).getNextStartedActivity().getComponent().getClassName());
		// Switches connectivity off, so the second click toasts instead of opening the page.
		MainActivityTest.offline();
		click(R.id.btn_heldev);
		assertEquals("Please check your internet connections..!!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backAsksAndOnlyYesCloses() {
		sticker.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertNotNull(ask.findViewById(R.id.text));
		ask.findViewById(R.id.btncancel).performClick();
		assertFalse(sticker.isFinishing());
		sticker.onBackPressed();
		// Only the yes button finishes the activity, and it also opens the developer page.
		ShadowDialog.getLatestDialog().findViewById(R.id.btndone).performClick();
		assertTrue(sticker.isFinishing());
		assertEquals(DeveloperHelpActivity.class.getName(),
				shadowOf(sticker).getNextStartedActivity().getComponent().getClassName());
	}
}
