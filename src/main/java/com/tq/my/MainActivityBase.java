/*
 * onCreate stores this activity in the static mInstance and fills the static paths, and the static
 * helpers read them through mInstance, so onCreate must run first. Start-up goes in order:
 * GameAction posts to mUiHander, the handler checks permissions, startGameAction shows
 * MyUpdateDialog, and checkUpdateOver builds the game views. Every lifecycle callback shown is
 * forwarded to MyNdlhAPI. The expansion downloader stub is connected while the activity is
 * started, and its state and progress are passed to MyUpdateDialog.
 */
package com.tq.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.nd.union.UnionGameSDK;
import com.tq.base.DeviceData;
import com.tq.base.DeviceInfo;
import com.tq.base.MyLog;
import com.tq.base.PermissionHelper;
import com.tq.base.VideoManager;
import com.tq.edit.Cocos2dxEditText;
import com.tq.edit.Cocos2dxGLSurfaceView;
import com.tq.my.gp.R;
import com.tq.xapk.XAPKFileUtil;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The game's activity: it holds the state that start-up, the update dialog and the SDK bridge
 * share, forwards the lifecycle to the SDK, and follows the expansion-file download.
 */
public class MainActivityBase extends Activity implements IDownloaderClient {
    /** GameAction: the SDK has initialised (whatever the result), so start-up goes on. */
    public static final int GAME_ACTION_SDK_INIT_OVER = 0;
    /** Request code of the permission request made from the missing-permission dialog. */
    private static final int REQUEST_CODE_MISSING_PERMISSION = 10000;

    /**
     * Set in onCreate; the static helpers that dereference it need an onCreate to have run first.
     */
    public static MainActivityBase mInstance = null;
    /**
     * Asked for with its meta-data; it stays at its previous value, null in a fresh process, when
     * the lookup fails.
     */
    public static ActivityInfo mActivityInfo = null;
    /**
     * Absolute path of the app's external files directory, filled in onCreate; getResDirFreeSpace
     * measures this path.
     */
    public static String mStrSDCardResPath = "";
    /**
     * Ends with a separator, so a file name can be appended directly.
     */
    public static String mLibPath = "";

    public static int mRechargePlaform = 0;
    /**
     * Sent as the Channel header by getHttpDataHead; it is empty until set.
     */
    public static String mstrNdChannelID = "";
    public static String mstrPlaformKey = "";
    public static int mCallLoginOffNetwork = 0;
    public static int mShowSwitchAccount = 0;
    public static int mShowQudaoExitDlg = 0;

    /** 0 and 2: full package; 1: small package whose resources come from the OBB. */
    public static int m_eCurInstallPackageType = 0;
    public static boolean m_bFirstEnter = false;
    /**
     * Reset to false on each onCreate and set to true by exitGame before the SDK exit is
     * requested.
     */
    public static boolean m_bCancelValidation = false;

    /**
     * Set together with mServerId by setServerName; both go into each error log line.
     */
    public static String mStrServerName = "";
    public static int mServerId = 0;

    /**
     * Null until checkUpdateOver builds it.
     */
    public Cocos2dxGLSurfaceView mGameView = null;
    public FrameLayout mFrameLayout = null;
    public Dialog mMissingPermissionDialog = null;
    /**
     * Created by startGameAction; checkUpdateOver dismisses it when it exists.
     */
    public MyUpdateDialog mUpdateDialog = null;

