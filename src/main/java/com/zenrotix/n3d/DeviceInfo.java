/*
 * Gathers device and app identifiers: telephony device IDs, the wlan0 MAC address, the app's
 * version name and package name, the CPU name from /proc/cpuinfo, and a light-sensor based
 * emulator guess. Most lookups catch their own failures and return an empty string, or an array
 * holding one, instead of throwing. GetIMEI and GetMEID build on the private GetImei and on
 * getImeiOrMeid. GetIMEI chooses a per-slot query on API 21 and later, and a length test on a
 * single ID below that.
 */
package com.zenrotix.n3d;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zenrotix.n3d.activity.UnityMainActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfo {
	/**
	 * Shared fallback returned when a lookup fails or yields null.
	 */
	private static String EmptyStr = "";

	// 获取IMEI
	public static String GetDeviceID(Context context) {
		String imei = EmptyStr;
		try {
			imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
					.getDeviceId();
			// A null device ID becomes the fallback, so callers need no null check.
			if (imei == null)
				imei = EmptyStr;
		} catch (Exception e) {
			imei = EmptyStr;
		}
		return imei;
	}

	/**
	 * A device with no light sensor, or one whose sensor name is blank, counts as an emulator and
	 * returns true; any non-blank sensor name returns false.
	 */
	@SuppressLint("NewApi")
	// 检测是否是模拟器
	public static boolean CheckEmulator(Context context) {

		Sensor sensor = ((SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE))
				.getDefaultSensor(Sensor.TYPE_LIGHT);

		String sensorVendor = EmptyStr;
		if (sensor != null) {
			sensorVendor = sensor.getName();
		}
		UnityMainActivity.log("CheckEmulator:" + sensorVendor);
		if (!TextUtils.isEmpty(sensorVendor) && !sensorVendor.trim().equals(EmptyStr))
			return false;
		return true;
	}

	public static String GetAppVersionName(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			return packInfo.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Runs cat on the wlan0 address file in a child process and keeps only the first line it
	 * prints, trimmed; any failure leaves the result empty.
	 */
	public static String GetMAC(Context context) {
		String macSerial = "";
		Process process = null;
		try {
			String str = "cat /sys/class/net/wlan0/address ";
			process = Runtime.getRuntime().exec(str);
			InputStreamReader ir = new InputStreamReader(process.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			// str starts non-null (it holds the command), so the loop runs until a line arrives or
			// readLine returns null at the end of output.
			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();
					break;
				}
			}
		} catch (Exception ex) {

		} finally {
			// Ends the process and closes its streams, which the reader reads from.
			if (process != null) {
				process.destroy();
			}
		}
		return macSerial;
	}

	public static String GetPackageName(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			return packInfo.packageName;
		} catch (Exception e) {
			return EmptyStr;
		}
	}

	/**
	 * Prefers the telephony device ID and falls back to the ANDROID_ID setting when the service is
	 * missing, throws or returns null.
	 */
	public static String getImeiOrMeid(Context context) {
		String str = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				str = tm.getDeviceId();
			}
		} catch (Exception err) {
			str = null;
		}
		if (str != null) {
			return str;
		}
		return Settings.System.getString(
				context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	// 获取IMEI码长度
	public static int getNumber(Context context) {
		// Trimmed ID length; for example, a 15-character ID gives 15. GetIMEI branches on this
		// value below API 21.
		return getImeiOrMeid(context).trim().length();
	}

	/**
	 * Asks for slots 0 and 1 before adding anything. Slot 0 is added with null replaced by the
	 * fallback, and slot 1 is added as returned only when slot 0 is non-blank. The result holds
	 * one or two entries, or none if any telephony call throws.
	 */
	@SuppressLint("NewApi")
	private static String[] GetImei(Context context) {
		List<String> imeiList = new ArrayList<String>();
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei_1 = telephonyManager.getDeviceId(0);
			String imei_2 = telephonyManager.getDeviceId(1);

			if (imei_1 == null) {
				imei_1 = EmptyStr;
			}
			imeiList.add(imei_1);

			if (!TextUtils.isEmpty(imei_1) && !imei_1.trim().equals(EmptyStr)) {
				imeiList.add(imei_2);
			}

			return imeiList.toArray(new String[0]);
		} catch (Exception e) {
			return imeiList.toArray(new String[0]);
		}
	}

	public static String GetMEID(Context context) {
		return getImeiOrMeid(context);
	}

	@SuppressLint("NewApi")
	public static String[] GetIMEI(Context context) {
		try {
			// Every branch returns at least one element: an empty per-slot result is replaced by a
			// single fallback entry.
			if (Build.VERSION.SDK_INT >= 21) {
				String[] imeis = GetImei(context);
				if (imeis.length == 0) {
					imeis = new String[] { EmptyStr };
				}
				return imeis;
			} else {
				int imeiLen = getNumber(context);
				// Below API 21, only a 15-character ID is returned; a length of 14 or any other
				// length gives the fallback.
				if (imeiLen == 14) {
					return new String[] { EmptyStr };
				} else if (imeiLen == 15) {
					return new String[] { getImeiOrMeid(context) };
				}
				return new String[] { EmptyStr };
			}
		} catch (Exception err) {
			return new String[] { EmptyStr };
		}
	}

	// 获取CPU名字
	public static String getCpuName() {
		UnityMainActivity.log("获取cpu名称");
		String cpuName = EmptyStr;
		String firstLine = EmptyStr;
		String[] cpuInfo = { EmptyStr, EmptyStr };
		String[] fields;

		FileReader fileReader = null;
		BufferedReader bufferedReader = null;

		try {
			fileReader = new FileReader("/proc/cpuinfo");
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			// A missing /proc/cpuinfo returns the empty name at once.
			return cpuName;
		}

		try {
			bufferedReader = new BufferedReader(fileReader);
			firstLine = bufferedReader.readLine();
			// Only the first line is read, split at the first colon followed by whitespace. For
			// example, "Processor\t: AArch64 Processor rev 4" gives "AArch64 Processor rev 4". A
			// line without that separator leaves the name empty.
			fields = firstLine.split(":\\s+", 2);

			cpuInfo[0] = fields[0];
			if (fields.length > 1) {
				cpuInfo[1] = fields[1];
			}
			cpuName = cpuInfo[1];
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return cpuName;
	}

}
