package cn.com.selmelin.android.tools.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.com.selmelin.android.R;
import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.util.EasyHttpEngine;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.util.NetworkUtil;

import java.util.Map;
import java.util.Set;

/**
 * 配置信息
 */
public class ConfigPrefenceActivity extends PreferenceActivity implements
		OnPreferenceChangeListener {

	/**
	 * Preference keys shared by the XML screen, the stored preferences and initConfig.
	 */
	public static final String KEY_HTTP = "http_type";
	public static final String KEY_IP = "ip";
	public static final String KEY_PORT = "port";
	public static final String KEY_ERROR_TIP = "error_tip";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.config);
		findPreference(KEY_HTTP).setOnPreferenceChangeListener(this);
		findPreference(KEY_IP).setOnPreferenceChangeListener(this);
		findPreference(KEY_PORT).setOnPreferenceChangeListener(this);
		findPreference(KEY_ERROR_TIP).setOnPreferenceChangeListener(this);
		init();
	}

	/**
	 * Refreshes summaries only for keys already present in storage, then reapplies the server
	 * address and the error-tip mode; unlike initConfig it writes no defaults and adds no headers.
	 */
	private void init() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(InjectApplication.getApplication());
		Map<String, ?> values = sp.getAll();
		Set<String> keys = values.keySet();

		for (String key : keys) {
			if (KEY_HTTP.equals(key)) {
				LogUtils.d(sp.getString(KEY_HTTP, ""));
				findPreference(KEY_HTTP).setSummary(sp.getString(KEY_HTTP, ""));
			} else if (KEY_IP.equals(key)) {
				LogUtils.d(sp.getString(KEY_IP, ""));
				findPreference(KEY_IP).setSummary(sp.getString(KEY_IP, ""));
			} else if (KEY_PORT.equals(key)) {
				LogUtils.d(sp.getString(KEY_PORT, ""));
				findPreference(KEY_PORT).setSummary(sp.getString(KEY_PORT, ""));
			} else if (KEY_ERROR_TIP.equals(key)) {
				LogUtils.d(sp.getString(KEY_ERROR_TIP, "简单"));
				findPreference(KEY_ERROR_TIP).setSummary(
						sp.getString(KEY_ERROR_TIP, "简单"));
			}
		}

		EasyHttpEngine.initConfig(sp.getString(KEY_HTTP, "") + "://"
				+ sp.getString(KEY_IP, ""), sp.getString(KEY_PORT, ""));

		// Any stored value other than "简单" selects detailed error tips.
		if (sp.getString(KEY_ERROR_TIP, "简单").equals("简单")) {
			ApkConfig.error_tip = false;
		} else {
			ApkConfig.error_tip = true;
		}

	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * Static so it can run before this screen opens; each missing or empty key is committed with
	 * its default before the engine is set up from storage.
	 */
	public static void initConfig() {

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(InjectApplication.getApplication());
		if (TextUtils.isEmpty(sp.getString(KEY_HTTP, ""))) {
			sp.edit()
					.putString(
							KEY_HTTP,
							InjectApplication.getApplication().getString(
									R.string.config_http_type)).commit();
		}
		if (TextUtils.isEmpty(sp.getString(KEY_IP, ""))) {
			sp.edit()
					.putString(
							KEY_IP,
							InjectApplication.getApplication().getString(
									R.string.config_ip)).commit();
		}
		if (TextUtils.isEmpty(sp.getString(KEY_PORT, ""))) {
			sp.edit()
					.putString(
							KEY_PORT,
							InjectApplication.getApplication().getString(
									R.string.config_port)).commit();
		}
		// The error-tip default is the literal "简单", the same value init and the check below treat
		// as simple mode.
		if (TextUtils.isEmpty(sp.getString(KEY_ERROR_TIP, ""))) {
			sp.edit().putString(KEY_ERROR_TIP, "简单").commit();
		}
		EasyHttpEngine.initConfig(sp.getString(KEY_HTTP, "") + "://"
				+ sp.getString(KEY_IP, ""), sp.getString(KEY_PORT, ""));
		EasyHttpEngine.addHeader(
				"client-type",
				InjectApplication.getApplication().getString(
						R.string.client_type));
		// Device identity headers: the local MAC address and the telephony device id, both also
		// logged.
		TelephonyManager tm = (TelephonyManager) InjectApplication
				.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		EasyHttpEngine.addHeader("mac", NetworkUtil.getLocalMacAddress());
		LogUtils.d("mac=====>" + NetworkUtil.getLocalMacAddress());
		EasyHttpEngine.addHeader("imei", tm.getDeviceId());
		LogUtils.d("imei=====>" + tm.getDeviceId());

		if (sp.getString(KEY_ERROR_TIP, "简单").equals("简单")) {
			ApkConfig.error_tip = false;
		} else {
			ApkConfig.error_tip = true;
		}

	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(InjectApplication.getApplication());
		// The value is committed before init so the refreshed summaries and engine settings see
		// it.
		sp.edit().putString(preference.getKey(), newValue.toString()).commit();
		init();
		if (preference instanceof EditTextPreference) {
			((EditTextPreference) preference).setText(newValue.toString());// 保存EditText的值
		} else if (preference instanceof ListPreference) {
			((ListPreference) preference).setValue(newValue.toString());// 保存ListPreference选择项的值
		}

		// Returning false stops the framework from storing the value itself; this method has
		// already stored it and set the widget.
		return false;
	}

}
