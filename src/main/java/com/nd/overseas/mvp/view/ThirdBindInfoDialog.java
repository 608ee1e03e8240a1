package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.overseas.bind.ThirdBindPresenter;
import com.nd.overseas.mvp.view.api.ThirdBindView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.util.NdErrorCode;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.PlatformBindInfo;

import org.json.JSONObject;

/**
 * The account of one platform bound to the logged-in account (ThirdBindPresenter): verifying it
 * (shown while the bind activity of activityDetail is open) and unbinding it on the security
 * centre's page at url. The presenter reports 103 (verified) and 104 (unbound); closing the dialog
 * reports -12.
 */
public class ThirdBindInfoDialog extends BaseDialog implements ThirdBindView {
    private final NdCallbackListener<String> callback;

    public ThirdBindInfoDialog(Activity activity, final String url, String gameParam, final int thirdPlatformType,
                               String activityExtra, String message, int messageResId, String activityDetail,
                               NdCallbackListener<String> callback) {
        super(activity, Res.layout.nd_dialog_third_bind_info);
        this.callback = callback;
        final ThirdBindPresenter presenter = new ThirdBindPresenter(this, callback);
        PlatformBindInfo bindInfo = presenter.findBindInfo(thirdPlatformType);
        final String openId = bindInfo != null ? bindInfo.getThirdId() : null;
        ((ImageView) findViewById(Res.id.nd_iv_platform_icon)).setImageResource(presenter.getPlatformIcon(thirdPlatformType));
        ((TextView) findViewById(Res.id.nd_tv_account_name)).setText(bindInfo != null ? bindInfo.getThirdNick() : "");
        ((TextView) findViewById(Res.id.nd_tv_message)).setText(messageResId != 0 ? activity.getString(messageResId) : message);

        View verify = findViewById(Res.id.nd_btn_verify);
        verify.setVisibility(bindInfo != null && isActivityOpen(presenter, activityDetail) ? View.VISIBLE : View.GONE);
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.verifyPlatform(thirdPlatformType, openId);
            }
        });
        View unbind = findViewById(Res.id.nd_btn_unbind);
        unbind.setVisibility(bindInfo != null ? View.VISIBLE : View.GONE);
        unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.unbindPlatform(url, openId, thirdPlatformType);
            }
        });
    }

    @Override
    public void onBackPressed() {
        closeDialog();
        callback.callback(NdErrorCode.ND_COM_PLATFORM_ERROR_CANCEL, null);
    }

    /**
     * The activity detail as the game's activity server gives it: userActivityStatus (1: the
     * player may still take part), activitystatus (1: open), systemCurrentTime, startTime and
     * endTime in milliseconds.
     */
    private static boolean isActivityOpen(ThirdBindPresenter presenter, String activityDetail) {
        if (TextUtils.isEmpty(activityDetail)) {
            return false;
        }
        try {
            JSONObject detail = new JSONObject(activityDetail);
            return presenter.isBindAvailable(detail.optInt("userActivityStatus"), detail.optInt("activitystatus"),
                    detail.optLong("systemCurrentTime"), detail.optLong("startTime"), detail.optLong("endTime"));
        } catch (Exception e) {
            return false;
        }
    }
}
