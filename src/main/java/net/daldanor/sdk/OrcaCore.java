/*
 * Singleton that stores the client and app ids in SdkPrefs, resolves an xuniq id on a background
 * thread, and sends scene-status, show, event, video-tracking, evaluation and init requests
 * through HttpUtil.sendAsync, each with its own response handler. Scene data is read from the
 * static sceneMap by scene id. currentScene, set by showRecommendPage, picks the entry that
 * sendVTrack, sendEval, getSceneInfo and saveReviewHistory use. configure must run first, because
 * it initialises SdkPrefs and sets appContext. Several public methods also return early when
 * Constants.SDK_ENABLED is false.
 */
package net.daldanor.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.UUID;

import net.daldanor.sdk.common.DialogActivity;
import net.daldanor.sdk.http.HttpUtil;
import net.daldanor.sdk.http.RequestCallback;
import net.daldanor.sdk.model.EventInfo;
import net.daldanor.sdk.model.InitInfoHolder;
import net.daldanor.sdk.model.SceneInfo;
import net.daldanor.sdk.model.SceneInfoHolder;
import net.daldanor.sdk.model.SessionHolder;
import net.daldanor.sdk.util.AdvertisingIdChecker;
import net.daldanor.sdk.util.Constants;
import net.daldanor.sdk.util.FileUtils;
import net.daldanor.sdk.util.Logger;
import net.daldanor.sdk.util.Tools;

public final class OrcaCore {
	private static final OrcaCore INSTANCE;

	private static String currentScene;
	/**
	 * Only read in this class; a missing scene id leaves rp, creative, video and site null in the
	 * requests built from it.
	 */
	static HashMap<String, SceneInfo> sceneMap = new HashMap<String, SceneInfo>();
	SceneInfoHolder sceneCache;
	InitInfoHolder initInfoCache;
	/**
	 * Pipe-joined ids of the scenes needing refresh, rebuilt from empty on each sendSceneStatuses
	 * call.
	 */
	String sceneList;

	Context appContext;

	private ActionListener actionListener;
	/**
	 * Built as "[ORCA] " plus the simple class name; XuniqInitTask also logs under it.
	 */
	final String logTag;

	static {
		// Created eagerly when the class loads, so getInstance always returns this same object.
		INSTANCE = new OrcaCore();
	}

	private OrcaCore() {
		logTag = "[ORCA] " + getClass().getSimpleName();
		sceneCache = new SceneInfoHolder();
		initInfoCache = new InitInfoHolder();
		Logger.debug(logTag, "Called OrcaCore Constructor");
	}

	/**
	 * Returns the empty string, not null, for a scene id with no entry.
	 */
	public static String getCreative(String sceneId) {
		String creative = "";
		if (sceneMap.containsKey(sceneId))
			creative = sceneMap.get(sceneId).getCreative();
		return creative;
	}

	public static OrcaCore getInstance() {
		return INSTANCE;
	}

	public static String getCurrentScene() {
		return currentScene;
	}

	/**
	 * Show request with fixed rp, creative "4", empty video and site, and scomp 99;
	 * showRecommendPage sends it when the scene has no entry or no header file.
	 */
	private void sendShowRequest(Context context, String sceneId) {
		String clientId = getClientId();
		String app = getAppId();
		RequestParams params = RequestCallback.createBaseParams();
		params.put("client", clientId);
		params.put("app", app);
		params.put("scene", sceneId);
		params.put("rp", "xxxxx");
		params.put("creative", "4");
		params.put("video", "");
		params.put("site", "");
		params.put("scomp", 99);
		HttpUtil.sendAsync((byte) 0, "http://deliver.adserver.example/v4/show", params,
				new DefaultResponseHandler(this, context, false));
	}

