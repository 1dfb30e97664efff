/*
 * Drives runtime permission requests for an Activity, reaching AndroidX ContextCompat and
 * ActivityCompat through reflection so the class still loads when that library is absent.
 * requestPermissions(activity, permission) strips already-granted names and stores the Permission
 * under a request code in a static map. It then asks the system, shows a dialog leading to a
 * settings screen, or calls back at once. The host must forward onRequestPermissionsResult and
 * onActivityResult with that code; each removes the map entry and either re-enters
 * requestPermissions or fires callBack once no permission is left.
 */
package com.belrevex.open.fastaccess.channel.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 权限获取需要底包支持Android support-V4
 */
public class PermissionUtil {

	/**
	 * Cached answer of isNeedGoRequest: null before the first call, then true if all three
	 * AndroidX methods were found, false otherwise.
	 */
	private static Boolean isNeedGoRequest;

	/**
	 * Reflected static methods filled in by isNeedGoRequest; any lookup after a failing one stays
	 * null.
	 */
	private static Method checkSelfPermission, shouldShowRequestPermissionRationale, requestPermissions;

	/**
	 * Pending Permission objects keyed by request code, shared by requestPermissions and both
	 * result handlers; the handlers remove an entry when its result arrives.
	 */
	private static final Map<Integer, Permission> permissionCallBacks = new HashMap<>();

