/*
 * Forwards the HTTP response of the Facebook picture request to
 * ProfilePhotoManager.onFbProfileResponse. It passes the activity and caller callback held by the
 * creating PhotoMethodClickListener, plus the shared payload and task.
 */
package com.nd.overseas.profile;

import com.nd.overseas.net.Payload;
import com.nd.overseas.net.RequestTask;
import com.nd.overseas.ui.helper.LoadingIndicator;

class ProfileRequestListener implements RequestTask.OnResponseListener {
    final PhotoMethodClickListener clickListener;
    final Payload payload;
    final RequestTask requestTask;

    ProfileRequestListener(PhotoMethodClickListener clickListener, Payload payload, RequestTask requestTask) {
        this.clickListener = clickListener;
        this.payload = payload;
        this.requestTask = requestTask;
    }

    @Override
    public void onResponse(int requestId, int responseCode) {
        // Responses for any other request id are ignored without hiding the loading indicator. For
        // a match, the indicator is hidden only after the response has been handled.
        if (requestId == ProfilePhotoManager.requestId) {
            ProfilePhotoManager.onFbProfileResponse(clickListener.activity, payload, requestId, requestTask, clickListener.listener);
            LoadingIndicator.hideLoading();
        }
    }
}