	/**
	 * Same fields as the show request in showRecommendPage, but optional goes out as given,
	 * without URL-encoding; creative is parsed with Integer.parseInt, so the scene needs a numeric
	 * creative.
	 */
	private void sendShowWithOptional(Context context, String sceneId,
			int scomp, String optional) {
		String rp = null;
		String creative = null;
		String video = null;
		String site = null;
		if (sceneMap.containsKey(sceneId)) {
			SceneInfo info = sceneMap.get(sceneId);
			rp = info.getRpValue();
			creative = info.getCreative();
			video = info.getVideo();
			site = info.getSite();
		}

		String clientId = getClientId();
		String app = getAppId();
		int creativeValue = Integer.parseInt(creative);
		RequestParams params = RequestCallback.createBaseParams();
		params.put("client", clientId);
		params.put("app", app);
		params.put("scene", sceneId);
		params.put("rp", rp);
		params.put("creative", creativeValue);
		params.put("video", video);
		params.put("site", site);
		params.put("scomp", scomp);
		params.put("optional", optional);
		HttpUtil.sendAsync((byte) 0, "http://deliver.adserver.example/v4/show", params,
				new ShowEventResponseHandler(this, context, false));

	}
	
	/**
	 * event is always EventInfo.FORMAT_VERSION; info carries the elapsed seconds computed by
	 * trackEvent.
	 */
	private void sendEventRequest(Context context, String sceneId,
			String info) {
		String rp = null;
		String video = null;
		String site = null;
		if (sceneMap.containsKey(sceneId)) {
			SceneInfo sceneInfo = sceneMap.get(sceneId);
			rp = sceneInfo.getRpValue();
			video = sceneInfo.getVideo();
			site = sceneInfo.getSite();
		}
			
		String clientId = getClientId();
		String app = getAppId();
		int event = EventInfo.FORMAT_VERSION;
		RequestParams requestparams = RequestCallback.createBaseParams();
		requestparams.put("client", clientId);
		requestparams.put("app", app);
		requestparams.put("scene", sceneId);
		requestparams.put("rp", rp);
		requestparams.put("video", video);
		requestparams.put("site", site);
		requestparams.put("event", event);
		requestparams.put("info", info);
		HttpUtil.sendAsync((byte) 0, "http://deliver.adserver.example/v4/event", requestparams,
				new FallbackResponseHandler(this, context, false));
	}

	/**
	 * sceneId may hold several ids joined by "|", as built by sendSceneStatuses.
	 */
	private void sendSceneStatus(Context context, String sceneId, String level,
			String exp, String chara) {
		String clientId = getClientId();
		String app = getAppId();
		RequestParams params = RequestCallback.createBaseParams();
		params.put("client", clientId);
		params.put("app", app);
		params.put("scene", sceneId);
		params.put("level", level);
		params.put("exp", exp);
		params.put("chara", chara);
		HttpUtil.sendAsync((byte) 0, "http://deliver.adserver.example/v4/sceneInfo", params,
				new SceneInfoResponseHandler(this, context, false));
	}

	/**
	 * True when the scene has no entry or Tools.isNotExpired rejects its expire value, the same
	 * test sendSceneStatuses applies to each token.
	 */
	private static Boolean isSceneAvailable(String sceneId) {
		return !(sceneMap.containsKey(sceneId) && Tools
				.isNotExpired(sceneMap.get(sceneId).getExpire()));
	}

	public static void reserved() {
	}

	private static void saveClientId(String clientId) {
		SdkPrefs.putString("clientid", clientId);
	}

	private static void saveAppId(String appId) {
		SdkPrefs.putString("appid", appId);
	}

	private static void saveXuniq(String xuniq) {
		SdkPrefs.putString("xuniq", xuniq);
	}

	@SuppressLint("SimpleDateFormat")
	private static void saveTrackId() {
		// The id is an MD5 of a 14-digit timestamp followed by a random integer from 0 to 99, so
		// each configure call stores a new one.
		String dateStr = (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date());
		SdkPrefs.putString(
				"trackid",
				Tools.md5(dateStr + (int) (Math.random() * 100D)));
	}

	private static String getClientId() {
		// Returns "" until configure has saved a client id.
		return SdkPrefs.getString("clientid", "");
	}

	private static String getAppId() {
		return SdkPrefs.getString("appid", "");
	}

