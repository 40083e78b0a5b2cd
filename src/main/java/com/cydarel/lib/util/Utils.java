package com.cydarel.lib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.widget.Toast;

import com.cydarel.lib.common.LibApplication;

import java.util.regex.Pattern;

/**
 * Dialog, toast and small parsing helpers. Dialogs need a live Activity; for any other context
 * the message is shown as a toast instead.
 */
public class Utils
{
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+'-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/** Runs r now when on the main thread, otherwise posts it there. */
	private static void ui(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			new Handler(Looper.getMainLooper()).post(r);
	}

	/** True only for an Activity that is neither finishing nor destroyed. */
	public static boolean isActive(Context context) {
		if (!(context instanceof Activity))
			return false;
		Activity a = (Activity) context;
		return !a.isFinishing() && !a.isDestroyed();
	}

	private static void alert(final Context context, final String title, final String message, final DialogInterface.OnClickListener ok,
			final DialogInterface.OnClickListener no) {
		ui(new Runnable() {
			public void run() {
				if (!isActive(context)) {
					if (context != null)
						Toast.makeText(context, message, Toast.LENGTH_LONG).show();
					return;
				}
				AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
				if (no != null) {
					b.setPositiveButton(android.R.string.yes, ok).setNegativeButton(android.R.string.no, no);
				} else {
					b.setPositiveButton(android.R.string.ok, ok);
					b.setCancelable(ok == null);
				}
				b.show();
			}
		});
	}

	public static void AlertOk(Context context, String title, String message) {
		alert(context, title, message, null, null);
	}

	/** OK runs listener. */
	public static void AlertOkH(Context context, DialogInterface.OnClickListener listener, String title, String message) {
		alert(context, title, message, listener, null);
	}

	/** Yes and No both go to listener, which tells them apart by "which". */
	public static void AlertYesNoH(Activity activity, DialogInterface.OnClickListener listener, String title, String message) {
		alert(activity, title, message, listener, listener);
	}

	/** The alert closes the activity on OK. */
	/** OK runs owner's own OnClickListener; an owner that is no Context gets a toast and runs as if OK was pressed. */
	public static void AlertOkHandler(final Object owner, String title, final String message) {
		final DialogInterface.OnClickListener ok = owner instanceof DialogInterface.OnClickListener ? (DialogInterface.OnClickListener) owner : null;
		if (owner instanceof Context) {
			alert((Context) owner, title, message, ok, null);
			return;
		}
		ui(new Runnable() {
			public void run() {
				Toast.makeText(LibApplication.getInstance(), message, Toast.LENGTH_LONG).show();
				if (ok != null)
					ok.onClick(null, DialogInterface.BUTTON_POSITIVE);
			}
		});
	}

	public static void showOopsDialog(Context context, int msgId) {
		AlertOk(context, context.getString(android.R.string.dialog_alert_title), context.getString(msgId));
	}

	public static void Toast(final String message, final Context context) {
		ui(new Runnable() {
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static void showToast(final Activity activity, final int resId) {
		ui(new Runnable() {
			public void run() {
				Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showActionAlways(MenuItem item, boolean always) {
		item.setShowAsAction(always ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	public static void showActionAlwaysCompat(MenuItem item, boolean always) {
		MenuItemCompat.setShowAsAction(item, always ? MenuItemCompat.SHOW_AS_ACTION_ALWAYS : MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
	}

	/** List picture side in pixels: 64dp, 96dp on large screens. */
	public static int getPictureSize(Context context) {
		int layout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		int dp = layout >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 96 : 64;
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Side of the frame around the picture: the picture plus 4dp on each side. */
	public static int getPictureFrameSize(Context context) {
		return getPictureSize(context) + (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean validateEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static Integer tryParseInt(String value) {
		try {
			return Integer.valueOf(value.trim());
		} catch (Exception e) {
			return null;
		}
	}
}
