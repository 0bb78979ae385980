/*
 * Checks the two wallpaper detail activities, WallPaperHelper's rotation through the wallpapers in
 * the assets folder, and StorageUtil's buffered preference store. A resource image is identified
 * by the resource id Robolectric records on its drawable, and an asset image by Bitmap.sameAs
 * against a fresh decode of the same file. Effects on the lock screen are read from the dialog
 * shown after ACTION_SETTING, once the harness delivers services.
 */
package com.first.screen;

import static com.first.screen.AppHarness.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.first.screen.fangcm.Mine_Paper_details;
import com.first.screen.fangcm.WallParperDetailsShow;
import com.first.screen.service.ScreenService;
import com.first.screen.util.StorageUtil;
import com.first.screen.util.WallPaperHelper;
import com.solo.cm.go.screen.lock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Wallpapers, and the store the default wallpaper's index is kept in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

	private static int resOf(ImageView view) {
		// The id of the resource the drawable was created from, as the shadow records it.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void detailsPageWithArrowsSetSystemOrLockBackground() throws Exception {
		AppHarness harness = new AppHarness();
		// The lock dialog is shown first and kept, so the lock-background button's effect can be
		// seen on it later.
		harness.send(ScreenService.ACTION_SETTING);
		Dialog lock = ShadowDialog.getLatestDialog();
		ArrayList<Integer> pics = new ArrayList<Integer>(Arrays.asList(R.drawable.ls_x100, R.drawable.ls_x101, R.drawable.ls_x102));
		WallParperDetailsShow show = Robolectric.buildActivity(WallParperDetailsShow.class,
				new Intent().putExtra("PIC_LIST", pics).putExtra("POSITION", 0)).setup().get();
		ViewPager pager = (ViewPager) show.findViewById(R.id.details);
		View left = show.findViewById(R.id.left_imageview), right = show.findViewById(R.id.right_imageview);
		assertEquals((int) pics.get(0), resOf((ImageView) pager.getChildAt(0)));
		// At position 0 the left arrow is hidden; at the last index (2) the right arrow is hidden,
		// and it shows again after stepping back.
		assertEquals(View.GONE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());

		right.performClick();
		assertEquals("an arrow works before any swipe", 1, pager.getCurrentItem());
		right.performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.GONE, right.getVisibility());
		left.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, right.getVisibility());

		show.findViewById(R.id.applcation_buttion).performClick();
		// The system wallpaper is set from the current page's resource, index 1 after the arrow
		// clicks.
		assertTrue(WallpaperManager.getInstance(show).hasResourceWallpaper(pics.get(1)));
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		show.findViewById(R.id.apply_screenpaper).performClick();
		harness.deliverServices();
		// The lock-screen button reaches the dialog through a service start, so dialog_wall
		// changes only after deliverServices.
		View wall = lock.findViewById(R.id.dialog_wall);
		assertEquals("the lock screen shows the chosen picture", (int) pics.get(1),
				shadowOf(wall.getBackground()).getCreatedFromResId());
	}

	@Test
	public void minePaperShowsItsBitmapAndSetsIt() {
		// Wallpaper 1 from the helper is passed to the activity as the BITMAP extra.
		Bitmap pic = WallPaperHelper.getWallPaper(app(), 1);
		Mine_Paper_details mine = Robolectric.buildActivity(Mine_Paper_details.class,
				new Intent().putExtra("BITMAP", pic)).setup().get();
		ImageView details = (ImageView) mine.findViewById(R.id.details);
		assertTrue(((BitmapDrawable) details.getDrawable()).getBitmap().sameAs(pic));
		mine.findViewById(R.id.applcation_buttion).performClick();
		// The button sets the same bitmap as the system wallpaper.
		assertTrue(shadowOf(WallpaperManager.getInstance(mine)).getBitmap(WallpaperManager.FLAG_SYSTEM).sameAs(pic));
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helperGivesNextAndDefaultWallpaperWrappingAfterTheLast() throws Exception {
		String[] files = app().getAssets().list("wallpaper");
		int last = -1;
		// files.length + 1 calls, so the index wraps past the last file at least once. For
		// example, with 3 files and last = 2, the next index must be (2 + 1) % 3 = 0.
		for (int n = 0; n <= files.length; n++) {
			Bitmap next = WallPaperHelper.getNextWallPaper(app(), 480, 800);
			// Each call to getNextWallPaper stores the index it used, so that index is read back
			// here.
			int idx = StorageUtil.getDB("DEFAULT_WALLPAPER_IDX", -1);
			if (last >= 0) {
				assertEquals("next after the last is the first", (last + 1) % files.length, idx);
			}
			// A 360x640 picture for a 480x800 screen is decoded at half size; the default is the whole picture.
			BitmapFactory.Options half = new BitmapFactory.Options();
			half.inSampleSize = 2;
			// sameAs needs identical sizes and pixels, so the expected bitmap must be decoded with
			// the same sample size.
			assertTrue(next.sameAs(BitmapFactory.decodeStream(app().getAssets().open("wallpaper/" + files[idx]), null, half)));
			assertTrue(WallPaperHelper.getDefaultWallPaper(app()).sameAs(
					BitmapFactory.decodeStream(app().getAssets().open("wallpaper/" + files[idx]))));
			last = idx;
		}
	}

	@Test
	public void storeBuffersUntilSavedInTheDefaultPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
		StorageUtil.putDB("themepkg", "a.theme");
		// putDB only buffers. getDB reads the preferences, which still lack the key, so the
		// default "" comes back.
		assertEquals("", StorageUtil.getDB("themepkg", ""));
		assertFalse(prefs.contains("themepkg"));
		StorageUtil.saveDB();
		assertEquals("a.theme", prefs.getString("themepkg", null));
		prefs.edit().putBoolean("tooluse", false).commit();
		// getDB also sees values written straight into the default preferences, without going
		// through putDB.
		assertFalse(StorageUtil.getDB("tooluse", true));
	}
}