	// Reads the shared id file named in the manifest meta-data, waits for it
	// when an app id is configured, or else falls back to a locally generated id.
	void resolveXuniq() {
		try {
			String dir = appContext.getPackageName();
			String file = "__FOX_XUNIQ__";
			int appId = 0;
			ApplicationInfo appInfo = appContext.getPackageManager()
					.getApplicationInfo(appContext.getPackageName(),
							PackageManager.GET_META_DATA);
			// Meta-data may override the directory and file names; an empty or missing value keeps
			// the default, and a missing app id stays 0.
			if (appInfo.metaData != null) {
				dir = appInfo.metaData.getString("APPADFORCE_ID_DIR");
				if (TextUtils.isEmpty(dir)) {
					dir = appContext.getPackageName();
				}
				file = appInfo.metaData.getString("APPADFORCE_ID_FILE");
				if (TextUtils.isEmpty(file)) {
					file = "__FOX_XUNIQ__";
				}
				appId = appInfo.metaData.getInt("APPADFORCE_APP_ID");
			}
			String filePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + dir + "/" + file;

			String xuniq = "";
			// An existing shared file wins in every case; only its last token is kept.
			if (FileUtils.exists(filePath)) {
				xuniq = FileUtils.readLastToken(filePath);
			} else if (appId == 0) {
				String orcaFile = Tools.getAppDirectory(appContext, "/Orca/")
						+ "__ORCA_XUNIQ__";
				xuniq = FileUtils.readFirstLine(orcaFile);
				if (TextUtils.isEmpty(xuniq)) {
					xuniq = "orca-" + UUID.randomUUID().toString();
					FileUtils.writeBytes(orcaFile, xuniq.getBytes());
				}
			} else if (!SdkPrefs.hasValue("xuniq", "")) {
				for (int i = 0; i < 10; i++) {
					if (FileUtils.exists(filePath)) {
						xuniq = FileUtils.readLastToken(filePath);
						Logger.debug(logTag,
								"\"__FOX_XUNIQ__\" file is ready!");
						break;
					}
					Logger.debug(logTag,
							"Waiting for \"__FOX_XUNIQ__\" file to generate...");
					Thread.sleep(1000L);
				}
			}
			// An id that could not be read leaves the stored one in place.
			if (!TextUtils.isEmpty(xuniq)) {
				SdkPrefs.putString("xuniq", xuniq);
			}
		} catch (Exception e) {
			// A missing package, an interrupted sleep or a file error is only logged; the stored
			// xuniq is unchanged.
			Logger.error(logTag, "Got exception xuniq.", e);
		}
	}

	/**
	 * Returns 3 when the SDK is disabled or sceneId is empty. It returns 1 only when the sceneId +
	 * "_h" file exists and the scene's entry is not expired, and 2 otherwise.
	 */
	public final int checkRecommendPage(Context context, String sceneId) {
		int ret;
		Logger.debug(logTag, "[checkRecommendPage] sceneId = " + sceneId);
		if (!Constants.SDK_ENABLED) {
			Logger.debug(logTag, "configure has not been Called");
			return 3;
		} else if (TextUtils.isEmpty(sceneId)) {
			Logger.debug(logTag, "parameter error: sceneId is null or empty");
			return 3;
		}
		// Uses the passed context, whereas showRecommendPage builds the same path from appContext.
		String fileName = Tools.getAppDirectory(context, "/Orca/") + sceneId + "_h";
		if (!FileUtils.exists(fileName)) {
			ret = 2;
		} else if (sceneMap.containsKey(sceneId)) {
			boolean valid = Tools.isNotExpired(
					sceneMap.get(sceneId).getExpire());
			if (valid) {
				ret = 1;
			} else {
				ret = 2;
			}

		} else {
			ret = 2;
		}
		return ret;
	}

