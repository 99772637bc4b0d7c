/*
 * Robolectric tests that walk a photo through the screens: from the main screen to the pick
 * screen, through the gallery or the camera (with storage mounted or not) into CropImage, then on
 * to StickerActivity. They check the size and colours of the cropped Global.tmpbitmap. Helpers
 * write a four-colour test photo, answer a screen's pending request as the other app would, and
 * drive the crop screen. The last two tests cover StickerActivity's shape dialog: each frame, the
 * preview carried to the canvas, and recropping from inside the dialog.
 */
package com.brarelia.call.photo.mixer.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.cropimage.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PhotoPathTest {

	@Before
	public void noPhotoYet() {
		// Global.tmpbitmap is static and survives from test to test. Clearing it lets tests assert
		// that it stays unset or starts empty.
		Global.tmpbitmap = null;
	}

	/** A 200x100 photo: red, blue on top, green, yellow below. */
	static void writePhoto(OutputStream out) throws IOException {
		Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		int[] quarters = { Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW };
		for (int i = 0; i < 4; i++) {
			for (int x = 0; x < 100; x++) {
				for (int y = 0; y < 50; y++) {
					// i % 2 chooses the left or right half and i / 2 the top or bottom half, so i
					// = 1 fills x 100 to 199, y 0 to 49 with blue.
					photo.setPixel(x + i % 2 * 100, y + i / 2 * 50, quarters[i]);
				}
			}
		}
		// JPEG is lossy, so colours read back only approximately; isBlue allows for that with
		// ranges.
		photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
		// Closing the stream here lets callers pass a freshly opened stream inline.
		out.close();
	}

	static boolean isBlue(int pixel) {
		return Color.blue(pixel) > 200 && Color.red(pixel) < 60 && Color.green(pixel) < 60;
	}

	/** The photo pick screen, opened with Next from the main screen. */
	static Activity pickScreen() {
		MainActivity main = MainActivityTest.launch();
		main.findViewById(R.id.next).performClick();
		// The pick screen is built with the intent that Next actually started, so it gets what the
		// app would give it.
		Intent next = shadowOf(main).getNextStartedActivity();
		shadowOf(main).clearNextStartedActivities();
		return Robolectric.buildActivity(Act_Camera_Gallary.class, next).setup().get();
	}

	/** Taps the button, answers the screen's request as the picker or the camera would, and gives the next request. */
	static IntentForResult answer(View tap, Activity screen, int resultCode, Intent data) {
		tap.performClick();
		IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		// receiveResult calls the screen's onActivityResult with the request code of asked. A
		// gallery answer therefore yields the crop request returned next, and null means nothing
		// further was asked.
		shadowOf(screen).receiveResult(asked.intent, resultCode, data);
		return shadowOf(screen).getNextStartedActivityForResult();
	}

	/** Opens the crop screen, drags from its top right corner to its centre unless told not to, and saves. */
	static void crop(Activity caller, IntentForResult cropAsked, boolean drag) {
		CropImage crop = Robolectric.buildActivity(CropImage.class, cropAsked.intent).setup().get();
		// Idling lets layout run, so the image view has its real width and height for the drag.
		shadowOf(Looper.getMainLooper()).idle();
		View image = crop.findViewById(R.id.image);
		if (drag) {
			int w = image.getWidth(), h = image.getHeight();
			// When the picture fills the view's width, the top right corner maps to bitmap point
			// (200, 0) after clamping y, and the centre maps to (100, 50). That gives the crop
			// 100..200 by 0..50, the blue quarter.
			image.dispatchTouchEvent(StickerActivityTest.touch(MotionEvent.ACTION_DOWN, w, 0));
			image.dispatchTouchEvent(StickerActivityTest.touch(MotionEvent.ACTION_MOVE, w / 2f, h / 2f));
		}
		crop.findViewById(R.id.btndone).performClick();
		// RESULT_OK is set only after the JPEG was written.
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		// Hands the crop's result back to the caller as the system would, which makes the caller
		// open StickerActivity.
		shadowOf(caller).receiveResult(cropAsked.intent, Activity.RESULT_OK,
				shadowOf(crop).getResultIntent());
	}

	static void assertStickerScreenOpened(Activity screen) {
		assertEquals(StickerActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void galleryPhotoIsCroppedToTheMarkedPart() throws IOException {
		File made = new File(pickScreen().getCacheDir(), "made.jpg");
		writePhoto(new FileOutputStream(made));
		Activity pick = pickScreen();
		IntentForResult cropAsked = answer(pick.findViewById(R.id.gallery), pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(made)));
		crop(pick, cropAsked, true);
		assertStickerScreenOpened(pick);
		// A 100x50 result with blue at its centre shows the top right quarter was kept. The file
		// at image-path was overwritten with the same crop.
		assertEquals(100, Global.tmpbitmap.getWidth());
		assertEquals(50, Global.tmpbitmap.getHeight());
		assertTrue(isBlue(Global.tmpbitmap.getPixel(50, 25)));
		assertEquals(100, android.graphics.BitmapFactory.decodeFile(
				cropAsked.intent.getStringExtra("image-path")).getWidth());
	}

	@Test
	public void cameraWritesTheTempFileOnMountedStorage() throws IOException {
		// With storage mounted, the screen gives the camera a file URI.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity pick = pickScreen();
		pick.findViewById(R.id.camara).performClick();
		Intent camera = shadowOf(pick).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("file", output.getScheme());
		// The test plays the camera by writing the photo at the given path and then answering with
		// no data.
		writePhoto(new FileOutputStream(output.getPath()));
		shadowOf(pick).receiveResult(camera, Activity.RESULT_OK, null);
		// Without a drag the crop is the whole image, so the width stays 200.
		crop(pick, shadowOf(pick).getNextStartedActivityForResult(), false);
		assertStickerScreenOpened(pick);
		assertEquals(200, Global.tmpbitmap.getWidth());
	}

	@Test
	public void cameraWritesThroughTheProviderWhenStorageIsNotMounted() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Activity pick = pickScreen();
		pick.findViewById(R.id.camara).performClick();
		Intent camera = shadowOf(pick).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(InternalStorageContentProvider.CONTENT_URI, output);
		// The content resolver routes this write through InternalStorageContentProvider.openFile
		// into the files directory, the same file that the crop intent names.
		writePhoto(pick.getContentResolver().openOutputStream(output));
		shadowOf(pick).receiveResult(camera, Activity.RESULT_OK, null);
		IntentForResult cropAsked = shadowOf(pick).getNextStartedActivityForResult();
		assertEquals(new File(pick.getFilesDir(), "temp_photo.jpg").getPath(),
				cropAsked.intent.getStringExtra("image-path"));
		crop(pick, cropAsked, true);
		assertStickerScreenOpened(pick);
		assertTrue(isBlue(Global.tmpbitmap.getPixel(50, 25)));
	}

	@Test
	public void cancelledPickOrCropChangesNothing() throws IOException {
		Activity pick = pickScreen();
		// A cancelled gallery pick leads to no further request.
		assertNull(answer(pick.findViewById(R.id.gallery), pick, Activity.RESULT_CANCELED, null));
		writePhoto(new FileOutputStream(new File(pick.getFilesDir(), "temp_photo.jpg")));
		IntentForResult cropAsked = answer(pick.findViewById(R.id.camara), pick, Activity.RESULT_OK, null);
		CropImage crop = Robolectric.buildActivity(CropImage.class, cropAsked.intent).setup().get();
		// Cancel sets RESULT_CANCELED. Passed on to the pick screen, it makes onActivityResult
		// return early, so no sticker screen opens and tmpbitmap stays null.
		crop.findViewById(R.id.btncancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
		// Drops the crop request started earlier, so the check below sees only what the cancelled
		// result starts.
		shadowOf(pick).clearNextStartedActivities();
		shadowOf(pick).receiveResult(cropAsked.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(pick).getNextStartedActivity());
		assertNull(Global.tmpbitmap);
	}

	static Bitmap preview(Dialog shapes) {
		// Renders the dialog's preview view to a bitmap for pixel checks.
		return StickerActivity.loadBitmapFromView(shapes.findViewById(R.id.frameimg));
	}

	@Test
	public void shapesFrameThePhotoAndThePreviewGoesOnTheCanvas() {
		// A solid blue photo makes the preview's centre recognisable whichever frame is chosen.
		Global.tmpbitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		Global.tmpbitmap.eraseColor(Color.BLUE);
		StickerActivity sticker = Robolectric.buildActivity(StickerActivity.class).setup().get();
		sticker.findViewById(R.id.btn_cap).performClick();
		Dialog shapes = ShadowDialog.getLatestDialog();
		int[] ids = { R.id.imgShape1, R.id.imgShape2, R.id.imgShape3, R.id.imgShape4,
				R.id.imgShape5, R.id.imgShape6, R.id.imgShape7, R.id.imgShape8 };
		Set<Integer> frames = new HashSet<Integer>();
		for (int id : ids) {
			shapes.findViewById(id).performClick();
			// (5, 100) lies on the frame and (100, 100) on the photo inside it. Eight distinct
			// edge colours show that each shape gives a different frame.
			frames.add(preview(shapes).getPixel(5, 100));
			assertEquals(Color.BLUE, preview(shapes).getPixel(100, 100));
		}
		assertEquals(8, frames.size());
		int lastFrame = preview(shapes).getPixel(5, 100);
		shapes.dismiss();
		// Reopening the dialog must show the last chosen frame, so the choice outlives the dialog.
		sticker.findViewById(R.id.btn_cap).performClick();
		shapes = ShadowDialog.getLatestDialog();
		assertEquals(lastFrame, preview(shapes).getPixel(5, 100));

		// After mainLayout1 is clicked, a fresh StickerActivity must draw the same frame and blue
		// photo on its canvas, so the choice outlives the activity too.
		shapes.findViewById(R.id.mainLayout1).performClick();
		StickerActivity again = Robolectric.buildActivity(StickerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap canvas = StickerActivity.loadBitmapFromView(again.findViewById(R.id.relImg));
		assertEquals(lastFrame, canvas.getPixel(5, 100));
		assertEquals(Color.BLUE, canvas.getPixel(100, 100));
	}

	@Test
	public void shapeDialogGalleryRecropsAndThePreviewShowsItOnRestart() throws IOException {
		File made = new File(pickScreen().getCacheDir(), "made.jpg");
		writePhoto(new FileOutputStream(made));
		ActivityController<StickerActivity> controller =
				Robolectric.buildActivity(StickerActivity.class).setup();
		StickerActivity sticker = controller.get();
		sticker.findViewById(R.id.btn_cap).performClick();
		Dialog shapes = ShadowDialog.getLatestDialog();
		// With tmpbitmap cleared by noPhotoYet, the preview centre starts transparent.
		assertEquals(Color.TRANSPARENT, preview(shapes).getPixel(100, 100));
		IntentForResult cropAsked = answer(shapes.findViewById(R.id.gallery), sticker,
				Activity.RESULT_OK, new Intent().setData(Uri.fromFile(made)));
		// The sticker screen is paused and stopped while the crop runs, as when another screen
		// covers it. Restart must then refresh the preview with the blue recropped part.
		controller.pause().stop();
		crop(sticker, cropAsked, true);
		controller.restart();
		assertTrue(isBlue(preview(shapes).getPixel(100, 100)));
	}
}
