/*
 * Drives app startup behind a progress dialog: it loads the native engine libraries, passes
 * manifest meta-data and device details to native code, and extracts game resources from the APK
 * into the resource path, retrying files that failed last time. For package type 1 it then unpacks
 * an expansion (OBB) file or the "env" asset directory before starting the native update on a
 * worker thread. The steps are chained by posting message codes to mUiHander, whose cases run the
 * next step, while slow work runs on HandlerThreads or plain threads that post back. The static
 * callbacks reach the dialog through mUpdateDlg and feed progress, tips and confirm prompts into
 * the same handler. The usual chain is HANDLER_LOAD_LIBRARY, HANDLER_INIT, the resource copy,
 * HANDLER_INIT_RESOURCE_COPY_OVER, then HANDLER_START_GAME when startGame is called.
 */
package com.tq.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.tq.base.DeviceInfo;
import com.tq.base.Ini;
import com.tq.base.Log;
import com.tq.base.MyLog;
import com.tq.base.NativeLibraryLoader;
import com.tq.base.PreferenceData;
import com.tq.base.ResourceCopy;
import com.tq.impt.RelayNative;
import com.tq.widget.MyCustomProgressDialog;
import com.tq.xapk.XAPKFileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The constructor starts the chain by itself, and the static methods below act on the last
 * constructed instance, so one dialog is expected to exist at a time.
 */
public class MyUpdateDialog   extends MyCustomProgressDialog {

	public static final int CONFIRM_EXIT_GAME 							 	= 0; 	 //提示玩家退出游戏
	public static final int CONFIRM_CHECK_UPDATE_FAIL 						= 1; 	 //更新失败需要重新更新
	public static final int CONFIRM_CHECK_UPDATE_MAY_FAIL_FIRST_VERSION 	= 2; 	 //第一次更新有可能失败
	public static final int CONFIRM_CHECK_UPDATE_FAIL_LIMIT 				= 3; 	 //更新失败达到一定次数有可能失败
	
	public static final int CONFIRM_CHECK_UPDATE_NECESSARY 			 	= 4; 	 //更新提示，强制更新，不更新只能退游戏
	public static final int CONFIRM_CHECK_UPDATE_BIN_NO_NECESSARY 		 	= 5; 	 //更新提示，不强制更新,玩家可以选择放弃更新
	public static final int CONFIRM_CHECK_UPDATE_BIN_NECESSARY 		     	= 6; 	 //更新提示，强制更新，不更新只能退游戏
	public static final int CONFIRM_CHECK_UPDATE_BIN_NO_NECESSARY_YOUSELF 	= 7; 	 //更新提示，不强制更新,玩家可以选择放弃更新,自己下载
	public static final int CONFIRM_CHECK_UPDATE_BIN_NECESSARY_YOUSELF 		= 8; 	 //更新提示，强制更新，不更新只能退游戏,自己下载
	public static final int CONFIRM_CHECK_UPDATE_BIN_OR_REDOWNLOAD_ALL_RES 	= 9; 	 //重下所有资源
	public static final int CONFIRM_CHECK_SPECIAL_REDOWNLOAD_ALL_RES 		= 10;    //重下所有资源,特殊提示
	public static final int CONFIRM_CHECK_NET_WORK 							= 11;    //没有网络
	public static final int CONFIRM_CHECK_NET_WORK_MAYBE_IOS_APP_CELLULAR_DISABLE = 12;  //ios 可能需要在手机设置里打开游戏移动网络权限
	
	/**
	 * Sent as the result argument of nativeOnConfirm by the button listeners in showConfirmDialg;
	 * ON_CONFIRM_SPECIAL can only arise when the neutral button was added.
	 */
	public static final int ON_CONFIRM_CANCEL 							    = 0;   	 //玩家选择了窗口的取消
	public static final int ON_CONFIRM_OK 							        = 1;   	 //玩家选择了窗口的确定
	public static final int ON_CONFIRM_SPECIAL 							    = 2;   	 //玩家选择了第3个按钮特殊功能

    /**
     * Stage codes reported through RelayNative.TrySendMsgUserPercentCoversion during
     * InitResourceCopy: 20 when the check starts, 21 when a fresh copy begins, 22 when no copy is
     * needed, 23 after a successful copy.
     */
    public static final int USER_PERCENT_CONVERSION_COLLECT_CHECK_COPY_RES  = 20;
    public static final int USER_PERCENT_CONVERSION_COLLECT_CHECK_BEGIN_COPY  = 21;
    public static final int USER_PERCENT_CONVERSION_COLLECT_CHECK_NO_COPY  = 22;
    public static final int USER_PERCENT_CONVERSION_COLLECT_COPY_FINISH  = 23;

	
	/**
	 * Message codes handled by mUiHander; GameAction and the static callbacks post them, and each
	 * case starts the matching step on the handler's thread.
	 */
	private static final int HANDLER_INIT 		 					= 0;  //初始化
	private static final int HANDLER_INIT_RESOURCE_COPY_OVER 		= 1;  //资源拷贝完成
	private static final int HANDLER_WND_UPDATE_CONFIRM 			= 10; //显示玩家更新选择窗口
	private static final int HANDLER_START_GAME 					= 30; //开始游戏

    private static final int HANDLER_TRY_COPY_RESOURCE_AGAIN_OVER 	= 31; //再次拷贝lib完成

	private static final int HANDLER_CHECK_XAPKFILE 	      	    = 40; //检测 xapkFile是否存在,如果存在就不下载

	private static final int HANDLER_CHECK_ASSETPACK_FILE 	      	= 41; //检测 assetpack文件是否存在,如果存在就不解压

	private static final int HANDLER_DOWNLOAD_OBB_FILE 	        	= 50; //下载 xapkFile

	private static final int HANDLER_PROGRESS_UPDATE 	        	= 20; //更新进度条

	private static final int HANDLER_PROGRESS_TEXT 	        		= 21; //更新提示文字

	private static final int HANDLER_UNZIP_OBB_FILE 	            = 60; //解压obb文件

	private static final int HANDLER_UNZIP_ASSETPACK_FILE 	        = 61; //解压assetpack文件


    private static final int HANDLER_LOAD_LIBRARY                   = 70; //加载libs

	static {
		// Runs once when the class is initialized, so this library is loaded before any instance
		// exists; the engine libraries are loaded later, in loadLibrary.
		System.loadLibrary("EnvRelayUpdate");
	}

	//是否拷贝资源完成
	public static boolean mIsCopyResOver = false;
	

