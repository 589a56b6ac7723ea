/*
 * Builds file paths for the app: working folders under the external files directory, a cache area
 * under the external cache directory, export folders under a configurable main folder, and a DCIM
 * export folder. The single instance is created at class load and fills the static root paths from
 * the context; init then creates those roots when external storage is available. Some getters
 * create their folder on demand, others only join strings, and the default-asset getters copy a
 * file of the same name into place on first request.
 */
package com.dalmeren.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Keep;

import utils.BasePopup;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SDCardUtils;
import com.dalrivio.publik.utils.FileUtils2;

import com.dalmeren.ui.DalmerenUI;

import java.io.File;

@Keep
public class FileManager {

	/**
	 * Asset names that the default-path getters copy into place when the target file is missing.
	 */
	public static final String DEFAULT_FONT_NAME = "AaRunXing-2.ttf";
	public static final String DEFAULT_MUSIC_VIDEO_BG = "gif_3d_14";
	public static final String HAND_DRAW_DEFAULT_BG = "hand_draw_default_bg.png";
	public static final String HAND_WRITE_DEFAULT_BG = "hand_write_default_bg.png";

	/**
	 * Default export folder name under the root; setOutMainPath can replace it.
	 */
	private final String DIR_MAIN = "StudioApp";

	/**
	 * Subfolders of the export folder, one per kind of output.
	 */
	private final String DIR_VIDEO = "video";
	private final String DIR_MUSIC = "music";
	private final String DIR_DOCUMENT = "document";
	private final String DIR_IMAGE = "image";
	private final String DIR_CRASH = "crash_log";

	/**
	 * Created during class initialization, so the first use of any member, including the static
	 * getters, runs the constructor. DalmerenUI.getContext() must already return a context by then.
	 */
	private static FileManager manager = new FileManager();

	/**
	 * Roots fixed by the constructor; each is a subfolder of the external files directory except
	 * mResourceRoot, which is its Downloads folder.
	 */
	private static String mAVRoot;// 音视频文件夹
	private static String mAERoot;
	private static String mRDRoot;
	private static String mTempRoot;// 临时文件
	private static String mKouTuRoot;// 抠图保存根路径
	private static String mResourceRoot;// 资源根路径
	private static String mImportMusicRoot;// 导入的音乐

	// 导入的文件
	private static String mImportFileRoot;

	private static String mWorkingRoot;

	private Context context;

	/**
	 * Export folder relative to the root; null or empty means DIR_MAIN, filled in by
	 * getOutMainPath.
	 */
	private static String mOutPath;

	public static FileManager get() {
		return manager;
	}

	public static String getImportFileRoot() {
		return mImportFileRoot;
	}

	public static String getImportMusicRoot() {
		return mImportMusicRoot;
	}

	public static String getWorkingRoot() {
		return mWorkingRoot;
	}

	/**
	 * getExternalFilesDir returns null when external storage is unavailable, so these calls would
	 * throw NullPointerException and class initialization would fail.
	 */
	private FileManager() {
		context = DalmerenUI.getContext();
		context.getExternalCacheDir().getPath();// 获取公共缓存文件夹
		// 临时目录
		mTempRoot = context.getExternalFilesDir(null).getPath() + "/temp";
		// 音视频文件夹
		mAVRoot = context.getExternalFilesDir(null).getPath() + "/av";
		mAERoot = context.getExternalFilesDir(null).getPath() + "/.ae";
		mRDRoot = context.getExternalFilesDir(null).getPath() + "/.rdve";

		// 资源
		mResourceRoot = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();// 资源
		// 抠图保存根路径
		mKouTuRoot = context.getExternalFilesDir(null).getPath() + "/koutu";
		// 导入的音乐
		mImportMusicRoot = context.getExternalFilesDir(null).getPath() + "/importMusic";
		// 导入的文件
		mImportFileRoot = context.getExternalFilesDir(null).getPath() + "/importFile";
		mWorkingRoot = context.getExternalFilesDir(null).getPath() + "/working";
	}

	/**
	 * 删除缓存文件
	 */
	public void cleanCache() {
		// Deletes the mAERoot tree and the interface-data cache folder; the other roots are
		// untouched.
		FileUtils2.deleteFile(mAERoot);
		FileUtils2.deleteFile(getInterfaceCachePath());// 接口缓存
	}

