/*
 * Collects analytics events from the host app. Each track call builds an UploadTask and hands it
 * to dispatchEvent, which drops forbidden categories, stores the task while no session id exists,
 * and otherwise sends or stores it according to the configured PostPolicy. Stored events are
 * flushed by uploadDbEvents on a worker thread. That flush is guarded by the uploading flag and
 * re-armed through a delayed post on a main-looper Handler. init must run before tracking, because
 * it sets sdkVersion, externalSessionId, extra and postPolicy, which the init request and later
 * dispatches read. registerLifecycleCallbacks links activity transitions to page timing, session
 * events and resume-triggered uploads, and places a crash handler in front of the previous default
 * one.
 */
package com.nd.analytics.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import net.jalvovia.core.upload.request.UploadCallback;

import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.model.entity.AnalyticsEntity;
import com.nd.analytics.model.entity.CustomEntity;
import com.nd.analytics.request.CustomEventTask;
import com.nd.analytics.request.ErrorTask;
import com.nd.analytics.request.HeartTask;
import com.nd.analytics.request.InitTask;
import com.nd.analytics.request.LogEventRequest;
import com.nd.analytics.request.LoginEventRequest;
import com.nd.analytics.request.PageViewRequest;
import com.nd.analytics.request.PurchaseRequest;
import com.nd.analytics.request.RegisterRequest;
import com.nd.analytics.request.StandardEventRequest;
import com.nd.analytics.request.UploadTask;
import com.nd.analytics.request.BatchEventTask.PageViewBatchTask;
import com.nd.analytics.sdk.config.AnalyConfig;
import com.nd.analytics.sdk.config.PostPolicy;
import com.nd.analytics.storage.CipherDataHelper;
import com.nd.common.utils.LogUtils;
import com.nd.common.utils.SPSecuredUtils;
import com.nd.paysdk.utils.ThreadUtils;
import com.nd.common.utils.TimeUtil;
import com.nd.common.utils.device.AppInfoUtils;
import com.nd.common.utils.device.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对外接口实现类
 */
public class AnalyticsManager {
	/**
	 * Lazily created singleton shared by all callers; getInstance creates it under the class lock
	 * after a second null check.
	 */
	private static AnalyticsManager instance;

	/**
	 * Main-looper handler shared by timed uploads and the heartbeat, created on first use by
	 * scheduleDelayedUpload or startHeartbeat.
	 */
	Handler mainHandler;
	/**
	 * Created once and reused, so removeCallbacks can cancel a pending run before a new one is
	 * posted.
	 */
	private Runnable uploadRunnable;
	private Runnable heartbeatRunnable;
	/**
	 * Written by sendInitRequest from its latest network check; dispatchEvent reads it to decide
	 * whether to start another init when no session id exists.
	 */
	boolean networkAvailable = true;
	/**
	 * Maps page name to start time; filled on resume and read on pause, and a later resume of the
	 * same page overwrites the earlier start.
	 */
	private Map<String, Long> pageStartTimes;
	String sdkVersion;
	String extra;
	private String externalSessionId;
	/**
	 * True while a database upload cycle is running; read and written only through the
	 * synchronized accessors.
	 */
	private boolean uploading;
	private PostPolicy postPolicy;
	
	/**
	 * Lets startHeartbeat and stopHeartbeat ignore a second start or a second stop.
	 */
	boolean heartbeatRunning;

	public static AnalyticsManager getInstance() {
		if (instance == null) {
			synchronized (AnalyticsManager.class) {
				if (instance == null)
					instance = new AnalyticsManager();
			}
		}
		return instance;
	}

	/**
	 * A null config leaves every field untouched and sends no init request.
	 */
	void init(final Context context, AnalyConfig config) {
		if (config == null) {
			LogUtils.error(context, "NdAnalytics", "init>>error:config is null");
			return;
		}
		LogUtils.debug(context, "NdAnalytics", "init>>version=2.1.5");
		// An external SDK version, when non-empty, takes precedence over the host app's own
		// version name.
		if (!TextUtils.isEmpty(config.getExternalSdkVersion())) {
			sdkVersion = config.getExternalSdkVersion();
		} else {
			sdkVersion = AppInfoUtils.getVersionName(context);
		}
		// These fields must be set before sendInitRequest, because InitTask reads sdkVersion,
		// externalSessionId and extra.
		externalSessionId = config.getExternalSdkSessionId();
		postPolicy = config.getPolicy();
		extra = config.getExtra();
		sendInitRequest(context, new InitListener(this, context));
	}

