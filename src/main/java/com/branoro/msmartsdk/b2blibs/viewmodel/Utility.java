/*
 * Collects static helpers for input validation (phone numbers, e-mail, digits, repeated or
 * sequential characters), dp/px conversion, keyboard, clipboard and network checks, byte and
 * string conversions, and parsing of device QR codes. Most methods are stateless. The shared state
 * is a network-check flag and the screen width and height, which are cached on first use. One
 * byte-length rule (chars 1..126 count 1, all others 2) is defined here and reused by
 * trimToByteLength and MaxByteLengthInputFilter. bytesToDecString/decStringToBytes and
 * jsonObjectToAppendString/appendStringToJsonObject are matching encode/decode pairs.
 */
package com.branoro.msmartsdk.b2blibs.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.branoro.msmartsdk.sndecode.App;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ShowKeyboardTask;

public class Utility {

  private static boolean networkCheckEnabled = true;
  /**
   * Sequence searched by isContinuous; the trailing 0 after 9 lets a run wrap from 9 to 0.
   */
  private static String digits = "01234567890";
  private static int screenWidth = 0;
  private static int screenHeight = 0;

  /**
   * True when str is a run of this sequence read forwards or backwards: "345" and "0987" (reversed
   * "7890") are true, "135" is false. An empty string is contained in any string, so it gives
   * true.
   */
  public static boolean isContinuous(String str) {
    return digits.contains(str) || digits.contains(new StringBuffer(str).reverse().toString());
  }

  /**
   * The back-reference finds any character repeated three times in a row anywhere in str: "a111b"
   * is true, "1121" is false.
   */
  public static boolean isPatternSameChar(String str) {
    String regex = "(.)\\1{2}";
    Pattern pattern = Pattern.compile(regex);
    return ((pattern.matcher(str)).find());
  }

  public static void pasteMsg(Context context, String msg) {
    android.text.ClipboardManager cmb = (ClipboardManager) context
        .getSystemService(Context.CLIPBOARD_SERVICE);
    cmb.setText(msg);
  }

