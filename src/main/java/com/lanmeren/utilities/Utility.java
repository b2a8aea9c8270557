package com.lanmeren.utilities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.lanmeren.BuildConfig;
import com.lanmeren.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import hirondelle.date4j.DateTime;

/**
 * Small helpers shared by the screens: debug logging, alerts, the progress dialog, the network
 * check, card encryption, text formatting and files on external storage.
 */
public class Utility
{
	private static final String TAG = "Lanmeren";
	private static final String AES_MODE = "AES/CBC/PKCS5Padding";

	/**
	 * Logs only in debug builds, so release builds write nothing of what passes through here.
	 */
	public static void printLog(String msg)
	{
		printLog(TAG, msg);
	}

	public static void printLog(String tag, String msg)
	{
		if (BuildConfig.DEBUG)
			Log.d(tag, msg);
	}

	public static void printLog(String tag, String msg, String value)
	{
		printLog(tag, msg + " " + value);
	}

	/**
	 * Shows msg in an alert with a single OK button that closes it.
	 */
	public static void ShowAlert(String msg, Context context)
	{
		new AlertDialog.Builder(context)
				.setTitle(R.string.alert)
				.setMessage(msg)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * A "please wait" spinner, not shown yet: the caller shows and dismisses it.
	 */
	public static ProgressDialog GetProcessDialog(Context context)
	{
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.please_wait));
		dialog.setIndeterminate(true);
		return dialog;
	}

	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * AES in CBC mode with PKCS5 padding; the key length (16, 24 or 32 bytes) picks AES-128, 192 or
	 * 256. Returns null when it fails.
	 */
	public static byte[] encryptAES(byte[] iv, byte[] key, byte[] data)
	{
		return runAES(Cipher.ENCRYPT_MODE, iv, key, data);
	}

	/**
	 * Reverses encryptAES with the same iv and key. Returns null when it fails, e.g. for a wrong
	 * key.
	 */
	public static byte[] decryptAES(byte[] iv, byte[] key, byte[] data)
	{
		return runAES(Cipher.DECRYPT_MODE, iv, key, data);
	}

	private static byte[] runAES(int mode, byte[] iv, byte[] key, byte[] data)
	{
		try {
			Cipher cipher = Cipher.getInstance(AES_MODE);
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			return cipher.doFinal(data);
		} catch (Exception e) {
			printLog(TAG, "AES failed: " + e);
			return null;
		}
	}

	/**
	 * Joins the items with separator between them, e.g. [a, b] and '、' give "a、b". A null list
	 * gives "".
	 */
	public static String toString(List<String> items, char separator)
	{
		StringBuilder text = new StringBuilder();
		if (items == null)
			return "";
		for (String item : items) {
			if (text.length() > 0)
				text.append(separator);
			text.append(item);
		}
		return text.toString();
	}

	/**
	 * Turns a booking time in date4j's text form ("2016-03-05 14:30:00") into the short text shown
	 * after request_on, with a leading space: " 2016/03/05 14:30".
	 */
	public static String getBookingDateText(String dateTime)
	{
		return " " + new DateTime(dateTime).format("YYYY/MM/DD hh:mm");
	}

	public static File getSdCardPath()
	{
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * Deletes dir with everything in it. Returns true when nothing is left, also when it did not
	 * exist.
	 */
	public static boolean deleteNon_EmptyDir(File dir)
	{
		if (dir == null || !dir.exists())
			return true;
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children)
				deleteNon_EmptyDir(child);
		}
		return dir.delete();
	}

	/**
	 * Creates (if missing) the directory dirName on external storage and an empty file fileName in
	 * it, and returns that file.
	 */
	public static File createFile(String dirName, String fileName)
	{
		File dir = new File(getSdCardPath(), dirName);
		dir.mkdirs();
		File file = new File(dir, fileName);
		try {
			file.createNewFile();
		} catch (IOException e) {
			printLog(TAG, "createFile failed: " + e);
		}
		return file;
	}
}