	/**
	 * Returns false and opens DialogActivity after the fixed show request when the scene is
	 * unknown or its header file is missing. Otherwise it sends the full show request and returns
	 * true, even if building that request throws.
	 */
	public final Boolean showRecommendPage(Context context, String sceneId,
			int type, String optional) throws UnsupportedEncodingException {
		Logger.debug(logTag, "[showRecommendPage] sceneId = " + sceneId);
		if (!Constants.SDK_ENABLED) {
			Logger.debug(logTag, "configure has not been Called");
			return false;
		} else if (!Tools.isNetworkAvailable(context)) {
			Logger.debug(logTag, "isNetworkConnected");
			return false;
		} else if (TextUtils.isEmpty(sceneId)) {
			Logger.debug(logTag, "isEmpty");
			return false;
		} else if (!sceneMap.containsKey(sceneId)) {
			Logger.debug(logTag, "HashMap is null.");
			sendShowRequest(context, sceneId);
			Intent intent = new Intent(context, DialogActivity.class);
			context.startActivity(intent);
			return false;
		}
		// Set before the header check, so a failed check still leaves currentScene pointing at
		// this scene.
		currentScene = sceneId;
		SessionHolder.setHeaderPath(Tools.getAppDirectory(appContext, "/Orca/")
				+ sceneId + "_h");
		SessionHolder.setBannerPath(Tools.getAppDirectory(appContext, "/Orca/")
				+ sceneId + "_v");
		SessionHolder.setReviewPagePath(Tools.getAppDirectory(appContext, "/Orca/")
				+ sceneId + "_r");
		SessionHolder.setReviewHistoryPath(Tools.getAppDirectory(appContext, "/Orca/")
				+ getAppId() + ".his");
		// The header path was just built, so it is never empty here and the test reduces to
		// whether the file exists.
		if (!TextUtils.isEmpty(SessionHolder.getHeaderPath())
				&& !FileUtils.exists(SessionHolder.getHeaderPath())) {
			Logger.debug(logTag, "Cannot find Header File");
			sendShowRequest(context, sceneId);
			Intent intent = new Intent(context, DialogActivity.class);
			context.startActivity(intent);
			return false;
		}

		String optionalStr = "";
		if (!TextUtils.isEmpty(optional)) {
			// Only the caller's optional string is URL-encoded here; an empty or null one is sent
			// as "".
			optionalStr = URLEncoder.encode(optional, "UTF-8");
		}

		String rp = null;
		String creative = null;
		String video = null;
		String site = null;

		try {
			// Always true at this point, since an unknown scene returned earlier.
			if (sceneMap.containsKey(sceneId)) {
				SceneInfo sceneInfo = sceneMap.get(sceneId);
				rp = sceneInfo.getRpValue();
				creative = sceneInfo.getCreative();
				video = sceneInfo.getVideo();
				site = sceneInfo.getSite();
			}

			String client = getClientId();
			String app = getAppId();
			// A null or non-numeric creative throws here and is caught below, so no request goes
			// out but the method still returns true.
			int creativeValue = Integer.parseInt(creative);
			RequestParams requestparams = RequestCallback.createBaseParams();
			requestparams.put("client", client);
			requestparams.put("app", app);
			requestparams.put("scene", sceneId);
			requestparams.put("rp", rp);
			requestparams.put("creative", creativeValue);
			requestparams.put("video", video);
			requestparams.put("site", site);
			requestparams.put("scomp", type);
			requestparams.put("optional", optionalStr);
			HttpUtil.sendAsync((byte) 0, "http://deliver.adserver.example/v4/show",
					requestparams, new ShowEventResponseHandler(this, context,
							false));
		} catch (Exception e) {
			Logger.error(logTag, "Got exception sendShow.", e);
		}
		return true;

	}

	public final void sendInit(Context context) {
		String clientid = getClientId();
		String app = getAppId();
		RequestParams params = RequestCallback.createBaseParams();
		params.put("client", clientid);
		params.put("app", app);
		HttpUtil.sendAsync((byte) 0, "http://deliver.adserver.example/v4/init", params,
				new InitResponseHandler(this, context, false));
	}

	/**
	 * Reads currentScene, so before any successful showRecommendPage rp and video are null and
	 * scene is null.
	 */
	public final void sendVTrack(Context context, int isPlay, int time) {
		String rp = null;
		String video = null;
		if (sceneMap.containsKey(currentScene)) {
			SceneInfo info = sceneMap.get(currentScene);
			rp = info.getRpValue();
			video = info.getVideo();
		}

		String clientId = getClientId();
		String appId = getAppId();

		String scene = getCurrentScene();

		RequestParams params = RequestCallback.createBaseParams();
		params.put("client", clientId);
		params.put("app", appId);
		params.put("scene", scene);
		params.put("rp", rp);
		params.put("video", video);
		params.put("ttype", isPlay);
		params.put("ttime", time);
		HttpUtil.sendAsync((byte) 0, "http://deliver.adserver.example/v4/vTrack", params,
				new VideoTrackingResponseHandler(this, context, false));

	}

