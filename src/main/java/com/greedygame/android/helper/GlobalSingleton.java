package com.greedygame.android.helper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Patterns;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.UUID;

import org.json.JSONArray;

/**
 * The SDK's shared state: the application context, the game id, the incoming and active themes
 * and where their files live, and the device facts sent to the server.
 */
public class GlobalSingleton {

	private static final String VERSION = "1.5.0";
	private static final String PREFS = "greedygame";
	private static final String KEY_ACTIVE_THEME = "active_theme";
	private static final String KEY_UUID = "uuid";
	private static final String THEMES_FOLDER = "greedygame_themes";
	private static final String PREVIEW_THEME = "debug";

	/**
	 * Created lazily and without a lock. setAppContext must come before any method that uses
	 * context, or that method throws NullPointerException.
	 */
	private static GlobalSingleton instance;

	private Context context = null;
	private String themeId = null;

	public static GlobalSingleton getInstance() {
		if (instance == null) {
			instance = new GlobalSingleton();
		}
		return instance;
	}

	public void setAppContext(Context c) {
		context = c;
	}

	public Context getContext() {
		return context;
	}

	/** The game id from the host app's manifest meta-data "game_id"; null when absent. */
	public String getGameId() {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the app declares none. String.valueOf turns a numeric id into
			// its decimal text.
			Object id = ai.metaData == null ? null : ai.metaData.get("game_id");
			return id == null ? null : String.valueOf(id);
		} catch (PackageManager.NameNotFoundException e) {
			Utilities.LogE("game_id", e);
			return null;
		}
	}

	public String getVersion() {
		return VERSION;
	}

	public void setThemeId(String id) {
		themeId = id;
	}

	public String getIncomingTheme() {
		// While a debug folder exists, both the incoming and the active theme are "debug",
		// whatever the server's id or the stored value.
		return isPreview() ? PREVIEW_THEME : themeId;
	}

	public String getActiveTheme() {
		return isPreview() ? PREVIEW_THEME : prefs().getString(KEY_ACTIVE_THEME, null);
	}

	public void setActiveTheme(String theme) {
		// commit writes at once. A null value removes the key, so getActiveTheme then returns
		// null.
		prefs().edit().putString(KEY_ACTIVE_THEME, theme).commit();
	}

	public String getActivePath() {
		String theme = getActiveTheme();
		// Null when no theme is active.
		return theme == null ? null : new File(themesFolder(), theme).getAbsolutePath();
	}

	/** Where a unit (an id, or a path with folders) of the incoming theme is saved. */
	public String getUnitLocalPath(String unit) {
		// Needs an incoming theme. With neither a theme id nor a debug folder, new File throws
		// NullPointerException. The parents are created, so a unit like levels/level1.json gets
		// its levels folder.
		File file = new File(new File(themesFolder(), getIncomingTheme()), unit);
		file.getParentFile().mkdirs();
		return file.getAbsolutePath();
	}

	/**
	 * Removes every cached theme folder but the incoming theme's (and the preview's). A theme
	 * whose folder is removed is no longer the active theme.
	 */
	public void clearThemeData() {
		try {
			Utilities.deleteChild(themesFolder().getAbsolutePath(), themeId);
		} catch (IOException e) {
			Utilities.LogE("clearThemeData", e);
		}
		// Checked after the delete: if the stored theme's folder is gone, the stored key is
		// cleared.
		String active = getActivePath();
		if (active != null && !new File(active).exists())
			setActiveTheme(null);
	}

	/** A theme folder named debug on the device is previewed instead of asking the server. */
	public boolean isPreview() {
		return new File(themesFolder(), PREVIEW_THEME).isDirectory();
	}

	private File themesFolder() {
		// Created on every call, so callers can assume the folder exists.
		File folder = new File(context.getFilesDir(), THEMES_FOLDER);
		folder.mkdirs();
		return folder;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public String getAndroidID() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@SuppressWarnings("deprecation")
	public String getDeviceID() {
		try {
			// Without the phone permission this throws SecurityException, which gives null.
			return telephony().getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * Uses the device id first and the Android id as the fallback, then hashes it. Null when
	 * neither exists.
	 */
	public String getDeviceOrAndroidMd5ID() {
		String id = getDeviceID();
		if (id == null)
			id = getAndroidID();
		if (id == null)
			return null;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"));
			// BigInteger drops leading zero bytes; %032x pads back to 32 hex digits, so a digest
			// starting with 0x0a still starts "0a".
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			Utilities.LogE("md5", e);
			return null;
		}
	}

	/**
	 * Made once and kept in the preferences, so every later call returns the same value until the
	 * app's data is cleared.
	 */
	public String getUUID() {
		String uuid = prefs().getString(KEY_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs().edit().putString(KEY_UUID, uuid).commit();
		}
		return uuid;
	}

	/** The device's account names that are e-mail addresses. */
	public JSONArray getEmails() {
		try {
			JSONArray emails = new JSONArray();
			// Null when the accounts permission is missing; an empty array when no name is an
			// e-mail address.
			for (Account account : AccountManager.get(context).getAccounts()) {
				if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches())
					emails.put(account.name);
			}
			return emails;
		} catch (SecurityException e) {
			return null;
		}
	}

	private Location lastLocation() {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location best = null;
			// Picks the newest fix across the enabled providers. Null when none has a fix or
			// location access is denied.
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			}
			return best;
		} catch (SecurityException e) {
			return null;
		}
	}

	public String getLocation() {
		Location l = lastLocation();
		// Latitude and longitude as Java's double text, joined by a comma.
		return l == null ? null : l.getLatitude() + "," + l.getLongitude();
	}

	public String getLocationAccuracy() {
		Location l = lastLocation();
		return l == null ? null : String.valueOf(l.getAccuracy());
	}

	public String getDeviceIPv4() {
		try {
			// The first non-loopback IPv4 in interface order. A null interface list throws inside
			// the try and is logged, which also gives null.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address)
						return address.getHostAddress();
				}
			}
		} catch (Exception e) {
			Utilities.LogE("ipv4", e);
		}
		return null;
	}

	public String getDeviceResolution() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	public String getDeviceOS() {
		return Build.VERSION.RELEASE;
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getCarrierName() {
		TelephonyManager tm = telephony();
		String name = tm == null ? null : tm.getNetworkOperatorName();
		// An empty operator name is returned as null, like a missing one.
		return Utilities.isNotNullEmpty(name) ? name : null;
	}

	public String getMCCMNC() {
		TelephonyManager tm = telephony();
		String mccMnc = tm == null ? null : tm.getNetworkOperator();
		return Utilities.isNotNullEmpty(mccMnc) ? mccMnc : null;
	}

	@SuppressWarnings("deprecation")
	private NetworkInfo activeNetwork() {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (SecurityException e) {
			return null;
		}
	}

	public String getConnectionName() {
		NetworkInfo ni = activeNetwork();
		return ni == null ? null : ni.getTypeName();
	}

	public String getConnectionType() {
		NetworkInfo ni = activeNetwork();
		return ni == null ? null : ni.getSubtypeName();
	}

	public String getPackageName() {
		return context.getPackageName();
	}

	@SuppressWarnings("deprecation")
	public String getVersionCodeName() {
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// versionCode and versionName joined by a colon.
			return pInfo.versionCode + ":" + pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public String getScreenDensity() {
		return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
	}
}
