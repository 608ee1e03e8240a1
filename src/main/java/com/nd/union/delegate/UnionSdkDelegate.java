/*
 * Serves as one process-wide front for the game SDK interface: the real implementation is loaded
 * by reflection on first use, cached, and each call is forwarded to it when present. Calls that
 * show UI or deliver results are posted to the UI thread as small Runnable tasks. Where the caller
 * passes a callback, the task wraps it in an inner callback that copies the message across, relays
 * the code and result, and for several calls then logs the outcome through AnalyHelper. Lifecycle
 * and query methods read the cached field directly and do nothing, or return null or false, until
 * something has loaded it. A failed load reaches callers as code -2 with a fixed message.
 */
package com.nd.union.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.nd.union.IGameSDK;
import com.nd.union.UnionCallback;
import com.nd.union.analy.AnalyHelper;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionUserInfo;
import com.nd.paysdk.utils.ThreadUtils;
import com.nd.union.util.UnionTool;

/**
 * Forwards every {@link IGameSDK} call to the channel implementation loaded at runtime
 * and logs the calls and their results through {@link AnalyHelper}.
 */
public class UnionSdkDelegate implements IGameSDK {
	/**
	 * Created lazily by getInstance and then shared for the life of the process.
	 */
	private static UnionSdkDelegate instance;
	/**
	 * Set once the channel's init has been called; after that, init reports code 0 at once and
	 * does not call the channel again.
	 */
	private boolean initialized;
	/**
	 * Kept so that init can pass the flag to an implementation that was loaded after setDebug was
	 * called.
	 */
	private boolean debugMode;
	
	/**
	 * Null until getChannelSdk loads the implementation; methods that read it directly do nothing
	 * before then.
	 */
	IGameSDK channelSdk;
	
	private UnionSdkDelegate() {}
	
	/**
	 * Posted by exitGame so the channel's exit handling runs on the UI thread.
	 */
	class ExitGameTask implements Runnable {
		final Context context;
		final UnionCallback<Boolean> callback;
		
		ExitGameTask(Context context, UnionCallback<Boolean> callback) {
			this.context = context;
			this.callback = callback;
		}
		
		public void run() {
			IGameSDK sdk = getChannelSdk(context);
			
			UnionCallback<Boolean> exitGameCallback = new ExitGameCallback(this);
			// The missing-implementation case goes through the wrapper rather than straight to the
			// caller, so the exit is still logged.
			if (sdk == null) {
				exitGameCallback.setMessage("sdk channel implementation not found");
				exitGameCallback.callback(-2, null);
			} else {
				sdk.exitGame(context, exitGameCallback);
			}
		}
		
		class ExitGameCallback extends UnionCallback<Boolean> {
			final ExitGameTask exitTask;
			
			ExitGameCallback(final ExitGameTask task) {
				this.exitTask = task;
			}
			
			@Override
			public void callback(int code, Boolean result) {
				// A null caller callback is allowed; the exit is logged either way.
				if (exitTask.callback != null) {
					exitTask.callback.setMessage(getMessage());
					exitTask.callback.callback(code, result);
				}
				
				AnalyHelper.logOnExitGame(exitTask.context, channelSdk, "{}");
			}
		}
	}
	
	/**
	 * The channel may report init from any thread, so the result is re-posted to the UI thread
	 * before the caller sees it.
	 */
	class InitCallback extends UnionCallback<Void> {
		final Context context;
		final UnionCallback<Void> callback;
		
		InitCallback(final UnionCallback<Void> callback, final Context context) {
			this.callback = callback;
			this.context = context;
		}
		
		@Override
		public void callback(int code, Void result) {
			ThreadUtils.runOnUiThread(new InitResultTask(this, code, result));
		}
		
		class InitResultTask implements Runnable {
			final InitCallback initCallback;
			final int code;
			final Void data;
			
			InitResultTask(final InitCallback initCallback, final int code, Void data) {
				this.initCallback = initCallback;
				this.code = code;
				this.data = data;
			}
			