	public static void requestPermissions(final Activity activity, Permission permission) {
		// Without AndroidX nothing is requested and callBack runs immediately.
		if (!isNeedGoRequest(activity)) {
			permission.callBack();
			return;
		}
		// Besides classifying, checkPermisssion removes granted names from permission, so every
		// later step sees only the ungranted ones.
		int permissionResult = checkPermisssion(activity, permission);
		// The code is the current time in milliseconds modulo 100000, so it lies in 0..99999; a
		// clock reading ending in 1234567 gives 34567.
		final int requestCode = (int) (System.currentTimeMillis() % 100000);
		permissionCallBacks.put(requestCode, permission);
		// Result 1 means some ungranted permission answered false for rationale: on a first round
		// (not denied) the system request is tried again, while after a denial round a dialog with
		// the permission details offers a settings screen.
		if (permissionResult == 1) {
			if (!permission.isDenied()) {
				requestPermissions(activity, permission, requestCode);
			} else {
				new AlertDialog.Builder(activity).setTitle("设置权限").setMessage(permission.getDetails())
						.setPositiveButton("设置", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The && chain short-circuits, so the first settings intent that
								// starts ends it, with the generic application details screen
								// last; the toast appears only when every start failed. The screen
								// opens with requestCode so onActivityResult can resume the flow.
								if (!gotoMiuiPermission(activity, requestCode)
										&& !gotoMeizuPermission(activity, requestCode)
										&& !gotoHuaWeiPermission(activity, requestCode)
										&& !gotoViVoPermission(activity, requestCode)
										&& !gotoSonyPermission(activity, requestCode)
										&& !gotoLGPermission(activity, requestCode)
										&& !goto360Permission(activity, requestCode)
										&& !gotoLetvPermission(activity, requestCode)
										&& !goAppDetailSettingIntent(activity, requestCode)) {
									Toast.makeText(activity, "请进入手机的应用权限管理里给予游戏必须的权限", Toast.LENGTH_LONG).show();
								}
							}
						}).show();
			}
		} else if (permissionResult == 0) {
			// Result 0: each remaining permission can show a rationale or its check failed, so the
			// system request is made directly.
			requestPermissions(activity, permission, requestCode);
		} else if (permissionResult == -1) {
			// Result -1: nothing is left to ask for, so the entry just stored is dropped and
			// callBack runs.
			permission.callBack();
			permissionCallBacks.remove(requestCode);
		}

	}

	/**
	 * The system answer arrives later through onRequestPermissionsResult carrying this
	 * requestCode; if the method was never found nothing happens and reflection errors are only
	 * printed.
	 */
	private static void requestPermissions(Activity activity, Permission permission, int requestCode) {
		if (requestPermissions != null) {
			try {
				requestPermissions.invoke(null, activity, permission.getPermissions(), requestCode);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 是否需要请求权限 如果底包没有依赖Android support-V4,则返回false
	 * 
	 * @param activity
	 * @return
	 */
	private static boolean isNeedGoRequest(Activity activity) {
		// The reflective lookup runs once per process; later calls reuse the cached Boolean.
		if (isNeedGoRequest != null) {
			return isNeedGoRequest;
		}
		// Set true first so the catch can flip it to false when any class or method is missing.
		isNeedGoRequest = true;
		try {
			Class<?> contextCompat = Class.forName("androidx.core.content.ContextCompat");
			checkSelfPermission = contextCompat.getMethod("checkSelfPermission", Context.class, String.class);
			Class<?> activityCompat = Class.forName("androidx.core.app.ActivityCompat");
			shouldShowRequestPermissionRationale = activityCompat.getMethod("shouldShowRequestPermissionRationale", Activity.class,
					String.class);
			requestPermissions = activityCompat.getMethod("requestPermissions", Activity.class, String[].class, int.class);
		} catch (Exception e) {
			LogUtil.e("此包未接入Android support-V4或V4版本较低，对权限获取支持有问题");
			isNeedGoRequest = false;
		}
		return isNeedGoRequest;
	}

	/**
	 * 判断权限状态（已授权的权限会被移除）：0 需要请求剩余权限，1 存在不再显示说明的未授权权限，-1 没有需要获取的权限，直接调用成功接口
	 * 
	 * @param activity
	 * @param permission
	 * @return
	 */
	protected static int checkPermisssion(Activity activity, Permission permission) {
		// The loop walks the array fetched here, while removePermission updates permission as
		// granted names are found.
		String[] permissions = permission.getPermissions();
		int result = 0;
		for (String permissionName : permissions) {
			Integer permissionResult = checkSelfPermission(activity, permissionName);
			// A null result means the reflective call failed; it is treated the same as granted.
			if (permissionResult == null || permissionResult == PackageManager.PERMISSION_GRANTED) {// 已经授权的权限直接去除掉即可
				permission.removePermission(permissionName);
				continue;
			}
			// 第一次请求权限时，该方法会返回false，拒绝了请求该权限时，该方法会返回true.
			Boolean shouldShowRequestPermissionResult = shouldShowRequestPermissionRationale(activity, permissionName);
			// Only an ungranted permission whose rationale answer is false sets result to 1; null
			// or true leave it unchanged. With two ungranted names answering true and false, the
			// result is 1.
			if (shouldShowRequestPermissionResult == null || shouldShowRequestPermissionResult) {// 被拒绝的权限做特殊处理直接获取
				continue;
			}
			result = 1;
		}
		// Checked after removals, so if everything was granted the answer is -1 whatever result
		// holds.
		if (permission.getPermissions().length > 0) {
			return result;
		} else {
			return -1;
		}
	}

	/**
	 * Returns null when the reflective call throws.
	 */
	private static Integer checkSelfPermission(Activity activity, String permission) {
		try {
			return (Integer) checkSelfPermission.invoke(null, activity, permission);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null on failure, which checkPermisssion handles like true.
	 */
	private static Boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		try {
			return (Boolean) shouldShowRequestPermissionRationale.invoke(null, activity, permission);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults) {
		// Codes not stored by this class find no entry and are ignored.
		Permission permission = permissionCallBacks.get(requestCode);
		if (permission != null) {
			// grantResults is indexed in step with permissions.
			int permissionsSize = permissions.length;
			for (int i = 0; i < permissionsSize; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {// 已经授权成功的对应的权限移除
					permission.removePermission(permissions[i]);
					continue;
				}
				// Only in a round after a denial: a denied permission with no detail text is
				// removed so it is not asked for again, while one with details stays.
				if (permission.isDenied()) {
					/**
					 * 如果拒绝了，但是没有手动打开的提示，则认为此权限在手机上是被禁止的，以后不需要再提示UI，直接移除
					 */
					String permissionDetails = permission.getDetailsByPermission(permissions[i]);
					if (TextUtils.isEmpty(permissionDetails)) {
						permission.removePermission(permissions[i]);
					}
				}
			}
			// The old code is dropped before re-entering requestPermissions, which stores the
			// Permission again under a new code.
			permissionCallBacks.remove(requestCode);
			if (permission.getPermissions().length > 0) {
				// Anything still ungranted marks the Permission denied and restarts the flow,
				// where checkPermisssion now decides between re-requesting and the settings
				// dialog; callBack fires only once the list is empty.
				permission.setDenied();
				requestPermissions(activity, permission);
			} else {
				permission.callBack();
			}
		}

	}

	/**
	 * Settings screens opened by startSetting return here with the code they were started with.
	 */
	public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		Permission permission = permissionCallBacks.get(requestCode);
		if (permission != null) {
			// context is cast to Activity, so callers must pass one; re-running requestPermissions
			// re-checks and drops permissions the user enabled in settings.
			permissionCallBacks.remove(requestCode);
			// 从设置页返回后重新检查，已被手动开启的权限会被移除
			requestPermissions((Activity) context, permission);
		}
	}

	/**
	 * Builds grant results from PackageManager.checkPermission without showing any system dialog,
	 * registers the Permission under a fresh code and feeds the results through
	 * onRequestPermissionsResult, so granted names are removed and the rest follow the same denied
	 * path.
	 */
	protected static void onDotNeedRequest(Activity activity, Permission permission) {
		int length = permission.getPermissions().length;
		int[] grantResults = new int[length];
		PackageManager packageManager = activity.getPackageManager();
		String packageName = activity.getPackageName();
		for (int i = 0; i < length; i++) {
			grantResults[i] = packageManager.checkPermission(permission.getPermissions()[i], packageName);
		}
		int requestCode = (int) (System.currentTimeMillis() % 100000);
		permissionCallBacks.put(requestCode, permission);
		onRequestPermissionsResult(activity, requestCode, permission.getPermissions(), grantResults);
	}

	/**
	 * 小米权限管理器路由
	 * 
	 * @param activity
	 */
	public static boolean gotoMiuiPermission(final Activity activity, final int requestCode) {
		Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		String rom = getMiuiVersion();
		// Only the version names V6 to V9 map to a settings activity; any other value, including
		// null from getMiuiVersion, returns false so the caller tries the next intent.
		if ("V6".equals(rom) || "V7".equals(rom)) {
			intent.setAction("miui.intent.action.APP_PERM_EDITOR");
			intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
		}

		else if ("V8".equals(rom) || "V9".equals(rom)) {
			intent.setAction("miui.intent.action.APP_PERM_EDITOR");
			intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
		} else {
			return false;
		}
		intent.putExtra("extra_pkgname", activity.getPackageName());
		return startSetting(activity, intent, "小米", requestCode);
	}

	/**
	 * startActivityForResult throws when no activity matches the intent; the failure is logged and
	 * false lets the && chain move to the next option.
	 */
	private static boolean startSetting(Activity activity, Intent intent, String brand, int requestCode) {
		try {
			activity.startActivityForResult(intent, requestCode);
			return true;
		} catch (Exception e) {
			LogUtil.e("找不到" + brand + "的应用权限设置页\n" + e.getMessage());
		}
		return false;
	}

	/**
	 * 魅族权限管理器路由
	 * 
	 * @param activity
	 */
	public static boolean gotoMeizuPermission(Activity activity, int requestCode) {
		Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("packageName", activity.getPackageName());
		return startSetting(activity, intent, "魅族", requestCode);
	}

	/**
	 * （华为）跳转到对应安卓版本的 应用权限设置页面
	 * 
	 * @param activity
	 */
	public static boolean gotoHuaWeiPermission(Activity activity, int requestCode) {
		Intent intent = new Intent();
		intent.setComponent(
				new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
		intent.putExtra("packageName", activity.getPackageName());
		return startSetting(activity, intent, "华为", requestCode);
	}

	/**
	 * vivo点击权限管理
	 */
	public static boolean gotoViVoPermission(Activity activity, int requestCode) {
		Intent intent = new Intent();
		intent.setComponent(
				ComponentName.unflattenFromString("com.vivo.permissionmanager/.activity.PurviewTabActivity"));
		intent.putExtra("packageName", activity.getPackageName());
		return startSetting(activity, intent, "ViVo", requestCode);
	}

	/**
	 * （索尼）跳转到对应安卓版本的 应用权限设置页面
	 * 
	 * @param activity
	 */
	public static boolean gotoSonyPermission(Activity activity, int requestCode) {
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity");
		intent.setComponent(comp);
		intent.putExtra("packageName", activity.getPackageName());
		return startSetting(activity, intent, "SONY", requestCode);
	}

	/**
	 * （LG）跳转到对应安卓版本的 应用权限设置页面
	 * 
	 * @param activity
	 */
	public static boolean gotoLGPermission(Activity activity, int requestCode) {
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.android.settings",
				"com.android.settings.Settings$AccessLockSummaryActivity");
		intent.setComponent(comp);
		intent.putExtra("packageName", activity.getPackageName());
		return startSetting(activity, intent, "LG", requestCode);
	}

	/**
	 * （乐视）跳转到 应用权限设置页面
	 * 
	 * @param activity
	 */
	public static boolean gotoLetvPermission(Activity activity, int requestCode) {
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.letv.android.letvsafe",
				"com.letv.android.letvsafe.PermissionAndApps");
		intent.setComponent(comp);
		intent.putExtra("packageName", activity.getPackageName());
		return startSetting(activity, intent, "乐视", requestCode);
	}

	/**
	 * （360）跳转到 应用权限设置页面
	 * 
	 * @param activity
	 */
	public static boolean goto360Permission(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		ComponentName comp = new ComponentName("com.qihoo360.mobilesafe",
				"com.qihoo360.mobilesafe.ui.index.AppEnterActivity");
		intent.setComponent(comp);
		intent.putExtra("packageName", activity.getPackageName());
		return startSetting(activity, intent, "360", requestCode);
	}

	public static boolean goAppDetailSettingIntent(Activity activity, int requestCode) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// A "package" URI carrying this app's package name selects this app's details page.
		intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		return startSetting(activity, intent, "手机", requestCode);
	}

	/**
	 * 获取MIUI版本号
	 * 
	 * @return
	 */
	private static String getMiuiVersion() {
		String line = null;

		BufferedReader input = null;

		try {

			// Runs getprop and returns its first output line; readLine gives null on empty output,
			// and an IOException also yields null.
			Process p = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");

			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);

			line = input.readLine();

			input.close();

		} catch (IOException ex) {

			ex.printStackTrace();
			return null;

		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return line;
	}
}