	public final void trackEvent(Context context, String sceneId, int event) {
		if (!Constants.SDK_ENABLED) {
			Logger.debug(logTag, "configure has not been Called");
			return;
		} else if (TextUtils.isEmpty(sceneId)) {
			Logger.debug(logTag, "parameter error: sceneId is null or empty");
			return;
		}
		// Two stored longs act as a stopwatch: "eventinfo" holds a start time in ms and
		// "eventinfo_value" the accumulated ms. configure clears both.
		long startTime = SdkPrefs.getLong("eventinfo", 0L);
		long value = SdkPrefs.getLong("eventinfo_value", 0L);
		long now = System.currentTimeMillis();
		// Event 2 adds the time since the start to the total, event 3 stores a new start only when
		// some time is already accumulated, and event 4 totals, clears and sends. Other codes do
		// nothing.
		if (event == 2) {
			if (startTime != 0) {
				value = now - startTime + value;
				SdkPrefs.putLong("eventinfo_value", value);
			}
		} else if (event == 3) {
			if (value != 0) {
				SdkPrefs.putLong("eventinfo", now);
			}
		} else if (event == 4) {
			if (startTime != 0) {
				// Integer division to whole seconds. For example, start 10000, total 5000 and now
				// 14000 give (4000 + 5000) / 1000 = 9, while 999 ms in all gives 0 and nothing is
				// sent.
				value = (now - startTime + value) / 1000L;
				SdkPrefs.remove("eventinfo");
				SdkPrefs.remove("eventinfo_value");
				if (value > 0) {
					try {
						String info = String.valueOf(value);
						sendEventRequest(context, sceneId, info);
					} catch (Exception e) {
						Logger.error(logTag, "Got exception sendEvent.", e);
					}
				}
			}
		}
	}

