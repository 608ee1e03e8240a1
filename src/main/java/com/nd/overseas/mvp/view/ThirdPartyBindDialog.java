/*
 * Forwards platform picks to a ThirdPartyBindPresenter, which loads the platforms and returns them
 * through showThirdPlatformInfo; that method stores the list and shows it with the logged-in
 * user's bound accounts.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nd.overseas.bind.ThirdPartyBindPresenter;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.mvp.view.api.ThirdPartyBindView;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.ThirdPlatformEntry;

import java.util.List;

/**
 * The prompt to bind a third-party account to the logged-in one (ThirdPartyBindPresenter):
 * picking a platform binds it; closing it reports through the presenter.
 */
public class ThirdPartyBindDialog extends BaseDialog implements ThirdPartyBindView {
    private final ThirdPartyBindPresenter presenter;
    /**
     * Set only by showThirdPlatformInfo; null until the presenter has delivered a list.
     */
    private List<ThirdPlatformEntry> platforms;

    public ThirdPartyBindDialog(Activity activity, NdCallbackListener<NdUserInfo> callback) {
        super(activity, Res.layout.nd_dialog_third_party_bind);
        presenter = new ThirdPartyBindPresenter(this, callback);
        ((ListView) findViewById(Res.id.nd_lv_third_platform)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the same list given to the adapter, so a row maps to its entry.
                presenter.bindThirdPlatform(platforms.get(position));
            }
        });
        presenter.loadThirdPlatforms();
    }

    @Override
    public void onBackPressed() {
        // The result is reported before the dialog closes.
        presenter.finishWithResult();
        closeDialog();
    }

    @Override
    public void showThirdPlatformInfo(List<ThirdPlatformEntry> platforms) {
        this.platforms = platforms;
        // With no user logged in, the adapter gets null instead of a bound-account list.
        NdUserInfo user = SdkManager.getInstance().getUserInfo();
        ((ListView) findViewById(Res.id.nd_lv_third_platform)).setAdapter(new PlatformListAdapter(getActivityContext(),
                platforms, user != null ? user.getThirdAccountList() : null));
    }
}