			public void run() {
				if (initCallback.callback != null) {
					initCallback.callback.setMessage(initCallback.getMessage());
					initCallback.callback.callback(code, data);
				}
		
				// Code 0 counts as success; any other code is logged as a failure together with
				// the message the channel set.
				if (code == 0) {
					AnalyHelper.logOnInitSuccess(initCallback.context, channelSdk, "{}");
				} else {
					AnalyHelper.logOnInitFail(initCallback.context, channelSdk, code, initCallback.getMessage());
				}
		  }
		}
	}
	
	class LoginTask implements Runnable {
		final Context context;
		final UnionCallback<UnionUserInfo> callback;
		
		LoginTask(Context context, UnionCallback<UnionUserInfo> callback) {
			this.context = context;
			this.callback = callback;
		}
		
		public void run() {
			IGameSDK sdk = getChannelSdk(context);
			
			// Unlike exit, a missing implementation here goes straight to the caller's callback,
			// so nothing is logged.
			if (sdk == null) {
				if (callback != null) {
					callback.setMessage("sdk channel implementation not found");
					callback.callback(-2, null);
				}
			} else {
				UnionCallback<UnionUserInfo> loginCallback = new LoginCallback(this);
				// The wrapper is passed through packRiskyListener with isSwitch false, and the
				// channel's login receives what that returns. The login attempt is logged as soon
				// as the request is handed over, before any result.
				sdk.login(context, packRiskyListener(context, false, loginCallback));
				AnalyHelper.logLogin(context, channelSdk, "{}");
			}
		}
		
		class LoginCallback extends UnionCallback<UnionUserInfo> {
			final LoginTask loginTask;
			
			LoginCallback(final LoginTask task) {
				this.loginTask = task;
			}
			
			@Override
			public void callback(int code, UnionUserInfo result) {
				if (loginTask.callback != null) {
					loginTask.callback.setMessage(getMessage());
					loginTask.callback.callback(code, result);
				}
		
				// Example: code 0 logs the account id, or an empty string if the result is null;
				// -1 logs a cancel; any other code, such as -2, logs a failure with the message.
				if (code == 0) {
					AnalyHelper.logOnLoginSuccess(loginTask.context, channelSdk, (result != null) ? result.accountId : "");
				} else if (code == -1) {
					AnalyHelper.logOnLoginCancel(loginTask.context, channelSdk, "{}");
				} else {
					AnalyHelper.logOnLoginFail(loginTask.context, channelSdk, code, getMessage());
				}
			}
		}
	}
	
	class SwitchAccountTask implements Runnable {
		final Context context;
		final UnionCallback<UnionUserInfo> callback;
		
		SwitchAccountTask(Context context, UnionCallback<UnionUserInfo> callback) {
			this.context = context;
			this.callback = callback;
		}
		
		public void run() {
			IGameSDK sdk = getChannelSdk(context);
			
			// With no implementation loaded, nothing is forwarded and the caller's callback is
			// never invoked.
			if (sdk != null) {
				UnionCallback<UnionUserInfo> switchAccountCallback = new SwitchAccountCallback(this);
				// Same flow as login, but packRiskyListener is told this is a switch.
				sdk.switchAccount(context, packRiskyListener(context, true, switchAccountCallback));
				AnalyHelper.logSwitchAccount(context, channelSdk, "{}");
			}
		}
		
		/**
		 * Uses the same code mapping as login, and records results with the login success, cancel
		 * and fail events.
		 */
		class SwitchAccountCallback extends UnionCallback<UnionUserInfo> {
			final SwitchAccountTask switchTask;
			
			SwitchAccountCallback(final SwitchAccountTask task) {
				this.switchTask = task;
			}
			
			@Override
			public void callback(int code, UnionUserInfo result) {
				if (switchTask.callback != null) {
					switchTask.callback.setMessage(getMessage());
					switchTask.callback.callback(code, result);
				}
		
				if (code == 0) {
					AnalyHelper.logOnLoginSuccess(switchTask.context, channelSdk, (result != null) ? result.accountId : "");
				} else if (code == -1) {
					AnalyHelper.logOnLoginCancel(switchTask.context, channelSdk, "{}");
				} else {
					AnalyHelper.logOnLoginFail(switchTask.context, channelSdk, code, getMessage());
				}
			}
		}
	}
	