	public final void configure(Context context, String clientId,
			String applicationId) throws Exception {
		// Both ids are required; if either is empty, nothing is stored and no thread starts.
		if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(applicationId))
			throw new Exception(
					"parameter error: clientId, applicationId is null or empty");
		// The application context is kept because this singleton outlives any activity that calls
		// it.
		appContext = context.getApplicationContext();
		SdkPrefs.init(context);
		saveClientId(clientId);
		saveAppId(applicationId);
		saveTrackId();
		SdkPrefs.remove("eventinfo");
		SdkPrefs.remove("eventinfo_value");
		// Chooses XuniqInitTask when AdvertisingIdChecker reports no advertising id support, and
		// AdIdFetcher otherwise; either runs on a new thread, so configure returns at once.
		if (!AdvertisingIdChecker.isAvailable()) {
			(new Thread(new XuniqInitTask(this))).start();
		} else {
			(new Thread(new AdIdFetcher(this))).start();
		}
	}

	public final void sendSceneStatuses(Context context, String sceneIds,
			String level, String exp, String chara)
			throws UnsupportedEncodingException {

		if (!Constants.SDK_ENABLED) {
			Logger.debug(logTag, "configure has not been Called");
			return;
		}
		if (TextUtils.isEmpty(sceneIds)) {
			Logger.debug(logTag, "parameter error: sceneId is null or empty");
			return;
		}
		String encodedLevel = URLEncoder.encode(level, "UTF-8");
		String encodedExp = URLEncoder.encode(exp, "UTF-8");
		String encodedChara = URLEncoder.encode(chara, "UTF-8");
		// Values whose encoded form is too long are sent as the raw value cut to 128 chars
		String level2;
		if (encodedLevel.length() > 128)
			level2 = level.substring(0, Math.min(128, level.length()));
		else
			level2 = encodedLevel;
		String exp2;
		if (encodedExp.length() > 128)
			exp2 = exp.substring(0, Math.min(128, exp.length()));
		else
			exp2 = encodedExp;
		String chara2;
		if (encodedChara.length() > 128)
			chara2 = chara.substring(0, Math.min(128, chara.length()));
		else
			chara2 = encodedChara;
		sceneList = "";
		// StringTokenizer skips empty tokens, so "a||b" yields only "a" and "b".
		StringTokenizer stringtokenizer = new StringTokenizer(sceneIds, "|");
		while (stringtokenizer.hasMoreTokens()) {
			String token = stringtokenizer.nextToken();
			// Ids whose entry exists and passes Tools.isNotExpired are dropped. For "a|b|c" with
			// only b fresh, sceneList becomes "a|c".
			boolean upToDate = sceneMap.containsKey(token)
					&& Tools.isNotExpired(
							sceneMap.get(token).getExpire());
			if (!upToDate) {
				if (!TextUtils.isEmpty(sceneList))
					sceneList = sceneList + "|";
				sceneList = sceneList + token;
			}
		}
		// Spaces and U+3000 ideographic spaces are stripped after joining, so " a | b" becomes
		// "a|b".
		sceneList = sceneList.replace(" ", "");
		sceneList = sceneList.replace("\u3000", "");
		// When every id is still fresh, no request is sent.
		if (!TextUtils.isEmpty(sceneList))
			sendSceneStatus(context, sceneList, level2, exp2, chara2);
	}

	public final void sendEval(Context context, BigDecimal eval) {
		String rp = null;
		String site = null;
		String video = null;
		// Like sendVTrack, it uses currentScene; fields stay null when no scene has been shown.
		if (sceneMap.containsKey(currentScene)) {
			SceneInfo sceneInfo = sceneMap.get(currentScene);
			rp = sceneInfo.getRpValue();
			site = sceneInfo.getSite();
			video = sceneInfo.getVideo();
		}

		String clientId = getClientId();
		String appId = getAppId();

		String scene = getCurrentScene();

		RequestParams params = RequestCallback.createBaseParams();
		params.put("client", clientId);
		params.put("app", appId);
		params.put("scene", scene);
		params.put("rp", rp);
		params.put("video", video);
		params.put("site", site);
		params.put("eval", eval);
		HttpUtil.sendAsync((byte) 0, "http://deliver.adserver.example/v4/eval", params,
				new EvaluationResponseHandler(this, context, false));

	}

	/**
	 * Returns "" for an unrecognised key or when currentScene has no entry.
	 */
	public final String getSceneInfo(String key) {
		String ret = "";
		if (sceneMap.containsKey(currentScene)) {
			SceneInfo info = sceneMap.get(currentScene);
			if (key.equals("scene")) {
				ret = info.getSceneName();
			} else if (key.equals("rp")) {
				ret = info.getRpValue();
			} else if (key.equals("creative")) {
				ret = info.getCreative();
			} else if (key.equals("site")) {
				ret = info.getSite();
			} else if (key.equals("hcontents")) {
				ret = info.getHContents();
			} else if (key.equals("vcontents")) {
				ret = info.getVContents();
			} else if (key.equals("scontents")) {
				ret = info.getSContents();
			} else if (key.equals("review")) {
				ret = info.getReview();
			} else if (key.equals("rcontents")) {
				ret = info.getRContents();
			} else if (key.equals("expire")) {
				ret = info.getExpire();
			} else if (key.equals("visited")) {
				ret = info.getVisited();
			}
		}
		Logger.debug(logTag, "[getSceneInfoFromHashMap] value = " + ret);
		return ret;
	}

	public final void onPause() {
		Logger.debug(logTag, "Called [onPause]");
	}

	public final void onResume() {
		Logger.debug(logTag, "Called [onResume]");
	}

	@SuppressLint("SimpleDateFormat")
	public final void saveReviewHistory() {
		try {
			String site = null;
			String creative = null;
			BufferedWriter bufferedwriter = null;
			String appDirectory = Tools.getAppDirectory(appContext, "/Orca/");
			// The same <appId>.his path that showRecommendPage stores as the review history path.
			String fileName = appDirectory + getAppId() + ".his";
			if (sceneMap.containsKey(currentScene)) {
				SceneInfo info = sceneMap.get(currentScene);
				site = info.getSite();
				creative = info.getCreative();

			}
			String dateStr = (new SimpleDateFormat("yyyyMMddHHmmss"))
					.format(new Date());
			// Each record starts with a newline, so the file's first line is blank. A scene with
			// no entry writes "null" for site and creative.
			String reviewHistory = "\n" + currentScene + "," + site + ","
					+ creative + "," + dateStr;
			File file = FileUtils.createFile(fileName);
			try {
				bufferedwriter = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(file, true), "UTF-8"));
				bufferedwriter.write(reviewHistory);
				bufferedwriter.flush();
			} catch (Exception e) {
				// Write and close failures are wrapped and rethrown so the outer catch logs them;
				// no record is lost silently without a log.
				throw new Exception(e);
			} finally {
				if (bufferedwriter != null) {
					try {
						bufferedwriter.close();
					} catch (Exception e) {
						throw new Exception(e);
					}
				}
			}
			Logger.debug(logTag, "review history : " + reviewHistory);
		} catch (Exception e) {
			Logger.error(logTag, "Got exception write to file.", e);
		}
	}
}