  /**
   * Multiplies by the display density and adds 0.5 before truncating, which rounds non-negative
   * results to the nearest pixel: 10 dp at density 3.0 gives (int) 30.5 = 30.
   */
  public static int dip2px(Context context, float dpValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dpValue * scale + 0.5f);
  }

  /**
   * Inverse of dip2px with the same rounding: 45 px at density 3.0 gives (int) 15.5 = 15.
   */
  public static int px2dip(Context context, float pxValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (pxValue / scale + 0.5f);
  }

  public static void copyToClipboard(Context context, CharSequence msg) {
    android.text.ClipboardManager cmb = (ClipboardManager) context
        .getSystemService(Context.CLIPBOARD_SERVICE);
    cmb.setText(msg);
  }

  /**
   * A null context does nothing. HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with
   * SHOW_FORCED.
   */
  public static void hideSoftKeyboard(Context context, IBinder windowToken) {
    if (context != null) {
      InputMethodManager inputMethodManager = (InputMethodManager) context
          .getSystemService(Activity.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  /**
   * Converts milliseconds to whole seconds, rounding half up for non-negative input: 1600 gives 2.
   * A result of 0 (anything under 500 ms) is reported as 1, so a short clip never shows as zero
   * seconds.
   */
  public static int getDisplayLength(long actualLing) {
    double dd = (actualLing) / 1000f;
    int length = (int) (dd + 0.5);
    if (length >= 0 && length <= 0) {//播放时间过短
      return 1;
    }
    return length;
  }

  /**
   * @param pContext
   * @return true 有网络
   */
  public static boolean isNetworkEnabled(Context pContext) {
    // Reports a network only when there is an active network that is both available and connected.
    ConnectivityManager conn_m = (ConnectivityManager) pContext
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    if (conn_m == null) {
      return false;
    } else {
      NetworkInfo info = conn_m.getActiveNetworkInfo();
      return info != null && info.isAvailable() && info.isConnected();
    }
  }

  /**
   * When networkCheckEnabled is false, returns true without querying the system.
   */
  public static boolean processNetWorkEnabled(Context pContext) {
    if (networkCheckEnabled) {
      return isNetworkEnabled(pContext);
    }
    return true;
  }

  /**
   * Scans every known network, not only the active one, and returns true on the first one whose
   * type name is "WIFI" (any case) and is connected.
   */
  public static boolean isWifiActive(Context icontext) {
    ConnectivityManager connectivity = (ConnectivityManager) icontext
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivity != null) {
      NetworkInfo[] info = connectivity.getAllNetworkInfo();
      if (info != null) {
        for (int i = 0; i < info.length; i++) {
          if ("WIFI".equalsIgnoreCase(info[i].getTypeName()) && info[i].isConnected()) {
            return true;
          }
        }
      }
    }

    return false;
  }

  /**
   * <p>
   * Filter to ensure only 0-9 chars are inputted
   * </p>
   * Sample input - 0-9<br>
   * Sample output - 0-9<br>
   * Sample input - a-z<br>
   * Sample output - ""<br>
   */
  static final class NumericInputFilter implements InputFilter {

    /** {@inheritDoc} */
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest,
        int dstart, int dend) {
      // The whole inserted text must be digits after trimming, or none of it is kept: pasting
      // "12a" inserts nothing. A deletion passes an empty source, which fails the pattern and
      // returns "", the same empty replacement, so deletions still work.
      if (!Pattern.matches("[0-9]+", source.toString().trim())) {
        return "";
      }
      return source;
    }
  }

  /**
   * Replaces any filters already on the field: digits only, at most 11 characters.
   */
  public static void restrictMobileNumber(EditText mobileEditText) {
    mobileEditText.setFilters(new InputFilter[]{new NumericInputFilter(),
        new InputFilter.LengthFilter(11)});
  }

  /**
   * Compares by calendar day in the default time zone, not by instant: a time earlier today gives
   * false, any time yesterday gives true.
   */
  public static boolean isPassedDate(final long time) {
    Calendar cal = Calendar.getInstance();
    final int currentYear = cal.get(Calendar.YEAR);
    final int currentDay = cal.get(Calendar.DAY_OF_YEAR);
    cal.setTimeInMillis(time);
    final int year = cal.get(Calendar.YEAR);
    final int day = cal.get(Calendar.DAY_OF_YEAR);
    return (year < currentYear) || (year == currentYear && day < currentDay);
  }

  public static boolean isPassedTime(final long time) {
    return new Date(time).before(new Date());
  }

  public static boolean isPassedTime(final Date date) {
    return date.before(new Date());
  }

  /**
   * ASCII characters 1..126 count 1 byte; NUL, DEL and every non-ASCII char count 2. "ab中" gives 1
   * + 1 + 2 = 4.
   */
  public static int getByteLength(CharSequence cs) {
    int length = 0;
    for (int i = 0, len = cs.length(); i < len; i++) {
      char c = cs.charAt(i);
      if (c > 0 && c < 127) {
        length += 1;
      } else {
        length += 2;
      }
    }

    return length;
  }

  private static int getCharByteLength(char c) {
    return (c > 0 && c < 127) ? 1 : 2;
  }

  /**
   * Collapses each whitespace run to one space, then trims: "  a \t b " gives "a b".
   */
  public static String trimExtraSpace(String str) {
    return str.replaceAll("\\s+", " ").trim();
  }

  public static String removeSpace(String str) {
    return str.replaceAll("\\s+", "");
  }

  /**
   * Returns the longest prefix whose byte length does not exceed destByteLength. For "ab中" with a
   * limit of 3, a and b make 2, then 中 makes 4 > 3, so the result is "ab". A limit of 0 or less
   * returns "", and a null source returns null.
   */
  public static CharSequence trimToByteLength(CharSequence source, int destByteLength) {
    if (source != null) {
      int length = 0;
      int offset = 0;
      for (int i = 0, len = source.length(); i < len; i++) {
        length += getCharByteLength(source.charAt(i));
        if (length < destByteLength) {
          offset++;
        } else if (length == destByteLength) {
          offset++;
          break;
        } else {
          break;
        }
      }
      if (offset > 0) {
        return source.subSequence(0, offset);
      }

      return "";
    }

    return null;
  }

  public static boolean isMobile(String str) {
    Pattern p = null;
    Matcher m = null;
    boolean b = false;
    // The whole string must match: an optional +86, 86 or 0086, a three-digit prefix from the
    // listed ranges, then exactly 8 digits. "13800000000" and "8613800000000" both match.
    p = Pattern
        .compile("(\\+86|86|0086)?(13[0-9]|15[0-35-9]|14[57]|18[02356789])\\d{8}"); // 验证手机号
    m = p.matcher(str);
    b = m.matches();
    return b;
  }

  public static String checkMobile(CharSequence telString) {
    // The loose pre-check accepts an optional "86" with zero or one "+", then 1 and 10 more
    // digits. Anything else returns null.
    String szReg = "^((\\+{0,1}86){0,1})1[0-9]{10}";//非严格验证
    Matcher matcher = Pattern.compile(szReg).matcher(telString);

    if (matcher.matches()) {
      StringBuilder builder = new StringBuilder();
      // Strips a leading "+86" or "86" and keeps the next 11 digits: "+8613800000000" gives
      // "13800000000".
      Pattern p1 = Pattern.compile("(\\+86|86|)?(\\d{11})");
      Matcher m = p1.matcher(telString);
      while (m.find()) {
        builder.append(m.group(2));
      }
      return builder.toString();
    }

    return null;
  }

  /**
   * Returns the text after the last dot only when the dot is not the last char: "a.txt" gives
   * "txt". "a." and "noext" come back unchanged, and null or "" is returned as given.
   */
  public static String getExtensionName(String filename) {
    if ((filename != null) && (filename.length() > 0)) {
      int dot = filename.lastIndexOf('.');
      if ((dot > -1) && (dot < (filename.length() - 1))) {
        return filename.substring(dot + 1, filename.length());
      }
    }
    return filename;
  }

  public static boolean isEmail(String email) {
    // The local part allows letters, digits, _, - and .; the domain is dotted labels or a
    // bracketed dotted-number form, and it ends in 2-4 letters or 1-3 digits plus an optional "]".
    String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
    Pattern pattern = Pattern.compile(str);
    Matcher m = pattern.matcher(email);

    return m.matches();
  }

  public static boolean isNumber(String num) {
    // Needs at least one digit, so "" is false.
    return num.matches("[0-9]+");
  }

  public static void hideSystemKeyBoard(final View view) {
    if (view != null) {
      InputMethodManager inputMethodManager = (InputMethodManager) view.getContext()
          .getSystemService(
              Context.INPUT_METHOD_SERVICE);
      // Flag 0 hides the keyboard whichever way it was shown, unlike hideSoftKeyboard.
      inputMethodManager
          .hideSoftInputFromWindow(view.getWindowToken(), 0);

    }
  }

  public static void showSystemKeyBoard(View view) {
    view.setFocusable(true);
    view.setFocusableInTouchMode(true);
    view.requestFocus();

    // Focus is requested first so the view is ready before ShowKeyboardTask runs 200 ms later on
    // the view's thread.
    view.postDelayed(new ShowKeyboardTask(view), 200);
  }

  public static int dpToPx(int dp) {
    // Uses the system resources rather than a context and truncates instead of rounding: 3 dp at
    // density 2.75 gives 8.
    return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
  }

  public static int getScreenHeight(Context context) {
    // The size is measured on the first call and kept in a static field. Later calls return the
    // cached value and ignore the context passed.
    if (screenHeight == 0) {
      WindowManager windowManager = (WindowManager) context
          .getSystemService(Context.WINDOW_SERVICE);
      Display display = windowManager.getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      screenHeight = size.y;
    }
    return screenHeight;

  }

  public static int getScreenWidth(Context context) {
    // Same caching as getScreenHeight, stored separately in screenWidth.
    if (screenWidth == 0) {
      WindowManager windowManager = (WindowManager) context
          .getSystemService(Context.WINDOW_SERVICE);
      Display display = windowManager.getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      screenWidth = size.x;
    }
    return screenWidth;
  }

  public static boolean isAndroid5() {
    // API level 21 is Android 5.0.
    return android.os.Build.VERSION.SDK_INT >= 21;
  }

  /**
   * 拼接格式化成10进制数字字符串
   *
   * @param originBytes
   * @param unsignedInt
   * @return
   */
  public static String bytesToDecString(byte[] originBytes, boolean unsignedInt) {
    String str = "";
    for (int i = 0; i < originBytes.length; i++) {
      if (unsignedInt) {
        // With unsignedInt, negative bytes are shifted into 0..255: {1, -1} gives "1,255", and
        // gives "1,-1" when unsignedInt is false. An empty array gives "".
        str += originBytes[i] < 0 ? String.valueOf(originBytes[i] + 256) : originBytes[i];
      } else {
        str += originBytes[i];
      }

      if (i != originBytes.length - 1) {
        str += ",";
      }
    }
    return str;
  }

  /**
   * 拼接格式化成10进制数字字符串
   *
   * @param originBytes
   * @return
   */
  public static String bytesToDecString(byte[] originBytes) {
    String str = "";
    for (int i = 0; i < originBytes.length; i++) {
      str += originBytes[i];
      if (i != originBytes.length - 1) {
        str += ",";
      }
    }
    return str;
  }

  /**
   * 将逗号分隔的十进制数字字符串转换为字节数组
   *
   * @param str
   * @return
   */
  public static byte[] decStringToBytes(String str) {
    // Reverses bytesToDecString. Values wrap through the byte cast ("255" gives -1, "256" gives
    // 0), and an entry that fails to parse is left as 0, so "1,x,3" gives {1, 0, 3}. Trailing
    // empty entries are dropped by split, while "" gives a one-element array {0}.
    if (str == null) {
      return null;
    } else {
      String[] decData = str.split(",");
      byte[] data = new byte[decData.length];
      for (int i = 0; i < decData.length; i++) {
        try {
          data[i] = (byte) Integer.parseInt(decData[i]);
        } catch (Exception e) {
        }
      }
      return data;
    }
  }

  /**
   * 将jsonobject解析成类似&拼接形式的字符串
   *
   * @param jsonObject: 待拼接的json对象
   * @return 返回 &分开的字符串，即[key=value&key=value&key=value]； 如果参数为null，返回null
   * @throws JSONException
   */
  public static String jsonObjectToAppendString(JSONObject jsonObject) throws JSONException {
    if (jsonObject == null) {
      return null;
    } else {
      String str = "";
      boolean isFirst = true;
      // Pairs follow the iteration order of keys(), and values are written with their string form
      // and are not URL-encoded.
      Iterator keyIter = jsonObject.keys();
      while (keyIter.hasNext()) {
        if (!isFirst) {
          str += "&";
        } else {
          isFirst = false;
        }
        String key = String.valueOf(keyIter.next());
        str += key + "=" + jsonObject.get(key);
      }
      return str;
    }
  }

  /**
   * 将拼接的字符串解析成jsonobject
   *
   * @param string: appendStringToJsonObject，即[key=value&key=value&key=value]
   * @return 返回jsonobject； 如果参数为空，返回null
   */
  public static JSONObject appendStringToJsonObject(String string) {
    if (TextUtils.isEmpty(string)) {
      return null;
    } else {
      //拆分成key-value对数组
      String[] values = string.split("&");
      Map<String, String> paraMap = new HashMap<>();
      for (String s : values) {
        //拆分成key value并且添加到map中
        String[] keyValue = s.split("=", -1);
        // Every pair must contain "=". "a=" gives an empty value. A repeated key keeps its last
        // value, and all values come back as strings.
        paraMap.put(keyValue[0], keyValue[1]);
      }
      //Map转jsonobject
      return new JSONObject(paraMap);
    }
  }

  public static boolean isNotEmpty(String s) {
    return (s != null && s.length() > 0);
  }


  public static boolean equals(String originStringA, String originStringB) {
    // Two nulls count as equal; one null and one non-null are not.
    return originStringA == originStringB || equalsNotNull(originStringA, originStringB);
  }

  public static boolean equalsNotNull(String originStringA, String originStringB) {
    return originStringA != null && originStringA.equals(originStringB);
  }

  public static void gotoPermissionSetting(Activity activity) {
    // Opens this app's system details screen, where the user can change its permissions.
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
    intent.setData(uri);
    activity.startActivity(intent);
  }

  public static String getMsgId(String uid) {
    // Concatenates the current epoch milliseconds with uid, so ids from the same uid sort by
    // creation time as strings of equal length.
    return System.currentTimeMillis() + uid;
  }

  public static boolean isContainChinese(String str) {
    // True if any character is in the CJK Unified Ideographs range U+4E00..U+9FA5.
    Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
    Matcher m = p.matcher(str);
    if (m.find()) {
      return true;
    }
    return false;
  }

  public static String BinaryToHexString(byte[] originBytes) {
    String hexStr = "0123456789abcdef";
    String str = "";
    for (int i = 0; i < originBytes.length; i++) {
      // Masking before shifting keeps negative bytes in 0..15: -1 gives "ff".
      String s4 = String.valueOf(hexStr.charAt((originBytes[i] & 0xF0) >> 4)) + String
          .valueOf(hexStr.charAt(originBytes[i] & 0x0F));
      // Zero bytes are dropped rather than written as "00", so {0x1a, 0x00, 0x05} gives "1a05" and
      // the output no longer maps back byte for byte.
      if (!s4.equals("00")) {
        str += s4;
      }
    }
    return str;
  }

  public static String getSSIDFromQRCode(String qrcode) {
    if (qrcode.endsWith("&mode=1")) {
      // The 7 characters removed are exactly "&mode=1", so the length checks below see the code
      // without it.
      qrcode = qrcode.substring(0, qrcode.length() - 7);//去掉配网模式的标识
    }
    String ssid = "";
    // Only these lengths give an SSID; any other length returns "". Lengths 22, 64, 69 and 70 use
    // a fixed prefix plus the last 4 chars, and lengths 106 and 109 use the last 13 chars as they
    // are.
    if (qrcode.length() == 22 || qrcode.length() == 69 || qrcode.length() == 64
        || qrcode.length() == 70) {
      ssid = "vendor_ac_" + qrcode.substring(qrcode.length() - 4, qrcode.length());//SSID的后缀
    } else if (qrcode.length() == 106 || qrcode.length() == 109) { // SSID的后缀
      ssid = qrcode.substring(qrcode.length() - 13, qrcode.length());
    }
    return ssid;
  }


  public static String getDeviceTypeFromQrcode(String qrcode) {
    if (qrcode == null || !Utility.isNotEmpty(qrcode)) {
      return null;
    }

    // Lowercasing before parsing makes the prefix check case-insensitive and also lowercases every
    // key and value read below.
    qrcode = qrcode.toLowerCase();
    if (!qrcode.startsWith("http://qrcode.vendor.example/")) {
      return null;
    }

    int start = qrcode.indexOf("?");
    if (start <= 0) {
      return null;
    }
    String queries = qrcode.substring(start + 1);
    String[] params = queries.split("&");
    if (params == null || params.length == 0) {
      return null;
    }
    Map<String, String> m = new HashMap<>();
    for (String param : params) {
      // Each parameter must split into exactly one key and one value, or the whole code is
      // rejected: "a=" and "a=b=c" both return null.
      String[] arr = param.split("=");
      if (arr != null && arr.length == 2) {
        m.put(arr[0], arr[1]);
      } else {
        return null;
      }
    }

    if (!m.containsKey("v") || !m.containsKey("type")) {
      return null;
    }

    try {
      String type = m.get("type");
      if (type == null) {
        return null;
      }

      if (type.length() < 6) {
        return null;
      }


      // Returns chars 4 and 5 of type behind "0x": type "abcdefgh" gives "0xef".
      return "0x" + type.substring(4, 6);
    } catch (NumberFormatException e) {
      return null;
    }
  }

  public static String getDeviceModelInGroupUnitQrode(String qrcode) {
    if (TextUtils.isEmpty(qrcode)) {
      return null;
    }

    qrcode = qrcode.toLowerCase();
    if (!qrcode.startsWith("http://qrcode.vendor.example/")) {
      return null;
    }

    int start = qrcode.indexOf("?");
    if (start <= 0) {
      return null;
    }
    String queries = qrcode.substring(start + 1);
    String[] params = queries.split("&");
    if (params == null || params.length == 0) {
      return null;
    }
    Map<String, String> m = new HashMap<>();
    for (String param : params) {
      String[] arr = param.split("=");
      if (arr != null && arr.length == 2) {
        m.put(arr[0], arr[1]);
      } else {
        return null;
      }
    }

    if (!m.containsKey("v") || !m.containsKey("type")) {
      return null;
    }

    try {
      String devModel = m.get("type");
      if (devModel == null) {
        return null;
      }

      // Parsing matches getDeviceTypeFromQrcode. Here type needs at least 10 chars and its last 8
      // are returned: "0123456789ab" gives "456789ab".
      if (devModel.length() < 10) {
        return null;
      }


      return devModel.substring(devModel.length() - 8);
    } catch (NumberFormatException e) {
      return null;
    }
  }

  public static String getDviceModel(String jsonString) {
    // 取出cd参数，解析出SN后截取其中两段拼接成机型
    String deviceModel = null;

    String bddata = "";
    if (jsonString.contains("cd=")) {

      // The cd value runs from just after the first "cd=" to the next "&" or the end. Input
      // without "cd=" returns null.
      bddata = jsonString.substring(jsonString.indexOf("cd=") + 3);
      if (bddata.contains("&")) {
        bddata = bddata.substring(0, bddata.indexOf("&"));
      }

      String certificate = App.getApplianceSn(bddata);

      if (certificate == null) {
        return null;
      }

      // The model is chars 4-5 plus chars 9-16 of the returned string, lowercased, so that string
      // needs at least 17 chars. "ABCDEFGHIJKLMNOPQR" gives "efjklmnopq".
      String tmp = certificate.substring(4, 6);

      tmp += certificate.substring(9, 17);
      deviceModel = tmp.toLowerCase();
    }

    return deviceModel;
  }

  /**
   * 限制最大输入长度(按字节长度限制)
   */
  public static class MaxByteLengthInputFilter implements InputFilter {

    private int maxByteLength;

    public void setMaxByteLength(int maxByteLength) {
      this.maxByteLength = maxByteLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
        int dend) {
      if (source.length() > 0) {
        int sourceByteLength = 0;
        // The text before and after the replaced range is counted. With
        // maxByteLength left at its default of 0, every insertion is rejected.
        if (dstart > 0) {
          sourceByteLength = Utility.getByteLength(dest.subSequence(0, dstart));
        }
        sourceByteLength += Utility.getByteLength(dest.subSequence(dend, dest.length()));

        int offset = 0;
        // Inserted chars are added until the limit is met or passed. With max 6, dest "abcd" (4
        // bytes) and an insert of "中文" at the end, 中 brings the total to 6, so only "中" is kept.
        for (int i = 0, len = source.length(); i < len; i++) {
          char character = source.charAt(i);
          sourceByteLength += Utility.getCharByteLength(character);
          if (sourceByteLength < maxByteLength) {
            offset++;
          } else if (sourceByteLength == maxByteLength) {
            offset++;
            break;
          } else {
            break;
          }
        }

        if (offset <= 0) {
          return "";
        }

        return source.subSequence(0, offset);
      }

      return source;
    }
  }

  /**
   * 限制最大输入长度(按字符长度限制)
   */
  public static class MaxLengthInputFilter implements InputFilter {

    /**
     * Used only to build the Toast that shows limitText.
     */
    private Context context;

    private int maxLength;
    private String limitText;
    /**
     * Created on the first truncation and reused afterwards, with its text updated, so repeated
     * truncations show through one Toast.
     */
    private Toast toast;

    /**
     * maxLength stays 0 until setMaxLength is called, and filter rejects every insertion until
     * then.
     */
    public MaxLengthInputFilter(final Context context) {
      this.context = context;
    }

    public MaxLengthInputFilter(final Context context, int maxLength) {
      this(context);
      this.maxLength = maxLength;
    }

    public void setLimitText(final String limitText) {
      this.limitText = limitText;
    }

    public void setMaxLength(final int maxLength) {
      this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
        int dend) {
      if (source.length() > 0) {
        int sourceLength = 0;
        if (dstart > 0) {
          final CharSequence subSequence = dest.subSequence(0, dstart);
          sourceLength += subSequence.length();
        }
        // Counts the chars of dest that lie outside the range being replaced.
        sourceLength += dest.length() - dend;

        int offset = 0;
        for (int i = 0, len = source.length(); i < len; i++) {
          // With max 5, dest "abcd" and "xyz" inserted at the end, the count reaches 5 on "x", so
          // only "x" is kept.
          sourceLength++;
          if (sourceLength < maxLength) {
            offset++;
          } else if (sourceLength == maxLength) {
            offset++;
            break;
          } else {
            break;
          }
        }

        // The message shows only when part of the insert was cut and a limit text was set.
        if (offset != source.length() && limitText != null) {
          final Context context = this.context;
          final String text = limitText;
          if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
          } else {
            toast.setText(text);
          }

          toast.show();
        }

        if (offset <= 0) {
          return "";
        }

        return source.subSequence(0, offset);
      }

      // An empty source is a deletion and passes unchanged.
      return source;
    }
  }
}