	void trackCustomEvent(Context context, String eventId, String eventName,
			String externalSdkSessionId, String extra, String pageId, boolean postImmediately) {
		CustomEventTask task = new CustomEventTask(context,
				eventId, eventName, externalSdkSessionId, extra, pageId);
		dispatchEvent(context, task, postImmediately);
	}

	void trackLogEvent(Context context, String eventId, String eventName,
			String externalSdkSessionId, String extra, String category, boolean postImmediately) {
		LogEventRequest task = new LogEventRequest(context, eventId,
				eventName, externalSdkSessionId, extra, category);
		dispatchEvent(context, task, postImmediately);
	}

	/**
	 * Only the start time is kept here; category, session id and extra are ignored and are passed
	 * again at trackPageEnd.
	 */
	void markPageStart(Context context, String page, String category, String externalSdkSessionId,
			String extra) {
		if (pageStartTimes == null) {
			pageStartTimes = new HashMap<String, Long>();
		}
		pageStartTimes.put(page, TimeUtil.currentTime());
	}
	
	void trackPageEnd(Context context, String page, String category, String externalSdkSessionId,
			String extra) {
		if (pageStartTimes == null) {
			pageStartTimes = new HashMap<String, Long>();
		}
		Long startTime = pageStartTimes.get(page);
		// A missing or zero start time means the page was never marked started, so no page view is
		// built.
		if (startTime == null || startTime == 0L) {
			LogUtils.error(context, "NdAnalytics",
					"调用NdAnalytics.onPause前先调用调用NdAnalytics.onResume, page:" + page);
			return;
		}
		// Page views are always dispatched with postImmediately false, so under the DEFAULT policy
		// they are stored rather than sent at once.
		PageViewRequest task = new PageViewRequest(context, page, startTime,
				category, externalSdkSessionId, extra);
		dispatchEvent(context, task, false);
	}
	
	/**
	 * Login, register and purchase events always pass postImmediately true, so under DEFAULT they
	 * are sent as soon as a session id exists.
	 */
	void trackLoginEvent(Context context, String userId, String category,
			String externalSdkSessionId, String extra) {
		LoginEventRequest task = new LoginEventRequest(context,
				userId, category, externalSdkSessionId, extra);
		dispatchEvent(context, task, true);
	}
	
	void trackRegisterEvent(Context context, String userId, String regType,
			String category, String externalSdkSessionId, String extra) {
		RegisterRequest task = new RegisterRequest(context, regType,
				userId, category, externalSdkSessionId, extra);
		dispatchEvent(context, task, true);
	}
	
	void trackStandardEvent(Context context, String eventId, String eventName,
			String externalSdkSessionId, String extra, String category, boolean postImmediately) {
		StandardEventRequest task = new StandardEventRequest(context,
				eventId, eventName, externalSdkSessionId, extra, category);
		dispatchEvent(context, task, postImmediately);
	}

	void trackError(Context context, Throwable throwable, int errorType, int logLevel,
			String pageId, String extra) {
		// Uses the sdkVersion field set by init rather than a value from the caller.
		ErrorTask task = new ErrorTask(context, throwable, errorType, logLevel,
				sdkVersion, pageId, extra);
		dispatchEvent(context, task, false);
	}

	void trackPurchaseEvent(Context context, String purchaseId, String productId,
			String userId, String currencyCode, String category, String externalSdkSessionId,
			String extra) {
		PurchaseRequest task = new PurchaseRequest(context,
				purchaseId, productId, userId, currencyCode, category, externalSdkSessionId, extra);
		dispatchEvent(context, task, true);
	}