	/**
	 * Joins each name onto mAERoot with the platform separator; ("a", "b") gives mAERoot/a/b, and
	 * no names give mAERoot itself.
	 */
	public String getAEFilePath(String... names) {
		StringBuffer path = new StringBuffer(mAERoot);
		for (String name : names) {
			path.append(File.separator).append(name);
		}
		return path.toString();
	}

	/**
	 * Goes through getAVRoot, so the preset folder is created as a side effect.
	 */
	public String getAVFilePath(String presetId, String fileName) {
		return getAVRoot(presetId) + File.separator + fileName;
	}

	/**
	 * Per-preset folder under mAVRoot, created if missing; getAVRootPath returns the same string
	 * without touching the disk.
	 */
	public String getAVRoot(String presetId) {
		String path = mAVRoot + File.separator + presetId;
		if (!new File(path).exists()) {
			FileUtils.createOrExistsDir(path);
		}
		return path;
	}

	public String getAVRootPath(String presetId) {
		return mAVRoot + File.separator + presetId;
	}

	/**
	 * 缓存路径
	 */
	public String getCacheFilePath(String fileName) {
		return context.getExternalCacheDir().getPath() + File.separator + fileName;
	}

	/**
	 * Copies DEFAULT_FONT_NAME into the temp root through BasePopup.copyFile only when it is
	 * absent, and returns the path either way.
	 */
	public String getDefaultFontPath() {
		String filePath = getTemp(DEFAULT_FONT_NAME);
		if (!FileUtils.isFileExists(filePath)) {
			BasePopup util = new BasePopup(context);
			util.copyFile(DEFAULT_FONT_NAME, filePath);
		}
		return filePath;
	}

	/**
	 * Same pattern, but the target sits under the resource root instead of the temp root.
	 */
	public String getDefaultMusicVideoBgPath() {
		String filePath = getResource(DEFAULT_MUSIC_VIDEO_BG);
		if (!FileUtils.isFileExists(filePath)) {
			BasePopup util = new BasePopup(context);
			util.copyFile(DEFAULT_MUSIC_VIDEO_BG, filePath);
		}
		return filePath;
	}

	/**
	 * 默认手绘图片
	 */
	public String getHandDrawDefaultBgPath() {
		String filePath = getTemp(HAND_DRAW_DEFAULT_BG);
		if (!FileUtils.isFileExists(filePath)) {
			BasePopup util = new BasePopup(context);
			util.copyFile(HAND_DRAW_DEFAULT_BG, filePath);
		}
		return filePath;
	}

	/**
	 * 默认手写图片
	 */
	public String getHandWriteDefaultBgPath() {
		String filePath = getTemp(HAND_WRITE_DEFAULT_BG);
		if (!FileUtils.isFileExists(filePath)) {
			BasePopup util = new BasePopup(context);
			util.copyFile(HAND_WRITE_DEFAULT_BG, filePath);
		}
		return filePath;
	}

	public String getImportFile(String fileName) {
		return mImportFileRoot + File.separator + fileName;
	}

	public String getImportMusic(String fileName) {
		// Adds a fixed label before the file name when joining it onto the import-music root.
		return mImportMusicRoot + File.separator + "外部导入_" + fileName;
	}

	/**
	 * 获取接口数据缓存路径
	 */
	public String getInterfaceCachePath() {
		return getCachePath(".cache-data");
	}

	public String getKouTu(String fileName) {
		return mKouTuRoot + File.separator + fileName;
	}

	public String getKouTuRoot() {
		return mKouTuRoot;
	}

	/**
	 * Created on demand here, unlike the roots that init creates.
	 */
	public String getMusicExtractPath() {
		String path = context.getExternalFilesDir(null).getPath() + File.separator + "extract";
		if (!new File(path).exists()) {
			FileUtils.createOrExistsDir(path);
		}
		return path;
	}

	public String getMusicImportPath() {
		String path = context.getExternalFilesDir(null).getPath() + File.separator + "import";
		if (!new File(path).exists()) {
			FileUtils.createOrExistsDir(path);
		}
		return path;
	}

	/**
	 * A null name returns the crash folder itself; otherwise the name is appended. The other
	 * export getters below follow the same rule.
	 */
	public String getOutCrashPath(String name) {
		String path;
		path = getOutMainPath(DIR_CRASH);
		if (name == null) {
			return path;
		}
		return path + File.separator + name;
	}