	class SendMessageTask implements Runnable {
		final Context context;
		final String action;
		final Bundle data;
		final UnionCallback callback;
		
		SendMessageTask(UnionCallback callback, Context context, String action, Bundle data) {
			this.callback = callback;
			this.context = context;
			this.action = action;
			this.data = data;
		}
		
		public void run() {
			// The callback type is raw because the result type is fixed by the caller's generic
			// sendMessage call.
			@SuppressWarnings("unchecked")
			SendMessageCallback sendMessageCallback = new SendMessageCallback(this);
			IGameSDK sdk = getChannelSdk(context);
			
			if (sdk == null) {
				sendMessageCallback.setMessage("sdk channel implementation not found");
				sendMessageCallback.callback(-2, null);
			} else {
				sdk.sendMessage(context, action, data, sendMessageCallback);
			}
			
			// Runs whether or not an implementation was found, after the request has been handed
			// over.
			String paramsStr = UnionTool.bundleToParamsStr(data);
			AnalyHelper.logSendMessage(context, channelSdk, "action=" + action + ",data=" + paramsStr);
		}
		
		class SendMessageCallback extends UnionCallback {
			final SendMessageTask sendTask;
			
			SendMessageCallback(final SendMessageTask task) {
				this.sendTask = task;
			}
			
