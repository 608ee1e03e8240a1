package com.nd.overseas.mvp.view.api;

import android.app.Activity;

/**
 * What every SDK dialog offers its presenter.
 */
public interface BaseView {
    Activity getActivityContext();

    void showLoading();

    void hideLoading();

    void closeDialog();
}
