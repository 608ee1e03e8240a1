package com.nd.overseas.ui.bind.contract;

/**
 * Presenter of the third-party login screen (ThirdLoginView).
 */
public interface ThirdLoginContract {
    void onItemClick(int position);

    void onFindGuestAccount();

    void loadLoginList();

    void showFastLoginList();
}
