/*
 * Presents a screen for binding a third-party account: it loads the platform list, starts a bind
 * for a chosen entry, and reports to the caller's callback. A successful bind closes the dialog
 * and sets bound, which changes what finishWithResult reports afterwards.
 */
package com.nd.overseas.bind;

import android.text.TextUtils;

import com.nd.overseas.core.SdkManager;
import com.nd.overseas.mvp.view.api.ThirdPartyBindView;
import com.nd.overseas.request.AccountRequest;
import com.nd.overseas.request.util.NdErrorCode;
import com.nd.overseas.sdk.BindPolicy;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdPlatformEntry;
import com.nd.overseas.third.manager.ThirdPlatformManager;
import com.nd.overseas.ui.bind.contract.IThirdPartyBindPresenter;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.widget.NdToast;

import java.util.List;

/**
 * 绑定第三方账号
 */
public class ThirdPartyBindPresenter extends BasePresenter implements IThirdPartyBindPresenter {

	private boolean loggedOut = false;
	private boolean bound = false;

	private List<ThirdPlatformEntry> platformList;
	private ThirdPartyBindView view;
	private NdUserInfo userInfo;
	private NdCallbackListener<NdUserInfo> callback;

	public ThirdPartyBindPresenter(ThirdPartyBindView view, NdCallbackListener<NdUserInfo> callback) {
		this.view = view;
		this.userInfo = SdkManager.getInstance().getUserInfo();
		this.callback = callback;
	}

	@Override
	public void loadThirdPlatforms() {
		// Reads the platform config when it runs, so after a fetch it sees the stored result.
		final Runnable showPlatforms = new Runnable() {
			@Override
			public void run() {
				platformList = SdkUtil.parsePlatformList(ThirdPlatformManager.getPlatforms(), SdkManager.getInstance().getState().platformConfig, true);
				view.showThirdPlatformInfo(platformList);
			}
		};
		if (SdkManager.getInstance().getState().platformConfig != null) {
			showPlatforms.run();
		} else {
			view.showLoading();
			AccountRequest.loadPlatformConfig(view.getActivityContext(), new NdCallbackListener<Void>() {
				@Override
				public void callback(int status, Void data) {
					view.hideLoading();
					// Shown even after a failed load. The toast needs no default third-party
					// login, a non-zero status and a non-empty message.
					showPlatforms.run();
					final String msg = getResult();
					if (SdkManager.getInstance().getAppInfo().isDefaultThirdLoginEmpty() && status != 0 && !TextUtils.isEmpty(msg)) {
						NdToast.showToast(view.getActivityContext(), msg);
					}
				}
			});
		}
	}
	
	@Override
	public void bindThirdPlatform(ThirdPlatformEntry platformEntry) {
		// Unlike the account screen, this does not skip platforms the account has already linked.
		startBind(view, platformEntry, platformList, true, new BindSuccessCallback() {
			@Override
			public void onBindSuccess(ThirdPlatformEntry entry) {
				// Re-reads user info and records the platform code. The caller gets
				// ND_COM_BIND_PLATFORM_SUCCESS right away, and ND_COM_PLATFORM_INFO_CHANGED as
				// well if finishWithResult runs later.
				userInfo = SdkManager.getInstance().getUserInfo();
				if (userInfo != null) {
					userInfo.setBindThirdPlatformType(entry.getPlatform().getCode());
				}
				view.closeDialog();
				bound = true;
				if (callback != null) {
					callback.callback(NdErrorCode.ND_COM_BIND_PLATFORM_SUCCESS, userInfo);
				}
			}
		});
	}

	@Override
	public void finishWithResult() {
		// Nothing is reported for a VTC-only account under a FORCE VTC bind policy until a bind
		// succeeds. Otherwise it sends 0, or the info-changed code after a bind, with SdkManager's
		// current user info.
		if (!loggedOut) {// 未登出
			if (!SdkManager.getInstance().isVtcOnlyAccount()
					|| SdkManager.getInstance().getAppInfo().getPlatformBindPolicy(Platform.VTC) != BindPolicy.FORCE
					|| bound) {
				if (callback != null) {
					if (bound) {
						callback.callback(NdErrorCode.ND_COM_PLATFORM_INFO_CHANGED, SdkManager.getInstance().getUserInfo());
					} else {
						callback.callback(0, SdkManager.getInstance().getUserInfo());
					}
				}
			}
		}
	}
}
