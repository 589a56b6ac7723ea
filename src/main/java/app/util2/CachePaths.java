/*
 * Computes, once at class initialization, the folder paths the app uses for caches, templates,
 * fonts, stickers, audio, images, video and uploads. Values are bare folder names, names behind
 * basePrefix, or names under the app's external files directory taken from AppContext; every path
 * string except shareCacheDir ends with the platform separator. Static initializers and static
 * blocks run top to bottom, so each field sees only the values assigned above it.
 */
package app.util2;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

import app.context.AppContext;

public class CachePaths extends DragListener {

	/** 模板目录名: ae/ */
	final public static String aeDir = "ae" + File.separator;

	/** 外部存储中的模板目录 */
	public static String externalTemplatesDir;

	/**
	 * Read while the fields below are initialized, when it is still empty, so aeFullDir becomes
	 * "ae/" with a "/" separator; assigning basePrefix later leaves those final fields unchanged.
	 */
	public static String basePrefix = "";
	public static String externalDir;

	static {
		// Must run before contactDir, externalFontsDir and externalStickersDir are built from
		// externalDir; if getExternalFilesDir returns null, this throws and the class fails to
		// initialize.
		externalDir = AppContext.get().getExternalFilesDir(null).getAbsolutePath() + File.separator;
	}

	final public static String aeFullDir = basePrefix + aeDir;
	
	final public static String audioDir = basePrefix + "audio" + File.separator;

	final public static String articlesDir = basePrefix + "articles" + File.separator;

	final public static String borderCacheDir = "borderscache" + File.separator;
	final public static String borderCacheFullDir = basePrefix + borderCacheDir;

	/** card_qrcode */
	public final static String qrCodeDir = "card_qrcode" + File.separator;

	/** 联系人目录 */
	final public static String contactDir = externalDir + "contact" + File.separator;

	/** 字体缓存路径 */
	final public static String fontsDir = basePrefix + "fonts" + File.separator;

	/** 外部存储中的字体缓存路径 */
	final public static String externalFontsDir = externalDir + "fonts" + File.separator;

	public static final String gifCacheDir = basePrefix + "gif_cache" + File.separator;

	final public static String mosaicsDir = "mosaics" + File.separator;

	/** 裁切图片存放路径 */
	final public static String cropImageDir = basePrefix + "WSCropImage" + File.separator;

	/** 裁切图片URI */
	final public static Uri cropImageUri = Uri.fromFile(new File(cropImageDir));

	/** 图片缓存路径 */
	final public static String imageCacheDir = basePrefix + "image_cache" + File.separator;

	/** 视频缓存路径 */
	final public static String videoCacheDir = basePrefix + "videocache" + File.separator;

	/** 二维码处理路径 */
	public final static String qrcodeDir = "qrcode" + File.separator;

	/**
	 * 录音cache
	 */
	final public static String recordCacheDir = basePrefix + "record_cache" + File.separator;

	/** 分享中间缓存目录 */
	final public static String shareCacheDir = Environment.getExternalStorageDirectory() + File.separator + "ashare_cache";

	/**
	 * Shared by externalStickersDir and stickersFullDir, so changing this name moves both.
	 */
	public static final String stickersDir = "stickes" + File.separator;

	/** 贴纸 */
	public static final String externalStickersDir = externalDir + stickersDir;

	public static final String stickersFullDir = basePrefix + stickersDir;

	public static final String teamProductCacheDir = "teamproductcache" + File.separator;

	/** 产品展示 */
	public static final String productCacheDir = "productcache" + File.separator;

	/** 团队水印 */
	public static final String teamWatermarkDir = "team_watermark" + File.separator;

	/** 模板目录名 */
	final public static String templatesDir = "templates" + File.separator;

	public static final String templatesFullDir;

	static {
		// Must stay above wsImageDir, which reads externalTemplatesDir; placed below it,
		// wsImageDir would start with "null".
		externalTemplatesDir = externalDir + templatesDir;
	}

	final public static String wsImageDir = externalTemplatesDir + "ws_image" + File.separator;

	// Upload
	public static final String uploadCacheDir = basePrefix + "upload_cache" + File.separator;

	public static final String teamProductFullDir = basePrefix + teamProductCacheDir;
	public static final String productFullDir = basePrefix + productCacheDir;

	static {
		// Assigns the blank final templatesFullDir exactly once, as Java requires; with basePrefix
		// empty it equals "templates/".
		templatesFullDir = basePrefix + templatesDir;
	}
}