			@Override
			public void callback(int code, Object result) {
				if (sendTask.callback != null) {
					sendTask.callback.setMessage(getMessage());
					sendTask.callback.callback(code, result);
				}
				
				// The log holds the code, the message and the result's string form.
				AnalyHelper.logOnSendMessage(sendTask.context, channelSdk, "code=" + code + ",msg=" + getMessage() + ",data=" + result);
			}
		}
	}
	
  
  @Override
  public void charge(final Context context, final UnionPayInfo payInfo, final UnionCallback<String> callback) {
    ThreadUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
					IGameSDK sdk = getChannelSdk(context);
					if (sdk == null) {
						if (callback != null) {
							callback.setMessage("sdk channel implementation not found");
							callback.callback(-2, null);
						}
					} else {
						UnionCallback<String> payCallback = new UnionCallback<String>() {
							@Override
							public void callback(int code, String result) {
								if (callback != null) {
									callback.setMessage(getMessage());
									callback.callback(code, result);
								}
							}
						};
						sdk.charge(context, payInfo, payCallback);
					}
			  }
		});
  }

  @Override
  public void exitGame(final Context context, final UnionCallback<Boolean> callback) {
	ThreadUtils.runOnUiThread(new ExitGameTask(context, callback));
  }

  @Override
  public <T> boolean extraAction(final Context context, final Intent intent, final UnionCallback<T> callback) {
	ThreadUtils.runOnUiThread(new Runnable() {
		  public void run() {
			String action = intent.getAction();
			UnionCallback<T> extraCallback = new UnionCallback<T>() {
        		@Override
        		public void callback(int code, T result) {
        			if (callback != null) {
        				callback.setMessage(getMessage());
        				callback.callback(code, result);
        			}
        		}
        	};
    	    IGameSDK sdk = getChannelSdk(context);
    	    
			if (sdk == null) {
				extraCallback.setMessage("sdk channel implementation not found");
				extraCallback.callback(-2, null);
			} else {
				sdk.extraAction(context, intent, extraCallback);
			}
      	}
	});
    return false;
  }

  @Override
  public String getAppId() {
    IGameSDK sdk = channelSdk;
    return (sdk != null) ? sdk.getAppId() : null;
  }

  @Override
  public String getPlatformId() {
    IGameSDK sdk = channelSdk;
    return (sdk != null) ? sdk.getPlatformId() : null;
  }

  @Override
  public String getSubChannel() {
    IGameSDK sdk = channelSdk;
    return (sdk != null) ? sdk.getSubChannel() : null;
  }

  @Override
  public UnionUserInfo getUserInfo() {
    IGameSDK sdk = channelSdk;
    return (sdk != null) ? sdk.getUserInfo() : null;
  }

  @Override
  public void init(Context context, UnionCallback<Void> callback) {
    if (callback == null) {
      throw new RuntimeException("init callback should not be null");
    }
    
    InitCallback initCallback = new InitCallback(callback, context);
    
    IGameSDK sdk = getChannelSdk(context);
    if (sdk == null) {
    	initCallback.setMessage("sdk channel implementation not found");
    	initCallback.callback(-2, null);
    } else {
    	// The stored debug flag is applied before init so the channel starts in the chosen mode.
    	sdk.setDebug(debugMode);
    	
		// Example: the first call runs the channel's init; a second call gets code 0 through
		// InitCallback with no channel call.
		if (initialized) {
	    	initCallback.callback(0, null);
	    } else {
	    	sdk.init(context, initCallback);
	      	initialized = true;
	    }
	}
    // Logged on every call, even when loading failed and the field is still null.
    AnalyHelper.logInit(context, channelSdk, "{}");
  }

  @Override
  public void login(final Context context, final UnionCallback<UnionUserInfo> callback) {
	ThreadUtils.runOnUiThread(new LoginTask(context, callback));
  }

  @Override
  public void logout(final Context context) {
	ThreadUtils.runOnUiThread(new Runnable() {
		  @Override
		  public void run() {
				IGameSDK sdk = getChannelSdk(context);
				
			    if (sdk != null) {
				  sdk.logout(context);
				  AnalyHelper.logLogout(context, channelSdk, "{}");
			    }
		  }
	});
  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    IGameSDK sdk = channelSdk;
    if (sdk != null) {
      sdk.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  @Override
  public void onAppAttachBaseContext(Context context) {
	getChannelSdk(context); // 初始化sdk
	
    IGameSDK sdk = channelSdk;
    if (sdk != null) {
      sdk.onAppAttachBaseContext(context);
    }
  }

  @Override
  public void onAppCreate(Context context) {
    IGameSDK sdk = getChannelSdk(context);
    if (sdk != null) {
      sdk.onAppCreate(context);
    }
  }

  @Override
  public void onAppTerminate(Context context) {
    IGameSDK sdk = channelSdk;
    if (sdk != null) {
      sdk.onAppTerminate(context);
    }
  }

  @Override
  public void onBackPressed(Activity activity) {
    IGameSDK sdk = channelSdk;
    if (sdk != null) {
      sdk.onBackPressed(activity);
    }
  }

  @Override
  public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    IGameSDK sdk = channelSdk;
    if (sdk != null) {
      sdk.onConfigurationChanged(activity, newConfig);
    }
  }

  @Override
  public void onCreate(Activity activity, Bundle savedInstanceState) {
    IGameSDK sdk = channelSdk;
    if (sdk != null) {
      sdk.onCreate(activity, savedInstanceState);
    }
  }

  @Override
  public void onDestroy(Activity activity) {
    IGameSDK sdk = channelSdk;
    if (sdk != null) {
      sdk.onDestroy(activity);
    }
  }

  @Override
  public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
    IGameSDK sdk = channelSdk;
    return (sdk != null) ? sdk.onKeyDown(activity, keyCode, event) : false;
  }

  @Override
  public void onLowMemory() {
    IGameSDK sdk = channelSdk;
    if (sdk != null) {
      sdk.onLowMemory();
    }
  }

  @Override
  public void onNewIntent(Activity activity, Intent intent) {
    IGameSDK sdk = channelSdk;
    if (sdk != null) {
      sdk.onNewIntent(activity, intent);
    }
  }

  @Override
  public void onPause(Activity activity) {
    IGameSDK sdk = channelSdk;
    if (sdk != null) {
      sdk.onPause(activity);
    }
  }

  @Override
  public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    IGameSDK sdk = channelSdk;
    if (sdk != null) {
      sdk.onRequestPermissionResult(activity, requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onRestart(Activity activity) {
    IGameSDK sdk = channelSdk;
    if (sdk != null) {
      sdk.onRestart(activity);
    }
  }

  @Override
  public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
    IGameSDK sdk = channelSdk;
    if (sdk != null) {
      sdk.onRestoreInstanceState(activity, savedInstanceState);
    }
  }

  @Override
  public void onResume(Activity activity) {
    IGameSDK sdk = channelSdk;
    if (sdk != null) {
      sdk.onResume(activity);
    }
  }

  @Override
  public void onSaveInstanceState(Activity activity, Bundle outState) {
    IGameSDK sdk = channelSdk;
    if (sdk != null) {
      sdk.onSaveInstanceState(activity, outState);
    }
  }

  @Override
  public void onStart(Activity activity) {
    IGameSDK sdk = channelSdk;
    if (sdk != null) {
      sdk.onStart(activity);
    }
  }

  @Override
  public void onStop(Activity activity) {
    IGameSDK sdk = channelSdk;
    if (sdk != null) {
      sdk.onStop(activity);
    }
  }

  @Override
  public void onTrimMemory(int level) {
    IGameSDK sdk = channelSdk;
    if (sdk != null) {
      sdk.onTrimMemory(level);
    }
  }

  @Override
  public UnionCallback<UnionUserInfo> packRiskyListener(Context context, boolean isSwitch, UnionCallback<UnionUserInfo> callback) {
    IGameSDK sdk = getChannelSdk(context);
    return (sdk != null) ? sdk.packRiskyListener(context, isSwitch, callback) : null;
  }
  
  @Override
  public <T> void sendMessage(final Context context, final String action, final Bundle data, final UnionCallback<T> callback) {
	ThreadUtils.runOnUiThread(new SendMessageTask(callback, context, action, data));
  }

  @Override
  public void setDebug(boolean enable) {
	debugMode = enable;
    IGameSDK sdk = channelSdk;
    if (sdk != null) {
      sdk.setDebug(enable);
    }
  }

  @Override
  public void switchAccount(final Context context, final UnionCallback<UnionUserInfo> callback) {
	ThreadUtils.runOnUiThread(new SwitchAccountTask(context, callback));
  }

  @Override
  public void trackEvent(final Context context, final String eventName, final Bundle params) {
	ThreadUtils.runOnUiThread(new Runnable() {
		@Override
		public void run() {
			IGameSDK sdk = getChannelSdk(context);
			if (sdk != null) {
				sdk.trackEvent(context, eventName, params);
				
				// Logs an empty account id when no user info is available.
				String accountId = (getUserInfo() != null) ? getUserInfo().accountId : "";
			    AnalyHelper.logTrackEvent(context, channelSdk, accountId, eventName, params);
			}
		}
	});
  }

  @Override
  public void trackEventWithNd(final Context context, final String eventName, final Bundle params) {
	ThreadUtils.runOnUiThread(new Runnable() {
		@Override
		public void run() {
			  IGameSDK sdk = getChannelSdk(context);
			  if (sdk != null) {
			    sdk.trackEventWithNd(context, eventName, params);
			  }
		}
	  });
  }

  /**
   * The lock is taken only while the instance is still null; the second null check stops two
   * threads from both creating one.
   */
  public static UnionSdkDelegate getInstance() {
    if (instance == null) {
      synchronized (UnionSdkDelegate.class) {
        if (instance == null) {
          instance = new UnionSdkDelegate();
        }
      }
    }
    return instance;
  }
  
  /**
   * Loads the class through the given context's class loader and creates it with newInstance,
   * which needs a no-argument constructor. The context must not be null while nothing is loaded
   * yet. Any exception is printed and leaves the field null, so a later call tries the load again
   * and callers see null.
   */
  final IGameSDK getChannelSdk(Context context) {
    if (channelSdk == null) {
      synchronized (this) {
        if (channelSdk == null) {

          try {
            ClassLoader loader = context.getClassLoader();
            Class clazz = loader.loadClass("com.nd.union.impl.GameSDKImpl");
            channelSdk = (IGameSDK) clazz.newInstance();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
    return channelSdk;
  }
}
