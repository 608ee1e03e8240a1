/*
 * Shows the Google Play in-app review dialog on request and reports the outcome through the
 * callback. launchReview first checks Google Play services, then requests review info, and if that
 * succeeds it launches the review flow on the given context cast to an Activity. Each failure path
 * sets a message and calls back with -2, and success calls back with 0. sendMessage returns false
 * at once, even though the result arrives later.
 */
package com.nd.union.component.googleappreview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.nd.union.UnionCallback;
import com.nd.union.component.IComponent;
import com.tq.my.gp.R;

public class GoogleAppReviewComponent implements IComponent {

    @Override
    public <T> boolean sendMessage(Context context, String action, Bundle params, UnionCallback<T> callback) {
        // Switching on a null String throws NullPointerException; any action other than
        // launchReview is ignored.
        switch (action){
            case "launchReview":launchReview(context,params,callback);break;
        }
        return false;
    }

    private <T> void launchReview(final Context context, Bundle params, final UnionCallback<T> callback) {
        Log.d("GoogleAppReviewComp","launchReview");
        // Any status other than SUCCESS fails at once with -2 and a message from a string
        // resource; the callback must be non-null on every path.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS)
        {
            Log.e("GoogleAppReviewComp","launchReview->Google服务连接不上，请检查网络");
            callback.setMessage(context.getString(R.string.nduin_googleappreview_not_available));
            callback.callback(-2,null);
        }
        else
        {
            final ReviewManager manager = ReviewManagerFactory.create(context);
            // requestReviewFlow is asynchronous, so the listener runs later and this method itself
            // reports nothing.
            Task<ReviewInfo> request =  manager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    if(task.isSuccessful())
                    {
                        ReviewInfo reviewInfo = task.getResult();

                        Log.d("GoogleAppReviewComp","requestReviewFlow->success,reviewInfo=" + (reviewInfo != null ?reviewInfo.toString():"null"));
                        // The context must be an Activity here or the cast throws; the review info
                        // from the first task is needed to launch the flow.
                        Task<Void> flow =  manager.launchReviewFlow((Activity) context,reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // A 0 only reports that the flow task completed; the task is Void
                                // and carries no rating result.
                                if(task.isSuccessful())
                                {
                                    Log.d("GoogleAppReviewComp","launchReviewFlow->success");
                                    callback.callback(0,null);
                                }
                                else
                                {
                                    Log.e("GoogleAppReviewComp","launchReviewFlow->failed:" + task.getException());
                                    // Uses the exception's message when there is one, otherwise a
                                    // fixed text.
                                    callback.setMessage(task.getException()!=null?task.getException().getMessage():"launchReviewFlow Failed");
                                    callback.callback(-2,null);
                                }
                            }
                        });
                    }
                    else
                    {
                        Log.e("GoogleAppReviewComp","requestReviewFlow->failed:" + task.getException());
                        // A failed info request reuses the same not-available message as the
                        // services check.
                        callback.setMessage(context.getString(R.string.nduin_googleappreview_not_available));
                        callback.callback(-2,null);
                    }
                }
            });
        }
    }
}
