/*
 * Checks Android runtime permissions and runs callbacks once they are granted or denied.
 * runOnPermissionGranted either posts the granted callback to the main thread or stores both
 * callbacks under a new request code and asks the system. onRequestPermissionsResult, which must
 * receive the activity's permission results, looks up that code and posts one of the two
 * callbacks. A code with no stored callbacks instead drives the main activity's missing-permission
 * dialog, with mResultRequestCode acting as a one-shot flag. The remaining methods build a
 * permission list from the app manifest, reduced to one entry per group in permissionGroups.
 */
package com.tq.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tq.my.MainActivityBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionHelper  extends  PermissionDefine {
    /**
     * Callbacks keyed by request code: written when a request is made and read when its result
     * arrives. Hashtable keeps access synchronized.
     */
    private static Map<Integer, Runnable> mRunnableOnPermissionGranted = new Hashtable<>();
    private static Map<Integer, Runnable> mRunnableOnPermissionDenied = new Hashtable<>();
    private static int mRequestCode = 0;
    /**
     * Holds the code of the last result handled through the callback maps, or -1 when none is
     * pending for the dialog branch.
     */
    private static int mResultRequestCode = -1;
    /**
     * Null or empty input counts as not granted. Otherwise the loop stops at the first permission
     * the context lacks.
     */
    public static boolean isPermissionGranted(Context context, String... permissions) {
        if (permissions == null || permissions.length <= 0) {
            return false;
        }
        for (String perm : permissions) {
            Log.d("sjmy", "MainActivityBase::isPermissionGranted  " + perm);
            if (ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_DENIED) {
                Log.d("sjmy", "MainActivityBase::isPermissionGranted false " + perm);
                return false;
            }
        }
        return true;
    }

    /**
     * bGranted reflects the last permission examined: a granted one sets it and continues, and any
     * other missing one breaks out with false. A missing READ_PHONE_STATE is skipped without
     * changing it when device_uuid2 is non-empty. So [CAMERA, READ_PHONE_STATE] with CAMERA
     * granted counts as granted, while an empty array leaves bGranted false and takes the request
     * path.
     */
    public static void runOnPermissionGranted(Activity activity, Runnable runnablePermissionGranted, Runnable runnablePermissionDenied, String... permissions) {
		Log.d("sjmy", "MainActivityBase::runOnPermissionGranted  ");
        boolean bGranted = false ;
        for (String perm : permissions) {
			if (isPermissionGranted(activity, perm)) {
				bGranted = true ;
				continue;
			}
			Log.d("sjmy", "MainActivityBase::runOnPermissionGranted false  " + perm);
            // READ_PHONE_STATE is not required once a device uuid has been stored
			if (perm.equals(Manifest.permission.READ_PHONE_STATE) && !(DeviceData.getString("device_uuid2").equals(""))) {
                Log.d("sjmy", "isPermissionGranted android.permission.READ_PHONE_STATE");
                continue;
            }
			bGranted = false ;
			break;
        }

		if (bGranted) {
			// The callback is posted rather than run directly, so it executes later on the main
			// thread even when this is called from there.
			new Handler(Looper.getMainLooper()).post(runnablePermissionGranted);
		} else {
			mRunnableOnPermissionGranted.put(mRequestCode, runnablePermissionGranted);
			mRunnableOnPermissionDenied.put(mRequestCode, runnablePermissionDenied);
			// The callbacks are stored before the request because the result comes back under this
			// code. The code is then advanced so the next request does not overwrite these
			// entries.
			ActivityCompat.requestPermissions(activity, permissions, mRequestCode);
			mRequestCode++;
		}
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mRunnableOnPermissionGranted.containsKey(requestCode)) {
            Log.d("sjmy", "MainActivityBase::onRequestPermissionsResult 0 ");
            Log.d("sjmy", "MainActivityBase::onRequestPermissionsResult requestCode = "+ requestCode);
            boolean bGranted = true;
            // An empty result array counts as denial, and a single denied entry denies the whole
            // request.
            if (grantResults.length == 0) {
                bGranted = false;
            } else {
                for (int i : grantResults) {
                    if (i == PackageManager.PERMISSION_DENIED) {
                        bGranted = false;
                    }
                }
            }
            // Recorded so that a later result with an unregistered code can act on the
            // missing-permission dialog.
            PermissionHelper.mResultRequestCode = requestCode;
            if (bGranted) {
                Log.d("sjmy", "MainActivityBase::onRequestPermissionsResult 1 ");
                new Handler(Looper.getMainLooper()).post(mRunnableOnPermissionGranted.get(requestCode));
            } else {
                Log.d("sjmy", "MainActivityBase::onRequestPermissionsResult 2 ");
                new Handler(Looper.getMainLooper()).post(mRunnableOnPermissionDenied.get(requestCode));
            }

            Log.d("sjmy", "MainActivityBase::onRequestPermissionsResult 3 ");
            mRunnableOnPermissionGranted.remove(mRequestCode);
            mRunnableOnPermissionDenied.remove(mRequestCode);
            mRequestCode++;

        } else {
            // Acts only when the dialog is showing and a registered result has been recorded.
            // Resetting the flag to -1 afterwards means one recorded result triggers this at most
            // once.
            if (MainActivityBase.mInstance.mMissingPermissionDialog != null && MainActivityBase.mInstance.mMissingPermissionDialog.isShowing()) {

                if (-1 != mResultRequestCode) {
                    MainActivityBase.mInstance.mMissingPermissionDialog.dismiss();
                    Log.d("sjmy", "onRequestPermissionsResult  mRequestCode = "+ mResultRequestCode);

                    boolean bGranted = true;
                    if (grantResults.length == 0) {
                        bGranted = false;
                    } else {
                        for (int i : grantResults) {
                            if (i == PackageManager.PERMISSION_DENIED) {
                                bGranted = false;
                            }
                        }
                    }

                    if (bGranted) {
                        MainActivityBase.mInstance.startGameAction();
                    }  else {
                        MainActivityBase.mInstance.showMissingPermissionDialog();
                    }
                    mResultRequestCode = -1;
                }
            }
        }
    }

    /**
     * Returns the manifest-requested permissions that belong to permissionGroups, one per group,
     * or null if the package lookup or scan throws.
     */
    public static String[] getManifestPermissions(Context context) {
        ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_CHECKIN_PROPERTIES);
        try {
            PackageManager pm = context.getPackageManager();
            List<String> list = new ArrayList<>();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] str = packageInfo.requestedPermissions;
            for (String s : str) {
				Log.d("sjmy", "MainActivityBase::getManifestPermissions  " + s);
                for (int j = 0 ; j < permissionGroups.length; j++) {
                    String[] group = permissionGroups[j];

                    for (String permission : group) {
                        if (permission.equals(s)) {
							Log.d("sjmy", "MainActivityBase::getManifestPermissions::list.add +++++++ " + s);
                            list.add(s);
                        }
                    }
                }
            }

            return CheckPermissionGroups(list.toArray(new String[list.size()]));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * For each group, keeps the first permission in the group's own order that appears in str,
     * then jumps to the next group with the labelled break. For example, with both location
     * permissions requested, only ACCESS_FINE_LOCATION is kept. Output order follows the HashSet,
     * not the groups.
     */
    private static String[] CheckPermissionGroups(String[] str) {
        //去重后的权限组
        Set<String> set = new HashSet<>();
        for (int i = 0; i < permissionGroups.length; i++) {
            String[] group = permissionGroups[i];
            nextGroup :
            for (String permission : group) {
                for (String requested : str) {
                    if (permission.equals(requested)) {
                        //避免重复
                        set.add(permission);
                        break nextGroup;
                    }
                }
            }
        }

        List<String> pg = new ArrayList<>(set);

        //最终的权限组
        set = new HashSet<>(pg);

        str = new String[set.size()];
        set.toArray(str);
        return str;
    }

    /**
     * IsApplyAllPermissions returns false, so the result is only a copy of permissionsNecessary,
     * which is currently an empty array.
     */
    public static String[] GetNecessaryPermission() {
        List<String> list = new ArrayList<>(Arrays.asList(permissionsNecessary));

        if (IsApplyAllPermissions()) {
            list.addAll(Arrays.asList(getManifestPermissions(MainActivityBase.mInstance)));
            Log.d("sjmy",  "MainActivityBase::IsApplyAllPermissions 1111111");
        }

        Log.d("sjmy",  "MainActivityBase::IsApplyAllPermissions 222222");
        String[] str;
        str = new String[list.size()];
        int i = 0;
        for (String permission : list) {
            str[i++] = permission;
        }
        return str;
    }

    private static boolean IsApplyAllPermissions() {
        return false;
    }

}
