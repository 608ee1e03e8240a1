/*
 * Presents an account's binding screen: it loads the third-party platform list, binds an email or
 * a third-party platform, switches to another account, and reports each outcome to the caller's
 * callback. The user info is read from SdkManager at construction and replaced after each
 * successful bind, and the view is refreshed after each one. Two flags, loggedOut and bound, are
 * set by the logout and email-bind flows. They decide what, if anything, finishWithResult reports
 * when the screen finishes.
 */
package com.nd.overseas.bind;

import android.text.TextUtils;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.mvp.view.BindEmailDialog;
import com.nd.overseas.mvp.view.api.AccountBindView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.AccountRequest;
import com.nd.overseas.request.util.NdErrorCode;
import com.nd.overseas.sdk.BindPolicy;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdPlatformEntry;
import com.nd.overseas.third.manager.ThirdPlatformManager;
import com.nd.overseas.ui.login.listener.ConfirmCallback;
import com.nd.overseas.ui.bind.contract.IAccountBindPresenter;
import com.nd.overseas.ui.helper.DialogHelper;
import com.nd.overseas.ui.helper.LoadingIndicator;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.widget.NdToast;

import java.util.HashMap;
import java.util.List;

public class AccountBindPresenter extends BasePresenter implements IAccountBindPresenter {

	/**
	 * Built by loadThirdPlatforms and null until that has run; bindThirdPlatformAt indexes into it
	 * and the bind callbacks redisplay it.
	 */
	private List<ThirdPlatformEntry> platformList;
	private AccountBindView view;
	private NdUserInfo userInfo;
	private NdCallbackListener<NdUserInfo> callback;
	private boolean loggedOut = false;   //是否登出账号
	private boolean bound = false;      //是否绑定过邮箱

	public AccountBindPresenter(AccountBindView view, NdCallbackListener<NdUserInfo> callback) {
		this.view = view;
		this.userInfo = SdkManager.getInstance().getUserInfo();
		this.callback = callback;
	}

	@Override
	public void loadThirdPlatforms() {
		// Reads the platform config when it runs, not when it is created, so after a fetch it sees
		// the newly stored config.
		final Runnable showPlatformsRunnable = new Runnable() {
			@Override
			public void run() {
				platformList = SdkUtil.parsePlatformList(ThirdPlatformManager.getPlatforms(), SdkManager.getInstance().getState().platformConfig, true);
				view.showThirdPlatformInfo(platformList);
			}
		};

		// A cached config shows the list at once with no loading indicator; otherwise the config
		// is fetched first.
		if (SdkManager.getInstance().getState().platformConfig != null) {
			showPlatformsRunnable.run();
		} else {
			view.showLoading();
			AccountRequest.loadPlatformConfig(view.getActivityContext(), new NdCallbackListener<Void>() {
				@Override
				public void callback(int status, Void data) {

					view.hideLoading();
					// The list is shown even when the load failed. The toast appears only if the
					// app has no default third-party login, the status is non-zero and the request
					// returned a message.
					showPlatformsRunnable.run();
					final String msg = getResult();
					if (SdkManager.getInstance().getAppInfo().isDefaultThirdLoginEmpty() && status != 0 && !TextUtils.isEmpty(msg)) {
						NdToast.showToast(view.getActivityContext(), msg);
					}
				}
			});

		}

	}

	@Override
	public Platform getFirstThirdPlatform() {
		Platform resPlatform = null;
		HashMap<Platform, String> thirdMap = userInfo != null ? userInfo.getThirdAccountList() : null;
		if (thirdMap != null && !thirdMap.isEmpty()) {
			// Returns the first platform in this fixed order that the account has linked, or null
			// when there is no user info, no linked account, or none of these eight. Example: an
			// account linked to LINE and FACEBOOK gives FACEBOOK.
			Platform[] platformPriority = new Platform[] { Platform.GOOGLE, Platform.FACEBOOK, Platform.LINE, Platform.WE_CHAT, Platform.INSTAGRAM, Platform.VTC, Platform.GOOGLE_GAME, Platform.VK };
			for (int i = 0; i < platformPriority.length; i++) {
				Platform pf = platformPriority[i];
				if (thirdMap.containsKey(pf)) {
					resPlatform = pf;
					break;
				}
			}
		}
		return resPlatform;
	}