	/**
	 * 统一分发统计数据
	 *
	 * @param postImmediately
	 * @param task
	 *
	 */
	final void dispatchEvent(final Context context, final UploadTask task, final boolean postImmediately) {
		// The event code is read only for logging, and only when the entity is a CustomEntity.
		final AnalyticsEntity entity = task.getEntity();
		String code = "";
		if (entity != null && entity instanceof CustomEntity) {
			code = ((CustomEntity) entity).getEventCode();
			LogUtils.debug(context, "NdAnalytics", "event code:"
					+ code + "####check:" + AnalyticsCore.isConfigValid());
		}
		// Forbidden categories are dropped before any storage, so they are neither sent nor kept.
		if (AnalyticsCore.isForbidden(task.getCategory())) {
			LogUtils.debug(context, "NdAnalytics",
					"forbid to upload  data eventType=" + task.getCategory());
			return;
		}
		if (AnalyticsCore.isConfigValid()//赋值成功再去上传
				) {
			LogUtils.debug(context, "NdAnalytics", "event code:" + code + "####sessionId:"
					+ ConstantParam.sessionId);
			// Without a session id the task is stored in both branches. If the last init attempt
			// found no network, another init is started. For example, after an offline init
			// networkAvailable is false, so the next event is stored and triggers a fresh init.
			if (TextUtils.isEmpty(ConstantParam.sessionId)) {// session_id为空的情况
				if(networkAvailable){
					task.store();
				}else{
					task.store();
					sendInitRequest(context, new SessionInitListener(this, context));
				}
			} else {
				// With a session id, postEvent chooses between sending and storing.
				postEvent(task,postImmediately);
			}
		} else {
			LogUtils.error(context, "NdAnalytics",
					"统计sdk未初始化或配置有误，不上报");
		}
	}
	
	/**
	 * Sends when the policy is DEFAULT and postImmediately is set, or when the policy is
	 * IMMEDIATELY regardless of the flag; every other case stores. For example, DEFAULT with
	 * postImmediately false stores the row until uploadDbEvents runs.
	 */
	private void postEvent(UploadTask task, boolean postImmediately) {
		if (!TextUtils.isEmpty(ConstantParam.sessionId)
				&& postPolicy == PostPolicy.DEFAULT
				&& postImmediately) {
			task.send();
		} else if (!TextUtils.isEmpty(ConstantParam.sessionId)
				&& postPolicy == PostPolicy.IMMEDIATELY) {
			task.send();
		} else {
			task.store();
		}
	}

	private void sendInitRequest(final Context context, final UploadCallback listener) {
		// Records network state before either branch so dispatchEvent sees the latest result. When
		// offline, the listener receives error -2 synchronously and no InitTask is built.
		if (NetworkUtils.isNetworkAvailable(context)) {
			networkAvailable = true;
			// The caller's listener is wrapped in InitCallbackWrapper together with this manager,
			// and retry() starts the request.
			new InitTask(context,
					ConstantParam.device_type, sdkVersion, externalSessionId, extra)
					.setListener(
							new InitCallbackWrapper(this, listener)).retry();
		} else {
			networkAvailable = false;
			listener.onError(-2, new RuntimeException("无网络连接"));
		}
	}

	public void quickUploadEvent(final Context context) {
		// Does nothing without a session id, whereas uploadDbEvents would start an init in that
		// case.
		if(TextUtils.isEmpty(ConstantParam.sessionId)) return;
		LogUtils.debug(context, "NdAnalytics", "quickUploadEvent");
		// Cancels any pending timed upload so it does not fire right after this immediate one.
		cancelScheduledUpload();
		uploadDbEvents(context);
	}

	final void uploadDbEvents(final Context context) {
		LogUtils.debug(context, "NdAnalytics",
					"uploadDbEvent->ConstantParam.sessionId=" + ConstantParam.sessionId);
		if (TextUtils.isEmpty(ConstantParam.sessionId)) {
			// Without a session, an init request is made instead of an upload, and
			// InitListenerWithSession receives its result.
			sendInitRequest(context, new InitListenerWithSession(this, context));
		} else {
			// The flag is checked and set under one lock: a quick upload from the insert thread and
			// a resume or timed upload on the main thread must not both start a cycle.
			synchronized (this) {
				if (isUploading())
					return;
				setUploading(true);
			}
			// The upload runs off the main thread. uploadUnfinishedEvents clears the flag through
			// finishUploadCycle on each of its paths; until then every new call returns early.
			ThreadUtils.runOnSubThread(new DbUploadRunnable(this, context));
		}
	}

