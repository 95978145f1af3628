/*
 * Static helpers for the SDK: storage paths, MD5 hex digests, pixel scaling from screen
 * dimensions, expiry checks on timestamp strings, window flags, network and storage state, and
 * opening store pages. Methods read only their arguments and platform services, and caught
 * failures are logged through Logger and replaced by a fallback result.
 */
package net.daldanor.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class Tools {
  private static final String TAG = "[ORCA] Tools";

  @SuppressLint("SdCardPath")
  public static String getAppDirectory(Context context, String path) {
    if (isExternalStorageMounted()) {
      return Environment.getExternalStorageDirectory().getAbsolutePath() + path;
    } else {
      return "/data/data/" + context.getPackageName() + path;
    }
  }

  /**
   * Hashes the string's bytes in the platform default charset. Each of the 16 digest bytes is
   * masked with 0xFF to 0..255 and written as two lowercase hex digits, with a leading 0 below 16:
   * byte -1 gives "ff" and 10 gives "0a". The result has 32 characters, or null if MD5 is
   * unavailable.
   */
  public static String md5(String value) {
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(value.getBytes());

      byte messageDigest[] = digest.digest();

      StringBuffer hexString = new StringBuffer("");
      for (int i = 0; i < messageDigest.length; i++) {
        int b = messageDigest[i] & 0xFF;
        if (b < 16) {
          hexString.append("0");
        }
        hexString.append(Integer.toHexString(b));
      }
      return hexString.toString();
    } catch (NoSuchAlgorithmException e) {
      Logger.error(TAG, "Got exception MessageDigest.", e);
    }
    return null;
  }
  
  /**
   * Always uses external storage and puts '/' on both sides of storageDir; storageDir "d" and uKey
   * "k" give root + "/d/k".
   */
  public static String buildStoragePath(String storageDir, String uKey) {
	    StringBuilder builder = new StringBuilder();
	    builder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
	    builder.append("/");
	    builder.append(storageDir);
	    builder.append("/");
	    builder.append(uKey);
	    return builder.toString();
  }  
    
  /**
   * Takes the factor of the highest threshold width reaches and truncates factor times base; width
   * 1080 falls in the 960 band, so base 50 gives 1.5 * 50 = 75.
   */
  public static int scaleForDisplayWidth(int width, int base) {
    float value = 0;
    if (width >= 2560) {
      value = 4.0f; 
    } else if (width >= 1920) {
      value = 3.0f; 
    } else if (width >= 1280) {
      value = 2.0f; 
    } else if (width >= 960) {
      value = 1.5f;
    } else {
      value = 1.0f;
    }
    return (int)(value * base);    
  }

  // scale factor for each side; the larger one is used
  public static Float maxScale( float x, float y ) {
	    // Width uses the 540/720/1080/1440 bands and height uses 960/1280/1920/2560. A 720 x 1280
	    // screen gives 2.0 from both sides, and 720 x 1920 gives 3.0. The float is boxed into a
	    // Float.
	    float widthScale = 0.0f;
	    float heightScale = 0.0f;
	    if ( x >= 1440 ) {
	      widthScale = 4.0f; 
	    } else if ( x >= 1080 ) {
	      widthScale = 3.0f; 
	    } else if ( x >= 720 ) {
	      widthScale = 2.0f; 
	    } else if ( x >= 540 ) {
	      widthScale = 1.5f;
	    } else {
	      widthScale = 1.0f;
	    }

	    if ( y >= 2560 ) {
	      heightScale = 4.0f; 
	    } else if ( y >= 1920 ) {
	      heightScale = 3.0f; 
	    } else if ( y >= 1280 ) {
	      heightScale = 2.0f; 
	    } else if ( y >= 960 ) {
	      heightScale = 1.5f;
	    } else {
	      heightScale = 1.0f;
	    }
	    return Math.max(widthScale, heightScale);
  }
  
  /**
   * Same bands as the width half of maxScale; the cast truncates, so width 540 with base 33 gives
   * (int) 49.5 = 49.
   */
  private static int scaleForScreenWidth(int width, int base) {
    float value = 0.0f;
    if (width >= 1440) {
      value = 4.0f; 
    } else if (width >= 1080) {
      value = 3.0f; 
    } else if (width >= 720) {
      value = 2.0f; 
    } else if (width >= 540) {
      value = 1.5f;
    } else {
      value = 1.0f;
    }
    return (int)(value * base);
  }

  /**
   * Adds the DST offset to the zone's raw offset, giving milliseconds ahead of UTC right now;
   * UTC+9 without DST gives 32400000.
   */
  private static long getTimeZoneOffset() {
    Calendar cal = Calendar.getInstance();
    int offset = cal.get(Calendar.ZONE_OFFSET);
    offset += cal.get(Calendar.DST_OFFSET);
    return offset;
  }
  
  /**
   * Parse errors reach the caller as ParseException rather than being logged.
   */
  @SuppressLint("SimpleDateFormat")
  private static long parseTimeMillis(String date, String format) throws ParseException {
    Calendar c = Calendar.getInstance();
    SimpleDateFormat formatter = new SimpleDateFormat(format);
    c.setTime(formatter.parse(date));
    return c.getTimeInMillis();
  }  
  
  /**
   * requestWindowFeature must come before setContentView, so this belongs early in onCreate.
   */
  public static void setFullscreen(Activity activity) {
    activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  private static ViewGroup getContentView(Activity activity) {
    return ((ViewGroup)activity.findViewById(android.R.id.content));
  }

  public static boolean isAtLeastApi17() {
    return Build.VERSION.SDK_INT >= 17;
  }

  /**
   * Returns false for an empty input and true for a time still ahead. A string that fails to parse
   * also gives true, because the exception is only logged and control reaches the final return.
   */
  public static Boolean isNotExpired(String expireTime) {
    if (TextUtils.isEmpty(expireTime)) {
      Logger.debug(TAG, "parameter error: ExpireTime is null or empty");
      return false;
    }
    try {
      Calendar cal = Calendar.getInstance();
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sszzzz");
      cal.setTime(formatter.parse(expireTime));
      long expireTimeMillis = cal.getTimeInMillis();

      // 配信期限切れはfalseを返す
      if (System.currentTimeMillis() > expireTimeMillis) {
        return false;
      }
    } catch (Exception e) {
      Logger.error(TAG, "Got exception.", e);
    }
    return true;
  }

  /**
   * getPackageInfo throws for an unknown package instead of returning null, so the catch is the
   * not-installed path.
   */
  private static boolean isPackageInstalled(Context context, String packageName) {
    PackageInfo packageInfo = null;
    try {
      packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      Logger.error(TAG, "Got exception PackageManager.", e);
      packageInfo = null;
    }
    return packageInfo != null;
  }

  /**
   * FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity start the view.
   */
  private static void openPlayStoreWeb(Context context, String packageName) {
    Intent intent = new Intent(Intent.ACTION_VIEW,
        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  @SuppressWarnings("deprecation")
  private static DisplayMetrics getDisplayMetrics(Activity activity) {
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    return metrics;
  }

  private static void applyFullscreenFlag(Activity activity) {
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  /**
   * False for a null context or when there is no active network; otherwise reports whether the
   * active network is available.
   */
  public static boolean isNetworkAvailable(Context context) {
	  if (context != null) {
	    ConnectivityManager connectivityManager =
	          (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	    if (networkInfo != null) {
	      return networkInfo.isAvailable();
	    }
	  }
	  return false;
  }

  /**
   * Only the fully mounted state counts; a read-only mount returns false.
   */
  private static boolean isExternalStorageMounted() {
    String state = Environment.getExternalStorageState();
    return state.equals(Environment.MEDIA_MOUNTED);
  }

  /**
   * No FLAG_ACTIVITY_NEW_TASK is set here, unlike openPlayStoreWeb, so the context should be an
   * Activity.
   */
  private static void openMarket(Context context, String packageName) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("market://details?id=" + packageName));
    context.startActivity(intent);
  }

  private static void openMarketDetails(Context context, String packageName) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("market://details?id=" + packageName));
    context.startActivity(intent);
  }

  private static String getDeviceId(Context context) {
    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return manager.getDeviceId();
  }
}