	public String getOutDocumentPath(String name) {
		String path;
		path = getOutMainPath(DIR_DOCUMENT);
		if (name == null) {
			return path;
		}
		return path + File.separator + name;
	}

	public String getOutImagePath(String name) {
		String path;
		path = getOutMainPath(DIR_IMAGE);
		if (name == null) {
			return path;
		}
		return path + File.separator + name;
	}

	public String getOutMusicPath(String name) {
		String path;
		path = getOutMainPath(DIR_MUSIC);
		if (name == null) {
			return path;
		}
		return path + File.separator + name;
	}

	/**
	 * Lives under the shared DCIM directory rather than the app's own folders; rootPath is created
	 * there if missing.
	 */
	public String getOutRootFile(String rootPath, String fileName) {
		String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator
				+ rootPath;
		if (!FileUtils.isFileExists(path)) {
			FileUtils.createOrExistsDir(path);
		}
		return path + File.separator + fileName;
	}

	public String getOutVideoPath(String name) {
		String path;
		path = getOutMainPath(DIR_VIDEO);
		if (name == null) {
			return path;
		}
		return path + File.separator + name;
	}

	/**
	 * Resolves the export folder under getRoot, falls back to DIR_MAIN, appends mark when given,
	 * and creates the result if missing; mark "video" with no custom main path gives
	 * root/StudioApp/video.
	 */
	private String getOutMainPath(String mark) {
		if (TextUtils.isEmpty(mOutPath)) {
			mOutPath = DIR_MAIN;
		}
		String path = getRoot() + File.separator + mOutPath;
		if (mark != null) {
			path += File.separator + mark;
		}
		if (!FileUtils.isFileExists(path)) {
			FileUtils.createOrExistsDir(path);
		}
		return path;
	}

	public String getRDRoot() {
		return mRDRoot;
	}

	public String getResource(String name) {
		return mResourceRoot + File.separator + name;
	}

	public String getResource(String parent, String name) {
		return mResourceRoot + File.separator + parent + File.separator + name;
	}
	/**
	 * Read from the context on each call rather than from a cached root.
	 */
	public String getRoot() {
		return context.getExternalFilesDir(null).getPath();
	}

	/**
	 * 获取根目录下的文件路径
	 */
	public String getRootFile(String name) {
		return getRoot() + File.separator + name;
	}

	/**
	 * 获取复杂路径的缓存路径
	 */
	public String getCachePath(String name, String childName) {
		return getCachePath(name) + File.separator + childName;
	}

	/**
	 * 获取缓存路径
	 */
	public String getCachePath(String name) {
		// A null name returns the cache directory itself.
		String relative = getCachePath();
		if (name == null) {
			return relative;
		}
		return getCachePath() + File.separator + name;
	}

	public String getCachePath() {
		return context.getExternalCacheDir().getPath();// 获取公共缓存文件夹
	}

	public String getTemp(String name) {
		return mTempRoot + File.separator + name;
	}

	public String getTempRoot() {
		return mTempRoot;
	}

	public String getAVRoot() {
		return mAVRoot;
	}

	public void init() {
		// Creates directories only when the SD card is available. Otherwise
		// nothing is created, and the root paths may point to missing directories.
		if (SDCardUtils.isSDCardEnableByEnvironment()) {
			FileUtils.createOrExistsDir(mTempRoot);
			FileUtils.createOrExistsDir(mAVRoot);
			FileUtils.createOrExistsDir(mAERoot);
			FileUtils.createOrExistsDir(mRDRoot);
			FileUtils.createOrExistsDir(mKouTuRoot);// 抠图保存根路径
			FileUtils.createOrExistsDir(mImportMusicRoot);// 导入的音乐
			FileUtils.createOrExistsDir(mImportFileRoot);// 导入的文件
			FileUtils.createOrExistsDir(mWorkingRoot);
		} else {
			// Only logs to standard output and returns normally.
			System.out.println("创建文件夹失败SD卡不可用");
		}

	}

	public String getWorkingFilePath(String item) {
		return mWorkingRoot + File.separator + item;
	}

	/**
	 * 设置外部输出主目录
	 * 
	 * @param mainPath
	 *            主目录，为空时使用默认目录
	 */
	public void setOutMainPath(String mainPath) {
		// Takes effect on the next export-path call; null or empty falls back to DIR_MAIN, and any
		// other value is used as a folder under the root.
		mOutPath = mainPath;
	}

}