    /**
     * Handler() binds to the looper of the thread that creates it. The field is set while the
     * activity is built on the main thread, so messages from GameAction are handled on the UI
     * thread whichever thread sends them.
     */
    public Handler mUiHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other what value is ignored.
            if (msg.what == GAME_ACTION_SDK_INIT_OVER) {
                String[] permissions = PermissionHelper.GetNecessaryPermission();
                // An empty list means there is nothing to ask for, so start-up goes on at once.
                if (permissions.length == 0) {
                    startGameAction();
                } else {
                    // The first runnable continues start-up; the second shows the dialog that lets
                    // the player ask again or leave.
                    PermissionHelper.runOnPermissionGranted(MainActivityBase.this, new Runnable() {
                        @Override
                        public void run() {
                            startGameAction();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            showMissingPermissionDialog();
                        }
                    }, permissions);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so static helpers called during the rest of start-up find this
        // instance.
        mInstance = this;
        m_bCancelValidation = false;

        try {
            mActivityInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            MyLog.LogMyException(e);
        }

        // Both constructors are called only for their effects; the objects are not kept.
        new DeviceData(this);
        new DeviceInfo(this);

        // mkdirs makes sure the directory exists before its path is published for resource copies
        // and StatFs.
        File resDir = getExternalFilesDir(null);
        resDir.mkdirs();
        mStrSDCardResPath = resDir.getAbsolutePath();
        mLibPath = getDir("libs", MODE_PRIVATE).getAbsolutePath() + File.separator;

        // Starts empty; checkUpdateOver later stacks the game view and its overlays into it in
        // that order.
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }

    public void GameAction(int msg) {
        // Posting lets any thread call this; the int becomes msg.what in mUiHander.
        mUiHander.sendEmptyMessage(msg);
    }

    /**
     * Permissions are in place: the update dialog loads the libraries, copies the resources and
     * runs the engine's updater.
     */
    public void startGameAction() {
        // Full-screen with no title; not cancelable, so the back key can't dismiss it while the
        // update runs.
        mUpdateDialog = new MyUpdateDialog(this, android.R.style.Theme_NoTitleBar_Fullscreen);
        mUpdateDialog.setCancelable(false);
        mUpdateDialog.show();
        mUpdateDialog.initApkVersion(this);
    }

    public void showMissingPermissionDialog() {
        // A builder listener would close the dialog on every click. The positive button therefore
        // gets null here, and its real listener is set after show, once getButton can return the
        // button.
        mMissingPermissionDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.missing_permission)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, null)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel gives up on the permissions and leaves through the SDK exit.
                        exitGame();
                    }
                })
                .show();
        // The dialog stays up while the permissions are asked again: PermissionHelper takes the
        // answer only while it is showing.
        ((AlertDialog) mMissingPermissionDialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same request code is used on every retry; onRequestPermissionsResult passes
                // the answer on to PermissionHelper.
                ActivityCompat.requestPermissions(MainActivityBase.this, PermissionHelper.GetNecessaryPermission(), REQUEST_CODE_MISSING_PERMISSION);
            }
        });
    }

    /**
     * The update is over: the game view replaces the update dialog, with the text-input overlay
     * and the video layers above it.
     */
    public void checkUpdateOver() {
        // Null when startGameAction never ran.
        if (mUpdateDialog != null) {
            mUpdateDialog.dismiss();
        }
        mGameView = new Cocos2dxGLSurfaceView(this);
        // Added first, so the GL view sits at the bottom of the frame's stack.
        mFrameLayout.addView(mGameView);

        AbsoluteLayout editLayout = new AbsoluteLayout(this);
        Cocos2dxEditText editText = new Cocos2dxEditText(this);
        // Zero size at the origin: the edit text takes keyboard input for the GL view without
        // taking screen space.
        editLayout.addView(editText, new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
        mFrameLayout.addView(editLayout);
        mGameView.setCocos2dxEditText(editText);

        // Background and foreground video views are created above the game view; hideVideoView
        // runs once both exist.
        VideoManager.InitBgVideoView();
        VideoManager.InitFgVideoView();
        VideoManager.hideVideoView();
    }

    public void tryCopyLibsAgainOver() {
        checkUpdateOver();
    }

    /**
     * Confirm always goes through exitGame; Cancel, when shown, only closes the dialog. With
     * cancelable false, the back key doesn't close it.
     */
    public void showExitDialg(String msg, boolean bShowCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitGame();
                    }
                });
        if (bShowCancel) {
            builder.setNegativeButton(R.string.cancel, null);
        }
        builder.show();
    }

    public void killGame() {
        // finish only requests the activity's end; killProcess ends the whole process right after.
        finish();
        Process.killProcess(Process.myPid());
    }

    public String getPackagePath(String packageName) {
        try {
            // sourceDir is the path of the package's APK; an unknown package gives "" rather than
            // null.
            return getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            MyLog.LogMyException(e);
            return "";
        }
    }

    public static MainActivityBase GetInstance() {
        return mInstance;
    }

    private static int getResID(String name, String type) {
        // getIdentifier resolves a resource by name at run time and returns 0 when none matches,
        // so callers must check for 0.
        return mInstance.getResources().getIdentifier(name, type, mInstance.getPackageName());
    }

    public static int getStringResID(String name) {
        return getResID(name, "string");
    }

    public static int getIDResID(String name) {
        return getResID(name, "id");
    }

    public static int getLayoutResID(String name) {
        return getResID(name, "layout");
    }

    public static int getDrawableResID(String name) {
        return getResID(name, "drawable");
    }

    public static void SetDialogBackgruond(ImageView view) {
        view.setImageResource(R.drawable.update_background);
    }

    /**
     * Start-up steps are tracked as "af_init" events with the step and its detail.
     */
    public static void trackEvent_af_init(String step, String info) {
        Bundle params = new Bundle();
        params.putString("step", step);
        params.putString("info", info);
        UnionGameSDK.trackEvent(mInstance, "af_init", params);
    }

    public static String getSDCardResPath() {
        return mStrSDCardResPath;
    }

    /** Free space of the resource folder, in MB. */
    public static int getResDirFreeSpace() {
        // getAvailableBytes counts the space usable by the app; integer division truncates, so 1.5
        // MB free reports 1.
        return (int) (new StatFs(mStrSDCardResPath).getAvailableBytes() / (1024 * 1024));
    }

    public static String getVersionName() {
        return DeviceInfo.getVersionName();
    }

    public static int getVerCode() {
        return DeviceInfo.getVersionCode();
    }

    public static boolean isNetworkConnected() {
        // getActiveNetworkInfo is null without a network; both that and a network that is not
        // connected give false.
        ConnectivityManager cm = (ConnectivityManager) mInstance.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnect() {
        return DeviceInfo.isWifiConnect();
    }

    public static String getDeviceImeiEx() {
        return DeviceInfo.getDeviceImeiEx();
    }

    public static String getRealDeviceImei() {
        return DeviceInfo.getRealDeviceImei();
    }

    public static String getImsiAndNetMode() {
        return DeviceInfo.getImsiAndNetMode();
    }

    public static void openWebpage(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The NEW_TASK flag lets the viewer start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mInstance.startActivity(intent);
    }

    /**
     * Header lines ("Name: value") that go with the engine's reports, see sendDataToHttp.
     */
    public static String getHttpDataHead(String url) {
        // The result is "Name: value" lines joined by '\n' with no trailing newline, the form
        // sendDataToHttp splits back into request headers.
        return "Package: " + mInstance.getPackageName()
                + "\nVersion: " + getVersionName()
                + "\nDevice-Id: " + DeviceInfo.getDeviceID()
                + "\nChannel: " + mstrNdChannelID
                + "\nServer: " + mServerId;
    }

    /**
     * Posts the engine's data to its url, with the header lines of getHttpDataHead.
     */
    public static void sendDataToHttp(final String head, final String url, final String data) {
        // The request runs on a new thread so the caller, possibly the UI thread, never waits on
        // the network; the result is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    for (String line : head.split("\n")) {
                        // Splits at the first ':', so a value may contain colons; a line with
                        // nothing before ':' is skipped. For example, "Server: 12" becomes header
                        // Server with value 12.
                        int pos = line.indexOf(':');
                        if (pos > 0)
                            conn.setRequestProperty(line.substring(0, pos).trim(), line.substring(pos + 1).trim());
                    }
                    OutputStream out = conn.getOutputStream();
                    out.write(data.getBytes("UTF-8"));
                    out.close();
                    // getResponseCode waits for the server's reply.
                    MyLog.LogMyMsg("sendDataToHttp " + url + " " + conn.getResponseCode());
                    conn.disconnect();
                } catch (Exception e) {
                    MyLog.LogMyException(e);
                }
            }
        }).start();
    }

    /**
     * The report server is not known to the client: error reports go to the game's own log.
     */
    public static void sendErrorLogToHttp(String msg) {
        MyLog.LogMyMsg("ErrorLog server:" + mStrServerName + "(" + mServerId + ") " + msg);
    }

    public static void sendMyErrMsg(String msg) {
        sendErrorLogToHttp(msg);
    }

    public static void setServerName(String serverName, int serverId) {
        mStrServerName = serverName;
        mServerId = serverId;
    }

    /**
     * Leaving the game goes through the SDK's exit, whose answer kills the game.
     */
    public static void exitGame() {
        // Set before MyNdlhAPI.Exit, so it is already true when the SDK's answer arrives.
        m_bCancelValidation = true;
        MyNdlhAPI.Exit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never leaves at once: it asks for confirmation with a Cancel button, and returning
        // true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialg(getString(R.string.exit_confirm), true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is passed on whatever its request code, so PermissionHelper can match its
        // own requests, including those from the missing-permission dialog.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MyNdlhAPI.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MyNdlhAPI.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null when no expansion download was set up; the stub is connected here and disconnected
        // in onStop, so callbacks arrive only while the activity is started.
        if (XAPKFileUtil.mDownloaderClientStub != null) {
            XAPKFileUtil.mDownloaderClientStub.connect(this);
        }
        MyNdlhAPI.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyNdlhAPI.onPause();
    }

    @Override
    protected void onStop() {
        // Disconnected before super.onStop, mirroring the connect in onResume.
        if (XAPKFileUtil.mDownloaderClientStub != null) {
            XAPKFileUtil.mDownloaderClientStub.disconnect(this);
        }
        super.onStop();
        MyNdlhAPI.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyNdlhAPI.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyNdlhAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MyNdlhAPI.onNewIntent(intent);
    }

    @Override
    public void onServiceConnected(Messenger m) {
    }

    /**
     * Completion hands over to the update dialog to unpack the OBB. An unlicensed failure ends the
     * game with no Cancel option, and other states are ignored.
     */
    @Override
    public void onDownloadStateChanged(int newState) {
        if (newState == STATE_COMPLETED) {
            MyUpdateDialog.mUpdateDlg.startUnzipObbFile();
        } else if (newState == STATE_FAILED_UNLICENSED) {
            showExitDialg(getString(R.string.download_failed), false);
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Byte counts are turned into KiB before the int cast for the progress bar; for example,
        // 3,145,728 of 10,485,760 bytes shows as 3072 of 10240.
        MyUpdateDialog.setProgressBar((int) (progress.mOverallTotal / 1024), (int) (progress.mOverallProgress / 1024));
    }
}
