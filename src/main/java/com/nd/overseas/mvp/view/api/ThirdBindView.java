package com.nd.overseas.mvp.view.api;

/**
 * The information, verify and unbind screen of one bound third-party account.
 */
public interface ThirdBindView extends BaseView {
}