	/**
	 * 上报完成后，按上报策略决定是否安排下一次定时上报，并清除上报中标记。
	 * @param context
	 */
	private void finishUploadCycle(final Context context) {
		// The next timed upload is queued before the flag is cleared, so it is already pending
		// when other callers can start a cycle.
		if (shouldScheduleUpload()) {
			scheduleDelayedUpload(context);
		}
		setUploading(false);
	}
	
	private boolean shouldScheduleUpload() {
		// Reads the policy through the singleton rather than this. RESUME is absent from the list,
		// so under it no timed upload is queued here.
		return instance.postPolicy == PostPolicy.DEFAULT
				|| instance.postPolicy == PostPolicy.INTERVAL
				|| instance.postPolicy == PostPolicy.IMMEDIATELY;
	}
	
	synchronized private boolean isUploading() {
		return uploading;
	}
	
	synchronized private void setUploading(boolean uploading) {
		this.uploading = uploading;
	}
	
	/**
	 * Removing before posting keeps at most one pending upload. The delay is the policy interval
	 * in seconds times 1000, so an interval of 30 gives 30000 ms. The runnable, and the context it
	 * captures, are created only on the first call.
	 */
	public synchronized void scheduleDelayedUpload(final Context context) {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		if (uploadRunnable == null) {
			uploadRunnable = new PostInitTask(this, context);
		}
		mainHandler.removeCallbacks(uploadRunnable);
		mainHandler.postDelayed(uploadRunnable, postPolicy.getTimeInterval() * 1000);
	}
	
	private void cancelScheduledUpload() {
		if (mainHandler != null && uploadRunnable != null) {
			mainHandler.removeCallbacks(uploadRunnable);
		}
	}

	void startHeartbeat(final Context context) {
		if (heartbeatRunning) {
			LogUtils.warn(context, "NdAnalytics", "心跳上报已经开始，不需要再调用了");
			return;
		}

		heartbeatRunning = true;
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		if (heartbeatRunnable == null) {
			heartbeatRunnable = new HeartbeatRunnable(this, context);
		}
		// Posted with no delay, so the first heartbeat runs on the next main-loop turn.
		mainHandler.post(heartbeatRunnable);
	}

	void stopHeartbeat(Context context) {
		if (!heartbeatRunning) {
			LogUtils.warn(context, "NdAnalytics", "心跳已经停止");
			return;
		}

		heartbeatRunning = false;
		if (heartbeatRunnable != null && mainHandler != null) {
			mainHandler.removeCallbacks(heartbeatRunnable);
		}
		// Stopping sends one final heartbeat through the normal dispatch rules with
		// postImmediately true.
		dispatchEvent(context, new HeartTask(context), true);
	}

	/**
	 * Resolves the Application from an Activity, Service or Application context, or from the
	 * application context; any other context throws. Each call registers another tracker and wraps
	 * the current default handler once more.
	 */
	void registerLifecycleCallbacks(final Context context) {
		Application app;
		if (context instanceof Activity) {
			app = ((Activity) context).getApplication();
		} else if (context instanceof Service) {
			app = ((Service) context).getApplication();
		} else if (context instanceof Application) {
			app = (Application) context;
		} else {
			Context appContext = context.getApplicationContext();
			if (appContext instanceof Application) {
				app = (Application) appContext;
			} else {
				throw new RuntimeException(
						"should pass an Application/Activity/Service context");
			}
		}
		app.registerActivityLifecycleCallbacks(new ActivityTracker());
		// The current default handler is captured and handed to CrashHandler, which replaces it as
		// the default.
		Thread.UncaughtExceptionHandler expHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.UncaughtExceptionHandler customExpHandler = new CrashHandler(this, context,
					expHandler);
		Thread.setDefaultUncaughtExceptionHandler(customExpHandler);
	}