	@Override
	public void logoutAccount() {
		final Runnable logoutRunnable = new Runnable() {
			@Override
			public void run() {
				// Set before the dialog closes so that a later finishWithResult reports nothing;
				// the outcome comes through the fast-login list callback instead.
				loggedOut = true;
				view.closeDialog();
				SdkManager.getInstance().showFastLoginListDialog(view.getActivityContext(), new NdCallbackListener<NdUserInfo>() {
					@Override
					public void callback(int status, NdUserInfo data) {
						// Copies the message from the fast-login result onto the caller's callback
						// before invoking it.
						callback.setResult(getResult());
						if (status == 0) {
							// A successful switch is reported as 101 with the account switched to.
							// Other statuses pass through unchanged.
							callback.callback(NdErrorCode.ND_COM_PLATFORM_SWITCH_ACCOUNT, data);
						} else {
							callback.callback(status, data);
						}

					}
				});
			}
		};

		// Guests must confirm first. The show event is logged as soon as the dialog appears, and
		// the confirm event only after the logout has run.
		if (userInfo.isGuest()) {
			DialogHelper.showConfirmDialogRes(view.getActivityContext(), 0, Res.string.nd_alert_guest_logout_content,
					Res.string.nd_alert_guest_logout_cancel, 
					Res.string.nd_alert_guest_logout_confirm,
					new ConfirmCallback() {
						@Override
						public void onConfirm() {logoutRunnable.run(); AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_guest_login_confirm", "切换游客账号时--点击二次确认登录按钮", "{}", "游客登录");}
					});
			AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_guest_login_show", "切换游客账号时--弹出二次确认框", "{}", "游客登录");
		} else   {
			logoutRunnable.run();
		}
	}

	@Override
	public void bindEmail() {
		// Does nothing when the account already has an email. The dialog is built from the given
		// parameter types and arguments, here a single callback.
		if (TextUtils.isEmpty(userInfo.getEmail())) {
			LoadingIndicator.showDialog(BindEmailDialog.class, view.getActivityContext(),
					new Class[]{NdCallbackListener.class},
					new Object[]{new NdCallbackListener<NdUserInfo>(){

						@Override
						public void callback(int status, NdUserInfo data) {
							// Only success changes state: the new user info replaces the held one,
							// and bound makes finishWithResult report an info change. Other
							// statuses are ignored.
							if (status == 0) {
								userInfo = data;
								view.refreshDisplay();
								view.showThirdPlatformInfo(platformList);
								bound = true;
							}
						}
					}});
		}

	}

	@Override
	public String getEmail() {
		return userInfo.getEmail();
	}

	@Override
	public boolean isGuest() {
		return userInfo.isGuest();
	}

	@Override
	public void finishWithResult() {
		// Nothing is reported after a logout, and nothing for a VTC-only account under a FORCE VTC
		// bind policy until an email is bound. Otherwise it sends ND_COM_PLATFORM_INFO_CHANGED
		// after an email bind, else 0, both with SdkManager's current user info.
		if (!loggedOut) {// 未登出
			if (!SdkManager.getInstance().isVtcOnlyAccount()
					|| SdkManager.getInstance().getAppInfo().getPlatformBindPolicy(Platform.VTC) != BindPolicy.FORCE
					|| bound) {
				LoadingIndicator.dismiss();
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

	@Override
	public int getPlatformIconRes(Platform platform) {
		// Null, and any platform not listed below, gets the guest icon.
		final int defRes = Res.drawable.nd_icon_uc_guest;
		if (platform == null) {
			return defRes;
		} else {
			switch (platform) {
				case GOOGLE:    return Res.drawable.nd_icon_uc_googleplay;
				case FACEBOOK:  return Res.drawable.nd_icon_uc_facebook;
				case LINE:      return Res.drawable.nd_icon_uc_line;
				case WE_CHAT:   return Res.drawable.nd_icon_uc_wechat;
				case INSTAGRAM: return Res.drawable.nd_icon_uc_instagram;
				case VTC:       return Res.drawable.nd_icon_uc_vtc;
				case GOOGLE_GAME: return Res.drawable.nd_icon_uc_google_game;
				case VK:		return Res.drawable.nd_icon_uc_vk;
				default:        return defRes;
			}
		}
	}
	
	@Override
	public String getPlatformDisplayName(Platform key) {
		HashMap<Platform, String> thirdPlatforms = userInfo.getThirdAccountList();
		// Returns the account name stored for a linked platform, else the nickname. Example:
		// FACEBOOK absent from the map gives getNickName().
		return !thirdPlatforms.isEmpty() && thirdPlatforms.containsKey(key) ? thirdPlatforms.get(key) : userInfo.getNickName();
	}

	@Override
	public void bindThirdPlatformAt(int position) {
		// position indexes the list from loadThirdPlatforms. A platform already linked to the
		// account is skipped, with no callback.
		ThirdPlatformEntry platformEntry = platformList.get(position);
		if (userInfo == null || !userInfo.getThirdAccountList().containsKey(platformEntry.getPlatform())) {
			startBind(view, platformEntry, platformList, true, new BindSuccessCallback() {
				@Override
				public void onBindSuccess(ThirdPlatformEntry entry) {
					// Re-reads user info from SdkManager instead of keeping the old object, then
					// records the bound platform's code. Unlike the email bind, this path does not
					// set bound.
					userInfo = SdkManager.getInstance().getUserInfo();
					if (userInfo != null) {
						userInfo.setBindThirdPlatformType(entry.getPlatform().getCode());
					}
					view.refreshDisplay();
                    view.showThirdPlatformInfo(platformList);
					if (callback != null) {
						callback.callback(NdErrorCode.ND_COM_BIND_PLATFORM_SUCCESS, userInfo);
					}
				}
			});
		}
	}
}