	/**
	 * Created in initUpdate; nativeInitUpdate is posted to it so the native update does not block
	 * the UI thread.
	 */
	private HandlerThread			mWorkHandlerThread = null;
	private Handler 				mWorkHandler = null;

	/**
	 * Started in init before InitResourceCopy, which builds Handlers on its looper to run the
	 * resource copy in the background.
	 */
	private HandlerThread			mSDKSetupThread = null;
	/**
	 * Read only by SelectResGameAction: true sends package type 1 through the OBB check, false
	 * through the asset-pack check.
	 */
	public static boolean			mIsUseObb = true;  //是否使用obb下载和解压缩

	//上次解压失败的文件列表
	private static List<String>		mLastFailedFiles = null;


	/**
	 * mUpdateDlg is set before the first message is posted because the static callbacks depend on
	 * it; mUiHander is a field initializer, so it already exists here, and loadLibrary runs only
	 * when the handler processes the message.
	 */
	public MyUpdateDialog(MainActivityBase activity, int style) {
		super(activity,style);
		mUpdateDlg = this;
        GameAction(HANDLER_LOAD_LIBRARY);

	}

	/**
	 * The back key is always consumed: it opens the exit confirmation instead of closing the
	 * dialog, and does nothing at all if the "exit_confirm" string is missing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
		    int stringId = MainActivityBase.getStringResID("exit_confirm");
			
		    if(stringId > 0)
		    {
		        String szMsg = MainActivityBase.mInstance.getString(stringId);
				MainActivityBase.mInstance.showExitDialg(szMsg,true);
		    }
		    
			return true; 
		} else {
			return super.onKeyDown(keyCode, event); 
		} 
	}
	/**
	 * Points at the most recently constructed dialog; every static method that posts to mUiHander
	 * or calls an instance method goes through it.
	 */
	static MyUpdateDialog            mUpdateDlg = null;


	/**
	 * Runs on HANDLER_INIT, after loadLibrary has loaded the engine libraries. Bundle.getInt
	 * yields 0 for an absent key and getString yields null, so each missing string is replaced by
	 * "" (or "USD" for the currency). If the activity info cannot be found, the stack trace is
	 * printed and setup continues with whatever static values were already in place.
	 */
	protected void init(){

        try {
            ActivityInfo appInfo = MainActivityBase.mInstance.getPackageManager().
                    getActivityInfo(MainActivityBase.mInstance.getComponentName(),
                            PackageManager.GET_META_DATA);
            MainActivityBase.mRechargePlaform = appInfo.metaData.getInt("RechargePlaform");

            int nNdChannelID = appInfo.metaData.getInt("NdChannelID");
            Log.d("sjmy", "MyNdlhAPI.strXGChannelID=" + nNdChannelID);
            MainActivityBase.mstrNdChannelID =  Integer.toString(nNdChannelID);
            Log.d("sjmy", "MyNdlhAPI.strXGChannelID=" + MainActivityBase.mstrNdChannelID);
            if(MainActivityBase.mstrNdChannelID == null)
                MainActivityBase.mstrNdChannelID = "";
            // ND的平台key
            MainActivityBase.mstrPlaformKey = appInfo.metaData.getString("PlaformKey");
            if(MainActivityBase.mstrPlaformKey == null)
                MainActivityBase.mstrPlaformKey = "";
            MainActivityBase.mCallLoginOffNetwork = appInfo.metaData.getInt("CallLoginOffNetwork");
            MainActivityBase.mShowSwitchAccount = appInfo.metaData.getInt("ShowSwitchAccount");
            MainActivityBase.mShowQudaoExitDlg = appInfo.metaData.getInt("ShowQudaoExitDlg");

            // Passes the platform values to native code after they have been copied into
            // MainActivityBase's static fields.
            setMetaData(MainActivityBase.mRechargePlaform, MainActivityBase.mCallLoginOffNetwork, MainActivityBase.mShowSwitchAccount, MainActivityBase.mShowQudaoExitDlg, MainActivityBase.mstrNdChannelID, MainActivityBase.mstrPlaformKey);


            // 游戏充值信息
            String productId = Integer.toString(appInfo.metaData.getInt("ProductId"));
            if(productId == null)
                productId = "";
            String coinName = appInfo.metaData.getString("CoinName");
            if(coinName== null)
                coinName = "";
            String productName = appInfo.metaData.getString("ProductName");
            if(productName== null)
                productName = "";
            String productDesc = appInfo.metaData.getString("ProductDesc");
            if(productDesc== null)
                productDesc = "";
            String customData = appInfo.metaData.getString("CustomData");
            if(customData== null)
                customData = "";
            String productCurreny = appInfo.metaData.getString("ProductCurreny");
            if(productCurreny == null)
                productCurreny = "USD";

            MyNdlhAPI.InitProductInfo(productId, coinName, productName, productDesc, customData, productCurreny);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
         }
		
        // The custom background is applied only when the layout id resource exists; a result of 0
        // or less means it is absent.
        int nid = MainActivityBase.getIDResID("id_myUpdateDialog_background");
		if(nid > 0)
		{
			ImageView backgroundView = findViewById(nid);
			MainActivityBase.SetDialogBackgruond(backgroundView);
		}
		  

		// Must be started before InitResourceCopy, because new
		// Handler(mSDKSetupThread.getLooper()) needs a running looper.
		mSDKSetupThread = new HandlerThread("checkupdate", Process.THREAD_PRIORITY_BACKGROUND);
		mSDKSetupThread.start(); // 创建一个HandlerThread并启动它
		String packageName = MainActivityBase.mInstance.getPackageName();   
		Log.d("sjmy", "MyNdlhAPI.strXGChannelID=" + MyNdlhAPI.strXGChannelID);
		// Hands the native library this instance and its class name, the package name and the
		// channel id before any native update work is started.
		setJNIEnv("com.tq.my.MyUpdateDialog", this, packageName, MyNdlhAPI.strXGChannelID);
		// Crash dumps go to the "debug" folder under the SD card resource path.
		setUpBreakpad(MainActivityBase.mStrSDCardResPath + "/debug");
		
		// Reset here so that progress text posted during the copy goes to setTaskMsg until
		// initUpdate flips the flag.
		mIsCopyResOver = false;
		
		InitResourceCopy();
	}


