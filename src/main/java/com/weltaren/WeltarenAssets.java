/*
 * Loads a fixed set of PNG icons into shared in-memory holders, keyed by file name, so other code
 * can fetch them by name. initUsingVolley must run first. It reads the base URL and the expected
 * file list from WeltarenConfig, rebuilds the name-to-holder map, and requests each file through
 * getBitmapAsset, which tries memory, then the app's internal files folder, then a network
 * download. A shared counter of loaded files is compared with the expected count, so success is
 * reported through AssetsLoaderListener once it is reached and failures report false. A second
 * path downloads and unzips an archive in a background task, then decodes the expected files from
 * disk through loadAssets, using the same map and counter.
 */
package com.weltaren;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.weltaren.model.WeltarenAdType;
import com.weltaren.view.BitmapHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class WeltarenAssets {
	/**
	 * Maps each asset file name to the holder that receives its bitmap. It is null until
	 * initUsingVolley builds it, and each call replaces it with new holders, so holders fetched
	 * before that call stop receiving bitmaps.
	 */
	private static HashMap<String, BitmapHolder> mAssetsHashMap;

	private static final String TAG = "WeltarenAssets";
	private static final String ASSETS_ZIP_FILE_NAME = "android_assets.zip";

	/**
	 * Each of these names is both a key in mAssetsHashMap and the file name appended to the base
	 * URL or looked up on disk, so renaming one changes which file is fetched.
	 */
	public static final String LOADING_ICON_FILE_NAME = "ic_loading.png";
	public static final String CLOSE_ICON_FILE_NAME = "ic_close_button.png";
	public static final String SUPPORT_PRESSED_ICON_FILE_NAME = "ic_support_pressed.png";
	public static final String SUPPORT_IDLE_ICON_FILE_NAME = "ic_support_idle.png";
	public static final String OFFERS_PRESSED_ICON_FILE_NAME = "ic_offers_pressed.png";
	public static final String OFFERS_IDLE_ICON_FILE_NAME = "ic_offers_idle.png";
	public static final String OFFERS_FILTER_ICON_IDLE_FILE_NAME = "ic_action_filter_idle.png";
	public static final String OFFERS_FILTER_ICON_PRESSED_FILE_NAME = "ic_filter_pressed.png";
	public static final String OFFERS_FILTER_ALL_ICON_FILE_NAME = "ic_filter_all.png";
	public static final String OFFERS_FILTER_APPS_ICON_FILE_NAME = "ic_filter_apps.png";
	public static final String OFFERS_FILTER_VIDEOS_ICON_FILE_NAME = "ic_filter_video.png";
	public static final String TERMS_PRESSED_ICON_FILE_NAME = "ic_terms_pressed.png";
	public static final String TERMS_IDLE_ICON_FILE_NAME = "ic_terms_idle.png";
	public static final String MENU_ICON_FILE_NAME = "ic_menu.png";
	public static final String MENU_ICON_LOGO_FILE_NAME = "ic_menu_logo.png";
	public static final String MENU_ICON_PRIVACY_PRESSED_FILE_NAME = "ic_privacy_pressed.png";
	public static final String MENU_ICON_PRIVACY_IDLE_FILE_NAME = "ic_privacy_idle.png";

	public static final String OFFER_GIFT_ICON_FILE_NAME = "ic_gift.png";
	public static final String OFFER_SMS_ICON_FILE_NAME = "ic_SMS.png";
	public static final String OFFER_VIDEO_ICON_FILE_NAME = "ic_video.png";
	public static final String OFFER_DOLLAR_ICON_FILE_NAME = "ic_dollar.png";
	public static final String OFFER_GOOGLE_PLAY_ICON_FILE_NAME = "ic_google_play.png";
	public static final String OFFER_STAR_FULL_ICON_FILE_NAME = "ic_star_full.png";
	public static final String OFFER_STAR_EMPTY_ICON_FILE_NAME = "ic_star_empty.png";
	public static final String OFFER_ACCUMULATION_ICON_FILE_NAME = "ic_accumulation.png";
	public static final String SBY_PLAY_ICON_FILE_NAME = "play_icon.png";
	public static final String SBY_DOWNLOAD_ICON_FILE_NAME = "download_icon.png";
	public static final String OFFER_GOOGLE_PLAY_WHITE_ICON_FILE_NAME = "ic_google_play_white.png";
	public static final String OFFER_PACKAGE_FILE_NAME = "ic_package.png";
	public static final String OFFER_CIRCLE_ICONS_FREE_FILE_NAME = "circle_icon_free_small.png";
	public static final String OFFER_CIRCLE_ICONS_INSTALL_FILE_NAME = "circle_icon_install_small.png";
	public static final String OFFER_CIRCLE_ICONS_PAID_FILE_NAME = "circle_icon_paid_small.png";
	public static final String OFFER_CIRCLE_ICONS_TIME_FILE_NAME = "circle_icon_time_small.png";
	public static final String OFFER_CIRCLE_ICONS_CPE_FILE_NAME = "circle_icons_CPE_small.png";
	public static final String OFFER_CIRCLE_ICONS_RATING_FILE_NAME = "circle_icons_rating.png";
	public static final String APK_OFFER_ICON_FILE_NAME = "apk_offer_icon.png";

	/**
	 * Each holder is put in the map under its file name, so code that got the holder from the map
	 * sees a bitmap set on it later.
	 */
	private static BitmapHolder LOADING_ICON;
	private static BitmapHolder WELTAREN_ICON;
	private static BitmapHolder CLOSE_ICON;
	private static BitmapHolder SUPPORT_PRESSED_ICON;
	private static BitmapHolder SUPPORT_IDLE_ICON;
	private static BitmapHolder OFFERS_PRESSED_ICON;
	private static BitmapHolder OFFERS_IDLE_ICON;
	private static BitmapHolder OFFERS_FILTER_ICON_IDLE;
	private static BitmapHolder OFFERS_FILTER_ICON_PRESSED;
	private static BitmapHolder OFFERS_FILTER_ALL_ICON;
	private static BitmapHolder OFFERS_FILTER_APPS_ICON;
	private static BitmapHolder OFFERS_FILTER_VIDEOS_ICON;
	private static BitmapHolder MENU_ICON;
	private static BitmapHolder MENU_ICON_LOGO;
	private static BitmapHolder MENU_ICON_PRIVACY_PRESSED;
	private static BitmapHolder MENU_ICON_PRIVACY_IDLE;

	private static BitmapHolder TERMS_IDLE_ICON;
	private static BitmapHolder TERMS_PRESSED_ICON;

	private static BitmapHolder OFFER_GIFT_ICON;
	private static BitmapHolder OFFER_SMS_ICON;
	private static BitmapHolder OFFER_VIDEO_ICON;
	private static BitmapHolder OFFER_DOLLAR_ICON;
	private static BitmapHolder OFFER_GOOGLE_PLAY_ICON;
	private static BitmapHolder OFFER_STAR_EMPTY_ICON;
	private static BitmapHolder OFFER_STAR_FULL_ICON;
	private static BitmapHolder OFFER_ACCUMULATION_ICON;
	private static BitmapHolder SBY_PLAY_ICON;
	private static BitmapHolder SBY_DOWNLOAD_ICON;
	private static BitmapHolder OFFER_GOOGLE_PLAY_WHITE_ICON;
	private static BitmapHolder OFFER_PACKAGE_ICON;
	private static BitmapHolder OFFER_CIRCLE_ICONS_FREE_ICON;
	private static BitmapHolder OFFER_CIRCLE_ICONS_INSTALL_ICON;
	private static BitmapHolder OFFER_CIRCLE_ICONS_PAID_ICON;
	private static BitmapHolder OFFER_CIRCLE_ICONS_TIME_ICON;
	private static BitmapHolder OFFER_CIRCLE_ICONS_CPE_ICON;
	private static BitmapHolder OFFER_CIRCLE_ICONS_RATING_ICON;
	private static BitmapHolder APK_OFFER_ICON;

	/**
	 * Both loading paths share these. ASSETS_LOADED counts successes, and success is reported only
	 * when it equals ASSETS_NEEDED, the size of the expected list: with three expected files, the
	 * third success fires the callback.
	 */
	private static int ASSETS_LOADED = 0;
	private static int ASSETS_NEEDED = 0;

	/**
	 * Set from WeltarenConfig in initUsingVolley and read by getBitmapAsset to build each download
	 * address.
	 */
	private static String ASSETS_URL = null;

	/**
	 * File names to load. Each one needs an entry in mAssetsHashMap, because the callbacks,
	 * loadBitmap and checkAssetsVolley use the holder looked up by that name.
	 */
	private static List<String> EXPECTED_FILES = null;

	/**
	 * Cleared by a failure callback so that the request loop in initUsingVolley issues no further
	 * requests.
	 */
	private static boolean sKeepVolleyDownloading;

	// ////////////////////////////
	// VOLLEY //
	// ////////////////////////////

	public static void initUsingVolley(Context context,
			final AssetsLoaderListener assetsLoaderListener) {
		// The counters and the map are reset before any request is issued, because getBitmapAsset
		// can call onSuccess synchronously when a file is already on disk, and that callback reads
		// both. With an empty expected list no request is made and the listener is never called.
		ASSETS_URL = WeltarenConfig.getAssetsURL();
		EXPECTED_FILES = WeltarenConfig.getAssetList();
		ASSETS_NEEDED = EXPECTED_FILES.size();
		ASSETS_LOADED = 0;
		setAssetsHashMap();

		sKeepVolleyDownloading = true;

		// The flag is tested only before each request, so a failure reported while the loop is
		// still running stops the later requests, but it cannot cancel requests already issued.
		for (int i = 0; i < EXPECTED_FILES.size() && sKeepVolleyDownloading; i++) {

			// A final copy is required so the anonymous listener can capture it.
			final String assetFileName = EXPECTED_FILES.get(i);

			getBitmapAsset(context, assetFileName, new VolleyImageListener() {

				@Override
				public void onSuccess(Bitmap bitmap) {
					BitmapHolder toLoadAssetBitmapHolder =

					mAssetsHashMap.get(assetFileName);

					// Filling the shared holder makes the bitmap visible to anyone already holding
					// this object; the counter then decides whether this was the last expected
					// file.
					toLoadAssetBitmapHolder.setBitmap(bitmap);
					ASSETS_LOADED++;
					if (ASSETS_LOADED == ASSETS_NEEDED) {
						assetsLoaderListener.finishedLoadingAssets(true);
					}
				}

				@Override
				public void onFailure() {

					// Failure is reported at once, without waiting for other requests. Each failed
					// request reports false separately, and requests already issued may still
					// succeed and raise the counter.
					assetsLoaderListener.finishedLoadingAssets(false);
					sKeepVolleyDownloading = false;
				}

			});
		}

	}

	/**
	 * Delivers the bitmap for one file name through imageListener. It tries three sources in
	 * order: the holder in mAssetsHashMap, a decoded file in the Consts.BITMAP_ASSETS subfolder of
	 * the internal files folder, and a download handed to VolleyManager along with the holder
	 * stored under the same name. The first two answer synchronously on the caller's thread.
	 */
	public static void getBitmapAsset(Context context, String assetFileName,
			VolleyImageListener imageListener) {

		// The address is the base URL with the file name appended and nothing in between, so the
		// base must already end with a separator. A null base becomes the text "null".
		String assetAddress = ASSETS_URL + assetFileName;

		// A bitmap already in memory skips both disk and network. All three checks are needed,
		// because the map may not exist yet and a holder may exist without a bitmap.
		if (mAssetsHashMap != null && mAssetsHashMap.get(assetFileName) != null
				&& mAssetsHashMap.get(assetFileName).getBitmap() != null) {
			imageListener.onSuccess(mAssetsHashMap.get(assetFileName)
					.getBitmap());
		} else {
			try {

				// This folder must match the one passed to the downloader below, since that is
				// where this lookup reads.
				String internalAppFilesFolder = context.getFilesDir()
						.getAbsolutePath();

				String dirPath = internalAppFilesFolder + File.separator + Consts.BITMAP_ASSETS;

				File assetFile = new File(dirPath, assetFileName);

				// A missing file throws FileNotFoundException, an IOException, which the empty
				// catch turns into a fall-through to the download.
				FileInputStream fis = new FileInputStream(assetFile);

				Bitmap fromFileBitmap = BitmapFactory.decodeStream(fis);
				fis.close();

				// decodeStream returns null for data it cannot decode rather than throwing, so
				// that case also falls through to the download. The return keeps a disk hit from
				// also starting a download.
				if (fromFileBitmap != null) {
					mAssetsHashMap.get(assetFileName)
							.setBitmap(fromFileBitmap);
					imageListener.onSuccess(fromFileBitmap);
					return;
				}

			} catch (IOException e1) {

			}

			// Not cached on disk (or not decodable): download it
			VolleyManager.getInstance(context).downloadImageUsingVolley(context,
					imageListener, assetAddress, assetFileName,

					getBitmapHolderFromFileName(assetFileName),

					Consts.BITMAP_ASSETS);
		}
	}

	/**
	 * Builds a fresh map from the public file-name constants to new empty holders. Because every
	 * holder is new, bitmaps loaded before a later initUsingVolley call are dropped and must be
	 * read from disk or downloaded again.
	 */
	private static void setAssetsHashMap() {

		mAssetsHashMap = new HashMap<String, BitmapHolder>();

		LOADING_ICON = new BitmapHolder();
		WELTAREN_ICON = new BitmapHolder();
		CLOSE_ICON = new BitmapHolder();
		SUPPORT_IDLE_ICON = new BitmapHolder();
		SUPPORT_PRESSED_ICON = new BitmapHolder();
		OFFERS_IDLE_ICON = new BitmapHolder();
		OFFERS_PRESSED_ICON = new BitmapHolder();
		TERMS_IDLE_ICON = new BitmapHolder();
		TERMS_PRESSED_ICON = new BitmapHolder();
		OFFERS_FILTER_ICON_IDLE = new BitmapHolder();
		OFFERS_FILTER_ICON_PRESSED = new BitmapHolder();
		OFFERS_FILTER_ALL_ICON = new BitmapHolder();
		OFFERS_FILTER_APPS_ICON = new BitmapHolder();
		OFFERS_FILTER_VIDEOS_ICON = new BitmapHolder();
		MENU_ICON = new BitmapHolder();
		MENU_ICON_LOGO = new BitmapHolder();
		MENU_ICON_PRIVACY_IDLE = new BitmapHolder();
		MENU_ICON_PRIVACY_PRESSED = new BitmapHolder();

		OFFER_GIFT_ICON = new BitmapHolder();
		OFFER_SMS_ICON = new BitmapHolder();
		OFFER_VIDEO_ICON = new BitmapHolder();
		OFFER_DOLLAR_ICON = new BitmapHolder();
		OFFER_GOOGLE_PLAY_ICON = new BitmapHolder();
		OFFER_STAR_FULL_ICON = new BitmapHolder();
		OFFER_STAR_EMPTY_ICON = new BitmapHolder();
		OFFER_ACCUMULATION_ICON = new BitmapHolder();
		SBY_PLAY_ICON = new BitmapHolder();
		SBY_DOWNLOAD_ICON = new BitmapHolder();
		OFFER_GOOGLE_PLAY_WHITE_ICON = new BitmapHolder();
		OFFER_PACKAGE_ICON = new BitmapHolder();
		OFFER_CIRCLE_ICONS_FREE_ICON = new BitmapHolder();
		OFFER_CIRCLE_ICONS_INSTALL_ICON = new BitmapHolder();
		OFFER_CIRCLE_ICONS_PAID_ICON = new BitmapHolder();
		OFFER_CIRCLE_ICONS_TIME_ICON = new BitmapHolder();
		OFFER_CIRCLE_ICONS_CPE_ICON = new BitmapHolder();
		OFFER_CIRCLE_ICONS_RATING_ICON = new BitmapHolder();
		APK_OFFER_ICON = new BitmapHolder();

		mAssetsHashMap.put(WeltarenAssets.LOADING_ICON_FILE_NAME, LOADING_ICON);
		mAssetsHashMap.put(WeltarenAssets.CLOSE_ICON_FILE_NAME, CLOSE_ICON);
		mAssetsHashMap.put(WeltarenAssets.SUPPORT_IDLE_ICON_FILE_NAME,
				SUPPORT_IDLE_ICON);
		mAssetsHashMap.put(WeltarenAssets.SUPPORT_PRESSED_ICON_FILE_NAME,
				SUPPORT_PRESSED_ICON);
		mAssetsHashMap.put(WeltarenAssets.OFFERS_IDLE_ICON_FILE_NAME,
				OFFERS_IDLE_ICON);
		mAssetsHashMap.put(WeltarenAssets.OFFERS_PRESSED_ICON_FILE_NAME,
				OFFERS_PRESSED_ICON);
		mAssetsHashMap.put(WeltarenAssets.OFFERS_FILTER_ICON_IDLE_FILE_NAME,
				OFFERS_FILTER_ICON_IDLE);
		mAssetsHashMap.put(WeltarenAssets.OFFERS_FILTER_ICON_PRESSED_FILE_NAME,
				OFFERS_FILTER_ICON_PRESSED);
		mAssetsHashMap.put(WeltarenAssets.OFFERS_FILTER_ALL_ICON_FILE_NAME,
				OFFERS_FILTER_ALL_ICON);
		mAssetsHashMap.put(WeltarenAssets.OFFERS_FILTER_APPS_ICON_FILE_NAME,
				OFFERS_FILTER_APPS_ICON);
		mAssetsHashMap.put(WeltarenAssets.OFFERS_FILTER_VIDEOS_ICON_FILE_NAME,
				OFFERS_FILTER_VIDEOS_ICON);
		mAssetsHashMap.put(WeltarenAssets.MENU_ICON_FILE_NAME, MENU_ICON);
		mAssetsHashMap.put(WeltarenAssets.TERMS_IDLE_ICON_FILE_NAME,
				TERMS_IDLE_ICON);
		mAssetsHashMap.put(WeltarenAssets.TERMS_PRESSED_ICON_FILE_NAME,
				TERMS_PRESSED_ICON);
		mAssetsHashMap.put(WeltarenAssets.MENU_ICON_LOGO_FILE_NAME, MENU_ICON_LOGO);
		mAssetsHashMap.put(WeltarenAssets.MENU_ICON_PRIVACY_IDLE_FILE_NAME,
				MENU_ICON_PRIVACY_IDLE);
		mAssetsHashMap.put(WeltarenAssets.MENU_ICON_PRIVACY_PRESSED_FILE_NAME,
				MENU_ICON_PRIVACY_PRESSED);

		mAssetsHashMap.put(WeltarenAssets.OFFER_GIFT_ICON_FILE_NAME,
				OFFER_GIFT_ICON);
		mAssetsHashMap.put(WeltarenAssets.OFFER_SMS_ICON_FILE_NAME, OFFER_SMS_ICON);
		mAssetsHashMap.put(WeltarenAssets.OFFER_VIDEO_ICON_FILE_NAME,
				OFFER_VIDEO_ICON);
		mAssetsHashMap.put(WeltarenAssets.OFFER_DOLLAR_ICON_FILE_NAME,
				OFFER_DOLLAR_ICON);
		mAssetsHashMap.put(WeltarenAssets.OFFER_GOOGLE_PLAY_ICON_FILE_NAME,
				OFFER_GOOGLE_PLAY_ICON);
		mAssetsHashMap.put(WeltarenAssets.OFFER_STAR_FULL_ICON_FILE_NAME,
				OFFER_STAR_FULL_ICON);
		mAssetsHashMap.put(WeltarenAssets.OFFER_STAR_EMPTY_ICON_FILE_NAME,
				OFFER_STAR_EMPTY_ICON);
		mAssetsHashMap.put(WeltarenAssets.OFFER_ACCUMULATION_ICON_FILE_NAME,
				OFFER_ACCUMULATION_ICON);
		mAssetsHashMap.put(WeltarenAssets.SBY_PLAY_ICON_FILE_NAME, SBY_PLAY_ICON);
		mAssetsHashMap.put(WeltarenAssets.SBY_DOWNLOAD_ICON_FILE_NAME,
				SBY_DOWNLOAD_ICON);
		mAssetsHashMap.put(
				WeltarenAssets.OFFER_GOOGLE_PLAY_WHITE_ICON_FILE_NAME,
				OFFER_GOOGLE_PLAY_WHITE_ICON);
		mAssetsHashMap.put(WeltarenAssets.OFFER_PACKAGE_FILE_NAME,
				OFFER_PACKAGE_ICON);
		mAssetsHashMap.put(WeltarenAssets.OFFER_CIRCLE_ICONS_FREE_FILE_NAME,
				OFFER_CIRCLE_ICONS_FREE_ICON);
		mAssetsHashMap.put(WeltarenAssets.OFFER_CIRCLE_ICONS_INSTALL_FILE_NAME,
				OFFER_CIRCLE_ICONS_INSTALL_ICON);
		mAssetsHashMap.put(WeltarenAssets.OFFER_CIRCLE_ICONS_PAID_FILE_NAME,
				OFFER_CIRCLE_ICONS_PAID_ICON);
		mAssetsHashMap.put(WeltarenAssets.OFFER_CIRCLE_ICONS_TIME_FILE_NAME,
				OFFER_CIRCLE_ICONS_TIME_ICON);
		mAssetsHashMap.put(WeltarenAssets.OFFER_CIRCLE_ICONS_CPE_FILE_NAME,
				OFFER_CIRCLE_ICONS_CPE_ICON);
		mAssetsHashMap.put(WeltarenAssets.OFFER_CIRCLE_ICONS_RATING_FILE_NAME,
				OFFER_CIRCLE_ICONS_RATING_ICON);
		mAssetsHashMap.put(WeltarenAssets.APK_OFFER_ICON_FILE_NAME, APK_OFFER_ICON);

	}

	/**
	 * Returns null for a name not in the map. The map itself exists only after initUsingVolley has
	 * run.
	 */
	public static BitmapHolder getBitmapHolderFromFileName(String fileName) {

		return mAssetsHashMap.get(fileName);
	}

	// /////////////////////////////
	// Standard code //
	// /////////////////////////////

	public interface AssetsLoaderListener {
		/**
		 * Receives true once the loaded count reaches the expected count, or false when a load
		 * fails.
		 */
		void finishedLoadingAssets(boolean success);
	}

	/**
	 * Connects the archive download to the disk loader. A successful result decodes the expected
	 * files through loadAssets, and any other result reports false to the wrapped listener.
	 */
	private static class ZipDownLoadListener implements DownloadAssetListener {

		private Context context;
		private AssetsLoaderListener listener;

		public ZipDownLoadListener(Context context, AssetsLoaderListener l) {
			this.context = context;
			this.listener = l;
		}

		@Override
		public void downloadAssetFinishedWithResult(String filename,
				boolean result) {
			if (Weltaren.verbose) {
				Log.i(TAG, "filename " + filename);
			}
			if (result) {
				// loadAssets relies on EXPECTED_FILES, mAssetsHashMap and the counters, which only
				// initUsingVolley sets.
				loadAssets(context, listener);
			} else {
				listener.finishedLoadingAssets(false); // error
			}
		}

	};

	public interface DownloadAssetListener {
		/**
		 * DownloadAsset passes back its destination and whether the download and the unzip both
		 * succeeded.
		 */
		void downloadAssetFinishedWithResult(String destination, boolean result);
	}

	/**
	 * Returns true only when every expected file's holder has a bitmap, stopping at the first
	 * empty one. An empty expected list gives true. It needs EXPECTED_FILES and the map from
	 * initUsingVolley.
	 */
	private static boolean checkAssetsVolley(Context context) {

		for (String fileName : EXPECTED_FILES) {
			if (Weltaren.verbose) {
				Log.i(TAG, "Checking: " + fileName);
			}

			if (mAssetsHashMap.get(fileName).getBitmap() == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Decodes each expected file from disk into its holder and counts successes on the counter
	 * shared with the Volley path, which is not reset here. Only names ending in .png are decoded.
	 * Any other name keeps the previous result, which is true whenever it is reached because a
	 * false result ends the loop, so that file counts as loaded without being read. With two PNGs
	 * and one other file, the counter rises by three.
	 */
	private static void loadAssets(Context context, AssetsLoaderListener l) {
		boolean out = true;

		for (String fileName : EXPECTED_FILES) {
			if (Weltaren.verbose) {
				Log.i(TAG, "Loading: " + fileName);
			}
			File file = WeltarenUtils.getFile(context, fileName);

			if (fileName.endsWith(".png")) {
				out = loadBitmap(fileName, l, file);
			}

			if (out) {
				ASSETS_LOADED++;
				if (ASSETS_LOADED == ASSETS_NEEDED) {
					l.finishedLoadingAssets(true);
				}
			} else {
				// Error loading file
				l.finishedLoadingAssets(false);
				// Stopping at the first failure means this loop reports false only once.
				break;
			}
		}
	}

	/**
	 * Decodes one file into the holder stored under its name and returns whether the file could be
	 * read. A file that opens but does not decode passes a null bitmap to the holder and still
	 * returns true. A name missing from the map throws NullPointerException, which is caught and
	 * also returns true. Only an IOException, such as a missing file, returns false.
	 */
	private static boolean loadBitmap(String fileName,
			AssetsLoaderListener l, File file) {
		boolean out = true;
		try {

			FileInputStream fis = new FileInputStream(file);
			Bitmap bm = BitmapFactory.decodeStream(fis,
					null, null);
			fis.close();
			BitmapHolder toLoadAssetBitmapHolder = mAssetsHashMap.get(fileName);

			toLoadAssetBitmapHolder.setBitmap(bm);

		} catch (IOException e) {
			if (Weltaren.verbose) {
				e.printStackTrace();
			}
			out = false;
		} catch (NullPointerException npe) {
			if (Weltaren.verbose) {
				npe.printStackTrace();
			}
		}
		return out;
	}

	/**
	 * Runs the archive download and extraction off the main thread, and AsyncTask delivers the
	 * outcome on the main thread through onPostExecute.
	 */
	private static class DownloadAsset extends AsyncTask<Void, Void, Boolean> {

		private Context context;

		private String source;
		private String destination;

		private DownloadAssetListener listener;

		public DownloadAsset(Context context, String source,
				String destination, DownloadAssetListener l) {
			this.context = context;
			this.source = source;
			this.destination = destination;
			this.listener = l;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// The && means unzip runs only after a successful download, and deletion happens only
			// when both succeed. Deletion removes the file named by ASSETS_ZIP_FILE_NAME, whatever
			// destination is.
			if (WeltarenServer.downloadFile(this.context, this.source,
					this.destination)
					&& WeltarenUtils.unzip(context, destination)) {
				WeltarenUtils.deleteFile(context, ASSETS_ZIP_FILE_NAME);
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread once doInBackground returns, handing back the same
			// destination the task was built with.
			listener.downloadAssetFinishedWithResult(destination, result);
		}

	}

	/**
	 * Chooses the icon file for an ad type and fetches it through getBitmapAsset, so the same
	 * memory, disk, then network order applies. REGISTRATION and FREE_TRIAL both get the gift
	 * icon. A type without a case leaves imageListener uncalled, and a null type makes the enum
	 * switch throw NullPointerException.
	 */
	public static void iconForAdType(Context context, WeltarenAdType type,
			VolleyImageListener imageListener) {
		switch (type) {
		case REGISTRATION:
			getBitmapAsset(context, WeltarenAssets.OFFER_GIFT_ICON_FILE_NAME,
					imageListener);
			break;
		case MOBILE_CONTENT:
			getBitmapAsset(context, WeltarenAssets.OFFER_SMS_ICON_FILE_NAME,
					imageListener);
			break;
		case VIDEO:
			getBitmapAsset(context, WeltarenAssets.OFFER_VIDEO_ICON_FILE_NAME,
					imageListener);
			break;
		case PURCHASE:
			getBitmapAsset(context, WeltarenAssets.OFFER_DOLLAR_ICON_FILE_NAME,
					imageListener);
			break;
		case APP_INSTALL:
			getBitmapAsset(context,
					WeltarenAssets.OFFER_GOOGLE_PLAY_ICON_FILE_NAME,
					imageListener);
			break;
		case FREE_TRIAL:
			getBitmapAsset(context, WeltarenAssets.OFFER_GIFT_ICON_FILE_NAME,
					imageListener);
			break;
		default:
			break;
		}
	}
}