	/**
	 * Sends stored page views in batches. Each exit, including the offline one, goes through
	 * finishUploadCycle so the uploading flag is released.
	 */
	void uploadUnfinishedEvents(final Context context, long appStartTime) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			LogUtils.info(context, "NdAnalytics",
					"无网络，uploadUnFinishEvent暂不上报");
			finishUploadCycle(context);
			return;
		}

		List unfinished = CipherDataHelper.getInstance(context)
				.queryUnfinished();
		if (unfinished == null || unfinished.isEmpty()) {
			LogUtils.debug(context, "NdAnalytics",
					"table_analytics_unfinish查询sql无数据，不做上报");
		} else {
			LogUtils.debug(context, "NdAnalytics",
					"getUnFinishEvents->result count=" + unfinished.size());
			// 每批最多20条
			for (int i = 0, size = unfinished.size(); i * 20 < size; i++) {
				List batch = unfinished.subList(i
						* 20,
                        Math.min((i+1)
								* 20, size));
				PageViewBatchTask pageViewBatchTask = new PageViewBatchTask(context,batch,appStartTime);
				// A forbidden batch is persisted instead of uploaded.
				if (!AnalyticsCore.isForbidden(pageViewBatchTask.getCategory())) {
					pageViewBatchTask.upload(false);
				} else {
					pageViewBatchTask.persist();
				}
			}
		}
		finishUploadCycle(context);
	}

	private class ActivityTracker implements Application.ActivityLifecycleCallbacks {

		/**
		 * Number of activities started but not yet stopped; zero means the app is in the
		 * background.
		 */
		int activeCount = 0;
		/**
		 * Set after the first start, so sdk_open is tracked only once per tracker instance.
		 */
		boolean hasStarted;

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
			// The page key is the simple class name, so two instances of the same activity class
			// share one start time.
			String page = activity.getClass().getSimpleName();
			trackPageEnd(activity, page, null, externalSessionId, extra);
		}

		@Override
		public void onActivityResumed(Activity activity) {
			LogUtils.debug(activity, "NdAnalytics", "onActivityResumed activity=" + activity.toString());
			String page = activity.getClass().getSimpleName();
			markPageStart(activity, page, null, externalSessionId, extra);
			// Under RESUME each resume attempts a database upload; the uploading flag rejects
			// overlapping cycles.
			if (postPolicy == PostPolicy.RESUME) {
				LogUtils.debug(activity, "NdAnalytics",
						"onActivityResumed policy=resume");
				uploadDbEvents(activity);
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
			if (activeCount == 0) {// 当是第一个started的activity的时候，表示是重新启动的
				LogUtils.debug(activity, "NdAnalytics", "应用由后台唤醒");
				// The first-open flag defaults to true and is cleared after sdk_first_open is
				// tracked, so that event fires only while the stored flag is still unset or true.
				if (SPSecuredUtils.getBoolean(activity, "nd_analytics_shared",
						"first_open", true, true)) {// 首次启动
					trackStandardEvent(activity,"sdk_first_open", "首次打开", externalSessionId, extra, "启动",
							true);
					SPSecuredUtils.putBoolean(activity, "nd_analytics_shared",
							"first_open", false);
				}
				// Each move from zero started activities to one tracks a session start, including
				// the first launch.
				trackStandardEvent(activity,"sdk_start_session", "开始会话",
						externalSessionId, extra, "会话", true);
			}
			if(!hasStarted){
				trackStandardEvent(activity,"sdk_open", "应用启动", externalSessionId, extra, "启动",
						true);
			}
			hasStarted = true;
			++activeCount;
		}

		@Override
		public void onActivityStopped(Activity activity) {
			// Decrements before the check, so the session ends on the stop that balances the last
			// outstanding start.
			activeCount--;
			if (activeCount == 0) {// 当是最后一个start的activity的时候，表示是退出到后台
				LogUtils.debug(activity, "NdAnalytics", "应用切换到后台");
				trackStandardEvent(activity,"sdk_end_session", "结束会话",
						externalSessionId, extra, "会话", true);
			}
		}

	}
	
}