    /**
     * Shows the "load_library" text on the calling thread, then loads the engine libraries on a
     * new thread. HANDLER_INIT is posted only if both loads succeed; any Throwable, including a
     * link error, skips it, so init never runs and the player sees the exit dialog instead.
     */
    public void loadLibrary()
    {
        int stringId = MainActivityBase.getStringResID("load_library");

        if(stringId > 0)
        {
            String szMsg = MainActivityBase.GetInstance().getString(stringId);
            setMessage(szMsg);
        }


        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                Log.d("sjmy", "thread loadLibrary 1");

                try {
                    // Both libraries must be loaded before HANDLER_INIT is posted; the init step
                    // calls native methods such as setMetaData and setJNIEnv.
                    System.loadLibrary("cocosdenshion");
                    System.loadLibrary("EnvRelay");
                    GameAction(HANDLER_INIT);
                }catch (Throwable e){

                    Log.e("sjmy", "Thread: System.loadLibrary err");
                    e.printStackTrace();
                    // The game cannot start without the engine: the player is told, and leaves.
                    MainActivityBase.mInstance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int stringId = MainActivityBase.getStringResID("init_failed");
                            if(stringId > 0)
                                MainActivityBase.mInstance.showExitDialg(MainActivityBase.mInstance.getString(stringId), false);
                        }
                    });
                }

                Log.d("sjmy", "thread loadLibrary 2");
            }
        });

        thread.start();// 线程启动
    }


	/**
	 * Sets MainActivityBase.m_eCurInstallPackageType from the "version" key of the asset
	 * recover_version.dat. Only "0", "1" and "2" change it; any other value leaves the previous
	 * type. If the asset cannot be opened, the IOException is printed and the type stays as it
	 * was.
	 */
	public static void ReadPackageType()
	{
		try {

			InputStream iStream = MainActivity.GetInstance().getAssets().open("recover_version.dat");
			if(iStream == null)
			{
				return;
			}
			Ini versionIni = new Ini(iStream);

			String strPackageType = versionIni.getValue("version");
			if(strPackageType.equals("0"))
			{
				MainActivityBase.m_eCurInstallPackageType = 0;
			}
			else if(strPackageType.equals("1"))
			{
				MainActivityBase.m_eCurInstallPackageType = 1;
			}
			else if(strPackageType.equals("2"))
			{
				MainActivityBase.m_eCurInstallPackageType = 2;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decides whether resources must be copied from the APK and where startup goes next. Types 0
	 * and 2 are full packages and continue straight to HANDLER_INIT_RESOURCE_COPY_OVER; type 1
	 * continues through SelectResGameAction. A fresh install copies everything on mSDKSetupThread;
	 * otherwise a stored list of failed files triggers a retry of just those files.
	 */
	private void InitResourceCopy()
	{
        RelayNative.TrySendMsgUserPercentCoversion(USER_PERCENT_CONVERSION_COLLECT_CHECK_COPY_RES);

		// Cleared first so that a NameNotFoundException below leaves it false, which means the
		// copy is skipped.
		MainActivityBase.m_bFirstEnter = false;


        ReadPackageType();

		try {

			MainActivityBase.m_bFirstEnter = ResourceCopy.IsNeedCopyResWithNewInstall(MainActivityBase.getSDCardResPath());
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Tells native code whether this install carries the full resources, using the same type
		// split as the space check and the branches below.
		if(MainActivityBase.m_eCurInstallPackageType == 2 || MainActivityBase.m_eCurInstallPackageType == 0)
		{
			RelayNative.SetFullResPackage(1);
		}
		else
		{
            RelayNative.SetFullResPackage(0);
		}
		
		if(MainActivityBase.m_bFirstEnter)
		{
            if(MainActivityBase.m_eCurInstallPackageType == 2 || MainActivityBase.m_eCurInstallPackageType == 0)
            {
                // A full package needs at least 1024 units of free space, any other type only 20,
                // in whatever unit getResDirFreeSpace reports. On too little space nothing is
                // posted and the exit dialog is shown, so startup stops here.
                if(1024 > getResDirFreeSpace())
                {
                    MainActivityBase.trackEvent_af_init("InitResourceCopy", "error_not_enough_space");

                    int stringId = MainActivityBase.getStringResID("not_enough_space");

                    if(stringId > 0)
                    {
                        String szMsg = MainActivityBase.mInstance.getString(stringId);
                        MainActivityBase.mInstance.showExitDialg(szMsg, false);
                    }
                    return;
                }
            }
            else
            {
                if(20 > getResDirFreeSpace())
                {
                    MainActivityBase.trackEvent_af_init("InitResourceCopy", "error_not_enough_space_min");

                    int stringId = MainActivityBase.getStringResID("not_enough_space_min");

                    if(stringId > 0)
                    {
                        String szMsg = MainActivityBase.mInstance.getString(stringId);
                        MainActivityBase.mInstance.showExitDialg(szMsg, false);
                    }
                    return;
                }
            }

		  // The copy runs on the setup thread, so every step that touches the UI from inside it
		  // goes through posted messages or showExitDialg.
		  Handler handler = new Handler(mSDKSetupThread.getLooper());
		  Runnable r = new Runnable() {  
		      public void run() {  
                  RelayNative.TrySendMsgUserPercentCoversion(USER_PERCENT_CONVERSION_COLLECT_CHECK_BEGIN_COPY);

		    	  MyNdlhAPI.SDKTrackingEvent("UnzipApkStart", getUnZipApkJson(true));

                  String strApkPath = MainActivityBase.mInstance.getPackagePath(MainActivityBase.mInstance.getPackageName());
                  boolean bCopyOK = BeginCopyRes(strApkPath, MainActivityBase.getSDCardResPath());
                  
                  MyNdlhAPI.SDKTrackingEvent("UnzipApkFinished", getUnZipApkJson(bCopyOK));
                  
		    	  if(bCopyOK)
		    	  {
		    		  Log.d("sjmy", "Handler run BeginCopyRes ok");

                      // A library copy failure is only reported; startup goes on with the
                      // resources that were extracted.
                      if(!mUpdateDlg.copyLibraryToPrivateLibs(false))
                      {
                          MainActivityBase.sendErrorLogToHttp("Handler run: copyLibraryToPrivateLibs fail");
                      }

                      RelayNative.TrySendMsgUserPercentCoversion(USER_PERCENT_CONVERSION_COLLECT_COPY_FINISH);

				      if(MainActivityBase.m_eCurInstallPackageType == 1)
				      {
						  SelectResGameAction();
				      }
				      else
				      {
                          GameAction(HANDLER_INIT_RESOURCE_COPY_OVER);
				      }
		    	  }
		    	  else
		    	  {
		              Log.e("sjmy", "Handler run BeginCopyRes failed");
		    	      
		              MyLog.LogMyMsg("Handler run BeginCopyRes failed");

		              int stringId = MainActivityBase.getStringResID("resouce_extract_fail");

		              if(stringId > 0)
		              {
		                  String szMsg = MainActivityBase.mInstance.getString(stringId);
		                  MainActivityBase.mInstance.showExitDialg(szMsg, false);
		              }
		    	  }
		      }  
		  };
		  
		  handler.post(r); 

		}
		else
		{
			// Not a fresh install: a non-null failed-file list from the previous run means some
			// files were never extracted.
			boolean bLastTimeFailed = CheckLastTimeUnzipFailedFiles();
			if(bLastTimeFailed)
			{
				Handler handler = new Handler(mSDKSetupThread.getLooper());
		        Runnable r = new Runnable() {
		            public void run() {

		                String strApkPath = MainActivityBase.mInstance.getPackagePath(MainActivityBase.mInstance.getPackageName());
		                // Deleted first: the retry stores the files that fail again.
		                PreferenceData.deleteFilesByDirectory(MainActivity.GetInstance().getApplicationContext(), "CopyResourceFaileFile");
		                // The next step runs whether or not the retry succeeds; the only result of
		                // a failure is the newly stored failed-file list.
		                boolean bCopyOK = BeginReCopyRes(strApkPath, MainActivityBase.getSDCardResPath());

		                if(bCopyOK)
			    	    {
                            Log.d("sjmy", "Handler run BeginCopyRes ok");
			    	    }

						if(MainActivityBase.m_eCurInstallPackageType == 1)
						{
							SelectResGameAction();
						}
						else
						{
                            GameAction(HANDLER_INIT_RESOURCE_COPY_OVER);
						}

		            }
		        };
		        
		        handler.post(r); 
			}
			else
			{
                // Nothing needs copying, so the next step is posted directly from the UI thread.
                RelayNative.TrySendMsgUserPercentCoversion(USER_PERCENT_CONVERSION_COLLECT_CHECK_NO_COPY);

				if(MainActivityBase.m_eCurInstallPackageType == 1)
				{
					SelectResGameAction();
				}
				else
				{
                    GameAction(HANDLER_INIT_RESOURCE_COPY_OVER);
				}
			}
		}
		
		
	}
	
	/**
	 * Reloads mLastFailedFiles from preferences and returns true when the result is non-null, so
	 * an empty list still returns true. If getData throws, the field keeps the earlier list
	 * object, already cleared, so a previously non-null field still yields true.
	 */
	public static boolean CheckLastTimeUnzipFailedFiles()
	{
		try {
			if(mLastFailedFiles != null)
			 {
		          mLastFailedFiles.clear();
			 }
		      mLastFailedFiles = PreferenceData.getData(MainActivity.GetInstance().getApplicationContext(), "CopyResourceFaileFile");
		  } catch (IllegalAccessException e) {
		      e.printStackTrace();
		      Log.d("sjmy","outputFile cache IllegalAccessException " + e.getMessage() );
		  } catch (InstantiationException e) {
		      e.printStackTrace();
		      Log.d("sjmy","outputFile cache InstantiationException " + e.getMessage() );
		  } catch(NullPointerException e){
		      e.printStackTrace();
		      Log.d("sjmy","outputFile cache NullPointerException " + e.getMessage());
		  }
		
		if(mLastFailedFiles != null)
			return true;
		
		return false;
	}
	
	/**
	 * Called on the setup thread; the tip text is posted through setProgressBarText rather than
	 * set on the view directly. Returns the result of the full copy from the APK into strResDir.
	 */
	public static boolean BeginCopyRes(String strApkPath, String strResDir)
	{
		int stringId = MainActivityBase.getStringResID("resouce_extract");

	    if(stringId > 0)
	    {
	        String szMsg = MainActivityBase.GetInstance().getString(stringId);
	        mUpdateDlg.setProgressBarText(szMsg);
	    }

		return ResourceCopy.CopyResourceFromApkToDst(strApkPath, strResDir);
	}

	/**
	 * Copies only the names in mLastFailedFiles, so CheckLastTimeUnzipFailedFiles must have filled
	 * the field first.
	 */
	public static boolean BeginReCopyRes(String strApkPath, String strResDir)
	{

		int stringId = MainActivityBase.getStringResID("resouce_extract");

	    if(stringId > 0)
	    {
	        String szMsg = MainActivityBase.GetInstance().getString(stringId);
	        mUpdateDlg.setProgressBarText(szMsg);
	    }

		return ResourceCopy.upZipSelectedFile(strApkPath, strResDir, mLastFailedFiles);
	}
	
	/**
	 * Posts the code to mUiHander; the matching step runs later on the handler's thread, after the
	 * caller has returned, and may be called from any thread.
	 */
	private void GameAction(int msg)
	{
		Message message = new Message();				
		message.what = msg;
		mUiHander.sendMessage(message);
	}


	public static void installApk(String absolutePath) {
	}

	/**
	 * Receives ten device and app strings in a fixed order; initUpdate collects them and passes
	 * them in that same order.
	 */
	public static native void InitSystemInfo(String strAppVer, String strMacAddress, String strDeviceModel, String strOsBuildVersionRelease, String strDeviceId, String strDeviceIP, String strDeviceImei, String strDeviceImsi, String strNetMode, String strDeviceIccid);

	/**
	 * Runs on HANDLER_INIT_RESOURCE_COPY_OVER, once resources are in place. It switches progress
	 * text to the main message, ends the task message loop, sends the device details to native
	 * code and then starts nativeInitUpdate on a new WorkThread.
	 */
	private void initUpdate(){

        Log.d("sjmy", "initUpdate 1");
		MyNdlhAPI.SDKTrackingEvent("UpdateStart", getGameJsonBody());

		mIsCopyResOver = true;
		
		endTaskMsgLoop();

		String strAppVer = MainActivityBase.getVersionName();

		String strMacAddress = DeviceInfo.getLocalMacAddress();	

		String strDeviceModel = DeviceInfo.getOsBuildModel();
		String strOsBuildVersionRelease =  DeviceInfo.getOsBuildVersionRelease();

		String strDeviceId = DeviceInfo.getDeviceID();
		String strDeviceIP = DeviceInfo.getDeviceIP();
		
		String strDeviceImei = DeviceInfo.getDeviceImei();
		String strDeviceImsi =  DeviceInfo.getDeviceImsi();
		String strNetMode = DeviceInfo.getDeviceNetMode();
		String strDeviceIccid = DeviceInfo.getDeviceIccid();
		Log.d("sjmy", "initUpdate  strDeviceID:" + strDeviceId);
		Log.d("sjmy", "initUpdate  strDeviceImei:" + strDeviceImei);

		InitSystemInfo(strAppVer, strMacAddress, strDeviceModel, strOsBuildVersionRelease, strDeviceId, strDeviceIP, strDeviceImei, strDeviceImsi, strNetMode, strDeviceIccid);
		Log.d("sjmy", "initUpdate 3");

		
		mWorkHandlerThread = new HandlerThread("WorkThread", Process.THREAD_PRIORITY_BACKGROUND);
		mWorkHandlerThread.start(); // 创建一个HandlerThread并启动它
		mWorkHandler = new Handler(mWorkHandlerThread.getLooper());
		
		Runnable r = new Runnable() {  
	          public void run() {  

	        	  nativeInitUpdate(MainActivityBase.mStrSDCardResPath);
				  
	          }  
	      };  
	      
	   mWorkHandler.post(r); 
	}
	
	//UI线程消息处理
	public Handler mUiHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	         super.handleMessage(msg);
	         
	         switch (msg.what) {
		         case HANDLER_INIT:
		        	 	MainActivityBase.trackEvent_af_init("xHANDLER_INIT", "");
		        	 	init();

				 break;
		         // Forces the bar to 100 of 100 before handing control back to the activity with
		         // checkUpdateOver.
		         case HANDLER_START_GAME:
		        	 MyNdlhAPI.SDKTrackingEvent("UpdateFinished", getGameJsonBody());

		        	 	setMax(100);
		        	 	setProgress(100);
		        	 	MainActivityBase.mInstance.checkUpdateOver();
		         break;
		         case HANDLER_INIT_RESOURCE_COPY_OVER:

                     MainActivityBase.trackEvent_af_init("xHANDLER_INIT_RESOURCE_COPY_OVER", "");

		        	 	initUpdate();

				 break;
		         // The "Type", "Tips" and "Special" keys are those written by wndUpdateConfirm.
		         case HANDLER_WND_UPDATE_CONFIRM:
                     {
                         Bundle data = msg.getData();
                         final int type = data.getInt("Type");
                         final String tips = data.getString("Tips");
                         final int nSpecial = data.getInt("Special");
                         showConfirmDialg(type, tips, nSpecial);

                     }
				 break;
				 
				 // The "Max" and "Progress" keys are those written by setProgressBar.
				 case HANDLER_PROGRESS_UPDATE:
				 {
					 Bundle data = msg.getData();
					 int max = data.getInt("Max");
                     int progress = data.getInt("Progress");
					 setMax(max);
					 setProgress(progress);
				 }
				 break;
		         // The destination depends on mIsCopyResOver: the task message area during the
		         // copy, the main message after initUpdate.
		         case HANDLER_PROGRESS_TEXT:
					 Bundle data = msg.getData();
		        	 final String tips = data.getString("Text");
		        	 if(mIsCopyResOver)
		        	 {
		        		 setMessage(tips);
		        	 }
		        	 else
		        	 {
		        		 setTaskMsg(tips); 
		        	 }
				 break;

		         case HANDLER_CHECK_XAPKFILE:
		        	 	MainActivityBase.trackEvent_af_init("xHANDLER_CHECK_XAPKFILE", "");
		        	 	checkUpdateXAPKFile();
				 break;

                 case HANDLER_LOAD_LIBRARY:
                     MainActivityBase.trackEvent_af_init("xHANDLER_LOAD_LIBRARY", "");
                     loadLibrary();
                 break;
		         case HANDLER_DOWNLOAD_OBB_FILE:
		        	 	MainActivityBase.trackEvent_af_init("xHANDLER_DOWNLOAD_OBB_FILE", "");
		        	 	XAPKFileUtil.downloadXAPKFile(MainActivityBase.mInstance);
				 break;

		         case HANDLER_CHECK_ASSETPACK_FILE:
		        	 	MainActivityBase.trackEvent_af_init("xHANDLER_CHECK_ASSETPACK_FILE", "");
		        	 	checkUpdateAssetPackFile();
				 break;
		         
		         case HANDLER_UNZIP_OBB_FILE:
			        	MainActivityBase.trackEvent_af_init("xHANDLER_UNZIP_OBB_FILE", "");
			         	validateXAPKZipFiles();
			     break;
		         
		         case HANDLER_UNZIP_ASSETPACK_FILE:
                     MainActivityBase.trackEvent_af_init("xHANDLER_UNZIP_ASSETPACK_FILE", "");
			         validateAssetPackZipFiles();
			     break;


		         // Mirrors HANDLER_START_GAME for the library re-copy path: it fills the bar, then
		         // hands control to tryCopyLibsAgainOver.
		         case HANDLER_TRY_COPY_RESOURCE_AGAIN_OVER:
		        	 setMax(100);
		        	 setProgress(100);
		        	 MainActivityBase.mInstance.tryCopyLibsAgainOver();
				 break;

				 
		         default:
		         break;
	         }
	         				
	         super.handleMessage(msg);

		}
	};

    /**
     * Asks native code whether the choice should close the prompt. A result of 0 sets the private
     * mShowing flag of the dialog's superclass to false, so the automatic dismiss that follows a
     * button click skips the window and the prompt stays on screen. Any other result restores the
     * flag and dismisses the dialog. If the reflection fails, the error is logged and the dialog
     * keeps its default click behaviour.
     */
    public void onWndUpdateConfirm(DialogInterface dlg, int type, int result) {

		if(dlg == null)
			return;
		
		int ret = nativeOnConfirm(type, result);
		try {
			Field field =  dlg.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);

			if(ret == 0)
			{
				field.set(dlg, false);
			}
			else
			{
				field.set(dlg, true);
				dlg.dismiss();
			}

		} catch ( Exception e) {
			Log.e("sjmy", e.getMessage());
			e.printStackTrace();		
		}
		
 	}

    /**
     * Posted instead of applied directly, so native or background threads can call it;
     * HANDLER_PROGRESS_TEXT picks the target view.
     */
    public void setProgressBarText(String strTips)
	{
		Message msg = new Message();			
		msg.what = HANDLER_PROGRESS_TEXT;
		
		Bundle bundle=new Bundle();
		bundle.putString("Text", strTips);
        msg.setData(bundle);//mes利用Bundle传递数据
        mUiHander.sendMessage(msg);
	}

    /**
     * Copies libcocosdenshion.so and libEnvRelay.so from the resource path's armeabi-v7a folder
     * into mLibPath. A missing source file is skipped rather than treated as a failure, and the
     * first copy failure reports and returns false without trying the second library. mLibPath is
     * joined without a separator, so it must end with one. With only libEnvRelay.so present, a
     * successful copy and bWriteLibsVersion false, the result is true.
     */
    public boolean copyLibraryToPrivateLibs(boolean bWriteLibsVersion) {
	    String srcCocosPath = MainActivityBase.mStrSDCardResPath + "/libs/armeabi-v7a/libcocosdenshion.so";
        String tarCocosPath = MainActivityBase.mLibPath+"libcocosdenshion.so";
	    if(NativeLibraryLoader.isFileExits(srcCocosPath) && !NativeLibraryLoader.copyLibraryToPrivateLibs(srcCocosPath, tarCocosPath))
        {
            MainActivityBase.sendErrorLogToHttp("copy_libs_error:" + NativeLibraryLoader.mLoadErr + "(libcocosdenshion.so),WriteLibsVersion:" + bWriteLibsVersion );
            return false;
        }

        String srcEnvRlPath = MainActivityBase.mStrSDCardResPath + "/libs/armeabi-v7a/libEnvRelay.so";
        String tarEnvRlPath = MainActivityBase.mLibPath+"libEnvRelay.so";
        if(NativeLibraryLoader.isFileExits(srcEnvRlPath) && !NativeLibraryLoader.copyLibraryToPrivateLibs(srcEnvRlPath, tarEnvRlPath))
        {
            MainActivityBase.sendErrorLogToHttp("copy_libs_error:" + NativeLibraryLoader.mLoadErr +  "(libEnvRelay.so),WriteLibsVersion:" + bWriteLibsVersion);
            return false;
        }

        // Only downloadLibsOver asks for this; nativeWriteLibsVersion must return exactly 1 for
        // success.
        if(bWriteLibsVersion)
        {
            int nErrCode = nativeWriteLibsVersion();
            if(1 != nErrCode)
            {
                MainActivityBase.sendErrorLogToHttp("copy_libs_error:" + "nativeWriteLibsVersion err:" + nErrCode);
                return false;
            }
        }

        return true;
    }


    /**
     * HANDLER_TRY_COPY_RESOURCE_AGAIN_OVER is posted whether or not the copy succeeded; a failure
     * is only reported.
     */
    public void tryCopyLibraryAgain()
    {
        if(!mUpdateDlg.copyLibraryToPrivateLibs(false))
            MainActivityBase.sendErrorLogToHttp("tryCopyLibraryAgain copyLibraryToPrivateLibs fail");

        GameAction(HANDLER_TRY_COPY_RESOURCE_AGAIN_OVER);
    }


    /**
     * Posts to the main looper so the prompt can be built from any thread. Each button is added
     * only if its string resource exists, the neutral button only when nSpecial is 2, and
     * setCancelable(false) leaves the buttons as the only way to answer.
     */
    public void showConfirmDialg(final int type, final String tips, final int nSpecial)
	{
        Handler handler= new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityBase.mInstance);
                builder.setMessage(tips);

                int nTipId = MainActivityBase.getStringResID("tips");

                if(nTipId  > 0)
                {
                    builder.setTitle(MainActivityBase.mInstance.getString(nTipId));
                }


                int nConfirmId = MainActivityBase.getStringResID("confirm");

                if (nConfirmId > 0) {
                    builder.setPositiveButton(MainActivityBase.mInstance.getString(nConfirmId), new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mUpdateDlg.onWndUpdateConfirm(dialog, type, ON_CONFIRM_OK);
                        }
                    });
                }

                int nCancelId = MainActivityBase.getStringResID("cancel");

                if (nCancelId > 0) {
                    builder.setNegativeButton(MainActivityBase.mInstance.getString(nCancelId), new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mUpdateDlg.onWndUpdateConfirm(dialog, type, ON_CONFIRM_CANCEL);
                        }
                    });
                }



                if(2 == nSpecial)
                {
                    int nSpecId = MainActivityBase.getStringResID("special");

                    if(nSpecId > 0)
                    {
                        builder.setNeutralButton(MainActivityBase.mInstance.getString(nSpecId), new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mUpdateDlg.onWndUpdateConfirm(dialog, type, ON_CONFIRM_SPECIAL);
                            }
                        });
                    }
                }



                builder.setCancelable(false);
                builder.create().show();
            }
        });
    }
	
	/**
	 * These static methods forward to MainActivityBase unchanged, which keeps one class as the
	 * entry point for the calls made from here.
	 */
	public static void exitGame(){
        MainActivityBase.exitGame();
	}


	
	/**
	 * InitResourceCopy compares this value with 1024 or 20 before a fresh copy.
	 */
	public static int getResDirFreeSpace()
    {
		return MainActivityBase.getResDirFreeSpace();
	}
	
	public static boolean isNetworkConnected() {
		
		return MainActivityBase.isNetworkConnected();
	}
	
	public static void  openWebpage(String strUrl)
	{
        MainActivityBase.openWebpage(strUrl);
	}
	
	
	public static String getHttpDataHead(String strUrl)
	{
		return MainActivityBase.getHttpDataHead(strUrl);
	}
	
	//报错误
	public static void sendErrorLogToHttp(String strErrLog)
	{
	    MainActivityBase.sendErrorLogToHttp(strErrLog);
	}
	
	public static void sendDataToHttp(String strHead, String strUrl, String strData)
	{
        MainActivityBase.sendDataToHttp(strHead, strUrl, strData);
	}
	

	public static void setServerName(String strServerName, int nServerId)
	{
	    MainActivityBase.setServerName(strServerName, nServerId);
	}
	
	public static boolean isWifiConnect()
	{
	    return MainActivityBase.isWifiConnect();
	}
	
	public static String getDeviceImeiEx()
	{
        return MainActivityBase.getDeviceImeiEx();
	}

	public static String getRealDeviceImei()
	{
		return MainActivityBase.getRealDeviceImei();
	}

	public static String getImsiAndNetMode()
	{
		return MainActivityBase.getImsiAndNetMode();
	}

	/**
	 * Needs mUpdateDlg to be set; the values are carried in the message bundle and applied on the
	 * handler's thread.
	 */
	public static void setProgressBar(int nMax, int nCur){
        Message msg = new Message();
        msg.what = HANDLER_PROGRESS_UPDATE;
        Bundle bundle=new Bundle();
        bundle.putInt("Max", nMax);
        bundle.putInt("Progress", nCur);
        msg.setData(bundle);//mes利用Bundle传递数据
        mUpdateDlg.mUiHander.sendMessage(msg);
    }
	
	/**
	 * The bytes are decoded as UTF-8, which Java always supports, so the catch branch does not
	 * occur in practice.
	 */
	public static void setProgressBarTips(byte[] nTips){
        String tipData;
        try {
        	tipData = new String(nTips,"utf-8");
        	mUpdateDlg.setProgressBarText(tipData);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Decodes the tip text as UTF-8 and packs it with the type and special flag for
	 * HANDLER_WND_UPDATE_CONFIRM, which calls showConfirmDialg.
	 */
	public static void wndUpdateConfirm(int type, int nSpecial,  byte[] nTips){
		String tipData;
		try {
                tipData = new String(nTips,"utf-8");

            Message msg = new Message();
            msg.what = HANDLER_WND_UPDATE_CONFIRM;
            Bundle bundle=new Bundle();
            bundle.putInt("Type", type);
            bundle.putString("Tips", tipData);
            bundle.putInt("Special", nSpecial);
            msg.setData(bundle);//mes利用Bundle传递数据
            mUpdateDlg.mUiHander.sendMessage(msg);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }
	
	/**
	 * Ends the update flow: HANDLER_START_GAME completes the bar and calls checkUpdateOver.
	 */
	public static void startGame(){
		Message message = new Message();				
		message.what = HANDLER_START_GAME;
		mUpdateDlg.mUiHander.sendMessage(message);
	}

    /**
     * Unlike the copy after extraction, this one also writes the library version through native
     * code.
     */
    public static boolean downloadLibsOver()
    {
        return mUpdateDlg.copyLibraryToPrivateLibs(true);
    }

	public native void setJNIEnv(String callCls, Object obj, String packetName, String XGChannelID);

    public native void setMetaData(int RechargePlaform, int CallLoginOffNetwork, int ShowSwitchAccount, int ShowQudaoExitDlg, String strChannel, String strPlaformKey);

	public native void setUpBreakpad(String savePath);

    public native void nativeInitUpdate(String strSDCardResPath);

    /**
     * Its result decides in onWndUpdateConfirm whether the prompt stays open (0) or is dismissed.
     */
    public native int nativeOnConfirm(int type, int result);
    
    public native int nativeWriteLibsVersion();
    
    public static void sendMyErrMsg(String msg)
    {
        MainActivityBase.sendMyErrMsg(msg);
    }

    /**
     * Compares the manifest's "xapkFileVersion" with the version recorded after the last OBB
     * unzip. A match skips straight to HANDLER_INIT_RESOURCE_COPY_OVER. Otherwise an OBB file that
     * is already on the device is unzipped, and a missing one is downloaded; startUnzipObbFile
     * posts the unzip step again.
     */
    public void checkUpdateXAPKFile()
	{
		Log.d("sjmyos",  "checkUpdateXAPKFile");
        int nLastVersion = MainActivityBase.mActivityInfo.metaData.getInt("xapkFileVersion");
		if(ResourceCopy.IsLastVersionUnzip(nLastVersion,  MainActivityBase.getSDCardResPath()))
		{
			GameAction(HANDLER_INIT_RESOURCE_COPY_OVER);
			return ;
		}

		if (XAPKFileUtil.expansionFilesDelivered(MainActivityBase.mInstance)) 
		{
			GameAction(HANDLER_UNZIP_OBB_FILE);
			Log.d("sjmyos",  "checkUpdateXAPKFile validateXAPKZipFiles");
		} 
		else
		{
			GameAction(HANDLER_DOWNLOAD_OBB_FILE);
			Log.d("sjmyos",  "checkUpdateXAPKFile downloadXAPKFile");
		}
	}

	/**
	 * Uses the app version code as the marker: if the "env" assets were already unpacked for this
	 * version, the unzip is skipped.
	 */
	public void checkUpdateAssetPackFile()
	{
		Log.d("sjmyos",  "checkUpdateAssetPackFile");
		if(ResourceCopy.IsLastVersionUnzipAssetPack(MainActivityBase.getVerCode(),  MainActivityBase.getSDCardResPath()))
		{
			GameAction(HANDLER_INIT_RESOURCE_COPY_OVER);
			Log.d("sjmyos",  "checkUpdateAssetPackFile HANDLER_INIT_RESOURCE_COPY_OVER");
			return ;
		}
		else
		{
			GameAction(HANDLER_UNZIP_ASSETPACK_FILE);
			Log.d("sjmyos",  "checkUpdateAssetPackFile HANDLER_UNZIP_ASSETPACK_FILE");
		}
	}
	
	/**
	 * The result handler is created on the calling thread, which is mUiHander's thread when this
	 * runs from HANDLER_UNZIP_OBB_FILE. The worker thread unzips and sends 1 for success or 0 for
	 * failure. On success the next step is only posted, so the unzip version is written before
	 * initUpdate runs. On failure the error is reported and no step is posted, so startup stops
	 * there.
	 */
	public void validateXAPKZipFiles()
	{
		MyNdlhAPI.SDKTrackingEvent("UnZipObbFileStart", getUnZipObbStartJson());

		Handler  handler = new Handler() {   
		    
            @Override
            public void handleMessage(Message msg) {
                 if (msg.what == 1) {  
                	 MyNdlhAPI.SDKTrackingEvent("UnZipObbFileFinished", getUnZipObbJson(true));

                	 Log.d("sjmyos",  "validateXAPKZipFiles onPostExecute result is true");

                	 GameAction(HANDLER_INIT_RESOURCE_COPY_OVER);
                	 
                	 int nLastVersion = MainActivityBase.mActivityInfo.metaData.getInt("xapkFileVersion");
                	 ResourceCopy.WriteObbUnzipVersion(nLastVersion, MainActivityBase.getSDCardResPath());
     			 } else if (msg.what == 0) {  
     				 
     				MyNdlhAPI.SDKTrackingEvent("UnZipObbFileFinished", getUnZipObbJson(false));
     				
     				Log.d("sjmyos",  "validateXAPKZipFiles onPostExecute result is false");
     				
     				
                	 MainActivityBase.sendErrorLogToHttp("validateXAPKZipFiles onPostExecute result is false "   );

                 }  
            }
		 };
		 
			new Thread(new Runnable() {
				
				public void run() {
		
					boolean result = XAPKFileUtil.unZipObbFile(MainActivityBase.mInstance, MainActivityBase.getSDCardResPath());
				 	int nNum = 0;                                                            
		    		if ( result ){
		    			nNum = 1;
		    		}
		    		
		    		Message message = new Message();                             
		    		message.what = nNum;                                                     
		    		handler.sendMessage(message);    
					
				}
			}).start();
    	}

		/**
		 * Same pattern as validateXAPKZipFiles, but the worker copies the "env" asset directory
		 * and records the app version code on success; a failure is reported and posts no further
		 * step.
		 */
		public void validateAssetPackZipFiles()
	{
		MyNdlhAPI.SDKTrackingEvent("UnZipAssetPackFileStart", getUnZipAssetPackStartJson());

		Handler  handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					MyNdlhAPI.SDKTrackingEvent("UnZipAssetPackFileFinished", getUnZipAssetPackJson(true));

					Log.d("sjmyos",  "validateAssetPackZipFiles onPostExecute result is true");

					GameAction(HANDLER_INIT_RESOURCE_COPY_OVER);

					ResourceCopy.WriteUnzipVersionAssetPack(MainActivityBase.getVerCode(), MainActivityBase.getSDCardResPath());
				} else if (msg.what == 0) {

					MyNdlhAPI.SDKTrackingEvent("UnZipAssetPackFileFinished", getUnZipAssetPackJson(false));

					Log.d("sjmyos",  "validateAssetPackZipFiles onPostExecute result is false");


					MainActivityBase.sendErrorLogToHttp("validateAssetPackZipFiles onPostExecute result is false "   );

				}
			}
		};


		new Thread(new Runnable() {

			public void run() {


				boolean result = unZipEnvFile(MainActivityBase.getSDCardResPath());
				int nNum = 0;
				if ( result ){
					nNum = 1;
				}

				Message message = new Message();
				message.what = nNum;
				handler.sendMessage(message);

			}
		}).start();
	}

	/**
	 * Copies the "env" asset directory into strResPath without descending into subfolders, as the
	 * helper's name indicates.
	 */
	public static boolean unZipEnvFile(String strResPath)
	{

		return ResourceCopy.AssetToSDNoRecursive("env", strResPath);
	}
	
	public void startUnzipObbFile()
	{
		GameAction(HANDLER_UNZIP_OBB_FILE);
	}
	
	
	/**
	 * Formats the current time in the default time zone, for example "2000-01-31 08:05:09", for
	 * the tracking JSON.
	 */
	public String GetCurTime()
	{
        Date      curDate    =   new Date(System.currentTimeMillis());//获取当前时间 
        SimpleDateFormat  formatter   =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       
        return formatter.format(curDate);
	}
	
	
	/**
	 * Builds the OBB unzip start event with device id, app version, OBB file name and time; the
	 * values are inserted as they are, without JSON escaping.
	 */
	public String getUnZipObbStartJson()
	{
		return String.format("{\"deviceID\":\"%s\",\"apkVersion\":\"%s\",\"obbName\":\"%s\",\"curTime\":\"%s\"}",
			DeviceInfo.getDeviceImei(), 
			DeviceInfo.getVersionName(), 
			XAPKFileUtil.getObbFileName(MainActivityBase.mInstance),
			GetCurTime()
		);
		
	}
	
	/**
	 * Same fields as the start event plus "status", which is "Success" when bSuccess is true and
	 * "Failed" otherwise.
	 */
	public String getUnZipObbJson(Boolean bSuccess)
	{
		return String.format("{\"deviceID\":\"%s\",\"apkVersion\":\"%s\",\"obbName\":\"%s\",\"curTime\":\"%s\",\"status\":\"%s\"}",
				DeviceInfo.getDeviceImei(), 
				DeviceInfo.getVersionName(), 
				XAPKFileUtil.getObbFileName(MainActivityBase.mInstance),
				GetCurTime(),
				(bSuccess?"Success":"Failed")
			);
			
	}

	public String getUnZipAssetPackStartJson()
	{
		return String.format("{\"deviceID\":\"%s\",\"apkVersion\":\"%s\",\"curTime\":\"%s\"}",
			DeviceInfo.getDeviceImei(), 
			DeviceInfo.getVersionName(), 
			GetCurTime()
		);
		
	}
	
	public String getUnZipAssetPackJson(Boolean bSuccess)
	{
		return String.format("{\"deviceID\":\"%s\",\"apkVersion\":\"%s\",\"curTime\":\"%s\",\"status\":\"%s\"}",
				DeviceInfo.getDeviceImei(), 
				DeviceInfo.getVersionName(), 
				GetCurTime(),
				(bSuccess?"Success":"Failed")
			);
			
	}

	
	/**
	 * Sent with UpdateStart and UpdateFinished; resVersion is read from the resource path at the
	 * moment of the call.
	 */
	public String getGameJsonBody()
	{
		return String.format("{\"deviceID\":\"%s\",\"apkVersion\":\"%s\",\"resVersion\":\"%s\"}",
				DeviceInfo.getDeviceImei(), 
				DeviceInfo.getVersionName(), 
				ResourceCopy.GetDstVersion(MainActivityBase.getSDCardResPath())
			);
	
	}
	
	/**
	 * Sent twice around the APK copy: before it with a forced "Success", after it with the real
	 * result.
	 */
	public String getUnZipApkJson(Boolean bSuccess)
	{
		return String.format("{\"deviceID\":\"%s\",\"apkVersion\":\"%s\",\"status\":\"%s\"}",
				DeviceInfo.getDeviceImei(), 
				DeviceInfo.getVersionName(), 
				(bSuccess?"Success":"Failed")
			);
	}

	/**
	 * Reached only for package type 1; the flag chooses between the OBB check and the asset-pack
	 * check, and both checks end by posting HANDLER_INIT_RESOURCE_COPY_OVER once their files are
	 * in place.
	 */
	public void  SelectResGameAction()
	{  
        if(mIsUseObb)
        {
        	GameAction(HANDLER_CHECK_XAPKFILE);
        }
        else
        {
        	GameAction(HANDLER_CHECK_ASSETPACK_FILE);
        }
		
		
	}
}
