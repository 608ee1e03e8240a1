package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nd.overseas.mvp.view.api.BaseView;
import com.nd.overseas.r.Res;
import com.nd.overseas.ui.helper.LoadingIndicator;

/**
 * Base of every SDK dialog: a dialog on an Activity showing one layout, opened through
 * LoadingIndicator.showDialog with the Activity as its first constructor argument. A subclass
 * passes its layout to this constructor and finds its views right after it.
 */
public abstract class BaseDialog extends Dialog implements BaseView {
    private final Activity activity;

    protected BaseDialog(Activity activity, int layoutId) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        fitWidth(this);
        // A layout's close button does what the back key does.
        View close = findViewById(Res.id.nd_btn_close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * An SDK screen takes the screen's width: the dialog theme sets no minimum, and a wrap-content
     * window would shrink to the layout's widest fixed control.
     */
    public static void fitWidth(Dialog dialog) {
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The host Activity's results, handed on while this is the current dialog. Does nothing unless
     * overridden.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public Activity getActivityContext() {
        return activity;
    }

    @Override
    public void showLoading() {
        LoadingIndicator.showLoading(activity);
    }

    @Override
    public void hideLoading() {
        LoadingIndicator.hideLoading();
    }

    @Override
    public void closeDialog() {
        dismiss();
    }

    /**
     * Also reached by the back key (cancel), so the dialog always leaves the stack.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        LoadingIndicator.onDialogDismissed(this);
    }
}
