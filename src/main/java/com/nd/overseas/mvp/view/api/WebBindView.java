package com.nd.overseas.mvp.view.api;

/**
 * A web page on which a third-party account is bound or unbound.
 */
public interface WebBindView extends BaseView {
}
