/*
 * Drives the third-party login screen through ThirdLoginView, sending login results to the
 * NdUserInfo callback given at construction. loadLoginList builds platformList from the registered
 * platforms and the login config, which is fetched first if it is not cached. It then adds an
 * optional guest entry and any extension platforms, and can move VTC to the end. onItemClick
 * indexes that same list, so it needs a list loaded first. A click runs the entry's own login
 * callback, guest login or third login.
 */
package com.nd.overseas.bind;

import android.text.TextUtils;

import com.nd.overseas.account.FastLoginStore;
import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.mvp.view.FastLoginListDialog;
import com.nd.overseas.mvp.view.api.ThirdLoginView;
import com.nd.overseas.net.SdkRequest;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdPlatformEntry;
import com.nd.overseas.third.manager.ThirdLoginManager;
import com.nd.overseas.ui.bind.contract.ThirdLoginContract;
import com.nd.overseas.ui.dialog.GuestAccountHelper;
import com.nd.overseas.ui.helper.LoadingIndicator;
import com.nd.overseas.util.ClickFilter;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.widget.NdToast;

import java.util.ArrayList;
import java.util.List;

public class ThirdLoginPresenter extends BaseLoginPresenter implements ThirdLoginContract {
    private ThirdLoginView view;
    private NdCallbackListener<NdUserInfo> callback;
    /**
     * Its order must match what the view displays, because onItemClick looks entries up by
     * position.
     */
    private List<ThirdPlatformEntry> platformList;

    public ThirdLoginPresenter(ThirdLoginView view, NdCallbackListener<NdUserInfo> callback){
        this.view = view;
        this.callback = callback;
    }

	/**
	 * Sets only a name and an icon; onItemClick sends entries that have neither a login callback
	 * nor a platform to guest login.
	 */
	private ThirdPlatformEntry createGuestEntry() {
        ThirdPlatformEntry entry = new ThirdPlatformEntry();
		entry.setName(view.getActivityContext().getString(Res.string.nd_guest_register));
		entry.setIconRes(Res.drawable.nd_icon_login_guest);
		return entry;
	}
	
	/**
	 * Top entries are inserted at index 0 one by one, so later top entries come before earlier
	 * ones: extensions [A top, B, C top] added to [P] give [C, A, P, B]. Null entries are skipped,
	 * and the list is created if it is still null.
	 */
	private void addExtendPlatforms() {
        List<ThirdPlatformEntry> extendPlatforms = SdkManager.getInstance().getExtendLoginPlatforms();
        if (extendPlatforms != null && !extendPlatforms.isEmpty()) {
            if (platformList == null) {
                platformList = new ArrayList<ThirdPlatformEntry>();
            }
            for (ThirdPlatformEntry entry : extendPlatforms) {
                if (entry != null) {
                    if (entry.isTop()) {
                        platformList.add(0, entry);
                    } else {
                        platformList.add(entry);
                    }
                }
            }
        }
	}
	
	@Override
    public void onItemClick(int position){
		// Clicks that ClickFilter marks as too fast are dropped with only a warning log.
		if (ClickFilter.isFastClick()) {
            LogDebug.w("ThirdLoginPresenter", "点击登录过快，已拦截！", view.getActivityContext());
        } else {
            // The position must be within the list from the last load; the entry is assumed
            // non-null.
            ThirdPlatformEntry entry = platformList.get(position);
            // A custom login callback takes precedence over the platform check, so an extension
            // entry with a callback never reaches guest or third login.
            if (entry.getLoginCallback() != null) {
                runLoginAction(entry);
            } else if (entry.getPlatform() == null) {
                guestLogin(view, callback, false, true);
            } else {
                thirdLogin(view, entry, callback);
            }
        }
	}
	
	@Override
    public void onFindGuestAccount() {
        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_guest_findaccount", "点击找回游客账号", "", "游客登录");
        GuestAccountHelper.showGuestAccount(view.getActivityContext(), true, callback);
    }

	private void runLoginAction(ThirdPlatformEntry entry){
        // Hides loading and closes the dialog before handing control to the entry's onFinish.
        if (entry != null && entry.getLoginCallback() != null) {
            view.hideLoading();
            view.closeDialog();
            entry.getLoginCallback().onFinish();
        }
	}
	
	@Override
    public void loadLoginList(){
		// With third-party login off, no config is loaded: the list is just the optional guest
		// entry plus extensions, and account login visibility is left unchanged.
		if (!SdkManager.getInstance().getAppInfo().isShowThirdLogin()) {
            platformList = new ArrayList<ThirdPlatformEntry>();
			if (SdkManager.getInstance().getAppInfo().isShowGuestLogin()) {
				platformList.add(createGuestEntry());
			}
			addExtendPlatforms();
            view.showThirdLoginList(platformList);
		} else {
            // Hides account login while the list loads; the load action shows it again after the
            // list is displayed.
            view.showAccountLogin(false);
            final Runnable loadAction = new Runnable() {
                @Override
                public void run() {
                    platformList = SdkUtil.parsePlatformList(ThirdLoginManager.getRegisteredPlatforms(), SdkManager.getInstance().getState().thirdLoginConfig, false);
                    if (SdkManager.getInstance().getAppInfo().isShowGuestLogin()) {
                        platformList.add(createGuestEntry());
                    }
                    addExtendPlatforms();
                    // Move the VTC entry to the end of the list
                    if (SdkManager.getInstance().getAppInfo().isVtcLoginBehind()) {
                        ThirdPlatformEntry vtcEntry = null;
                        for (ThirdPlatformEntry entry : platformList) {
                            if (entry != null && entry.getPlatform() == Platform.VTC) {
                                vtcEntry = entry;
                                break;
                            }
                        }
                        // Removing and re-adding puts the first VTC entry last, even after guest
                        // and extension entries that were appended behind it.
                        if (vtcEntry != null) {
                            platformList.remove(vtcEntry);
                            platformList.add(vtcEntry);
                        }
                    }
                    view.showThirdLoginList(platformList);
                    view.showAccountLogin(true);
                }
            };
            if (SdkManager.getInstance().getState().thirdLoginConfig != null) {
                loadAction.run();
            } else {
                view.showLoading();
                SdkRequest.loadThirdLoginConfig(view.getActivityContext(), new NdCallbackListener<Void>() {
                    @Override
                    public void callback(int code, Void voidData) {
                        view.hideLoading();
                        // As in the cached path, the list is built even when the config request
                        // fails; the message is toasted only under the same three conditions as
                        // before.
                        loadAction.run();
                        if (SdkManager.getInstance().getAppInfo().isDefaultThirdLoginEmpty() && code != 0 && !TextUtils.isEmpty(getResult())) {
                            NdToast.showToast(view.getActivityContext(), getResult());
                        }
                    }
                });
            }
        }
	}

    @Override
    public void showFastLoginList(){
        // Same choice as on the quick-login screen: the fast-login dialog appears only for
        // THIRD_LOGIN when enabled and stored accounts exist.
        if (SdkManager.getInstance().getAppInfo().getMainLoginType() == MainLoginType.THIRD_LOGIN) {
            if (SdkManager.getInstance().getAppInfo().isShowFastLoginList() && FastLoginStore.hasFastLoginAccounts(view.getActivityContext())) {
                LoadingIndicator.closeAll();
                LoadingIndicator.showDialog(FastLoginListDialog.class, view.getActivityContext(),
                        new Class<?>[]{boolean.class, NdCallbackListener.class},
                        new Object[]{false, callback});
            } else {
                LoadingIndicator.closeAll();
            }
        } else {
            LoadingIndicator.showMainLogin();
        }
    }
}
