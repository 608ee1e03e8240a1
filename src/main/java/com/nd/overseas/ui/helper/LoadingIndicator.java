package com.nd.overseas.ui.helper;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.util.ReflectUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The SDK's progress spinner and its stack of open dialogs. Only the top dialog is visible: a
 * dialog opened on top hides the one below, which shows again when the top one is dismissed.
 */
public class LoadingIndicator {
    /** The main login dialog, written with the login screens; opened by name. */
    private static final String MAIN_LOGIN_DIALOG = "com.nd.overseas.mvp.view.AccountLoginDialog";

    private static final LinkedList<BaseDialog> dialogs = new LinkedList<BaseDialog>();
    private static Class<?>[] mainLoginTypes = new Class<?>[0];
    private static Object[] mainLoginArgs = new Object[0];

    private static Dialog loading;
    private static Activity loadingActivity;

    public static void showLoading(Activity activity) {
        if (loading != null && loadingActivity == activity) {
            return;
        }
        hideLoading();
        loading = new Dialog(activity);
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loading.setContentView(new ProgressBar(activity));
        loading.setCancelable(false);
        loadingActivity = activity;
        loading.show();
    }

    public static void hideLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
            loadingActivity = null;
        }
    }

    /**
     * Creates the dialog through its public constructor (Activity, ctorTypes...) with
     * (activity, args...) and shows it on top of the stack. Nothing is shown if that fails.
     */
    public static void showDialog(Class<? extends BaseDialog> dialogClass, Activity activity,
                                  Class<?>[] ctorTypes, Object[] args) {
        open(dialogClass.getName(), activity, ctorTypes, args);
    }

    private static void open(String className, Activity activity, Class<?>[] ctorTypes, Object[] args) {
        Class<?>[] types = new Class<?>[ctorTypes.length + 1];
        types[0] = Activity.class;
        System.arraycopy(ctorTypes, 0, types, 1, ctorTypes.length);
        Object[] values = new Object[args.length + 1];
        values[0] = activity;
        System.arraycopy(args, 0, values, 1, args.length);
        BaseDialog dialog = (BaseDialog) ReflectUtil.newInstance(className, types, values);
        if (dialog == null) {
            return;
        }
        if (MAIN_LOGIN_DIALOG.equals(className)) {
            mainLoginTypes = ctorTypes;
            mainLoginArgs = args;
        }
        BaseDialog below = getCurrentDialog();
        if (below != null) {
            below.hide();
        }
        dialogs.add(dialog);
        dialog.show();
    }

    public static BaseDialog getCurrentDialog() {
        return dialogs.peekLast();
    }

    /**
     * Dismisses the current dialog.
     */
    public static void dismiss() {
        BaseDialog dialog = getCurrentDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static void closeAll() {
        List<BaseDialog> all = new ArrayList<BaseDialog>(dialogs);
        dialogs.clear();
        for (BaseDialog dialog : all) {
            dialog.dismiss();
        }
    }

    /**
     * Goes back to the main login dialog: the dialogs above it are dismissed when it is on the
     * stack; otherwise every dialog closes and it opens on the current dialog's Activity with the
     * arguments it was last opened with.
     */
    public static void showMainLogin() {
        BaseDialog main = null;
        for (BaseDialog dialog : dialogs) {
            if (MAIN_LOGIN_DIALOG.equals(dialog.getClass().getName())) {
                main = dialog;
            }
        }
        if (main != null) {
            while (getCurrentDialog() != main) {
                getCurrentDialog().dismiss();
            }
            return;
        }
        BaseDialog current = getCurrentDialog();
        if (current != null) {
            Activity activity = current.getActivityContext();
            closeAll();
            open(MAIN_LOGIN_DIALOG, activity, mainLoginTypes, mainLoginArgs);
        }
    }

    /**
     * Called by BaseDialog once it is dismissed: it leaves the stack, and the dialog below shows
     * again if it was the top one.
     */
    public static void onDialogDismissed(BaseDialog dialog) {
        boolean top = getCurrentDialog() == dialog;
        dialogs.remove(dialog);
        BaseDialog below = getCurrentDialog();
        if (top && below != null) {
            below.show();
        }
    }

    /**
     * Closes the spinner and the dialogs that belong to a destroyed Activity, so no window leaks.
     */
    public static void onActivityDestroyed(Activity activity) {
        if (loadingActivity == activity) {
            hideLoading();
        }
        List<BaseDialog> gone = new ArrayList<BaseDialog>();
        for (BaseDialog dialog : dialogs) {
            if (dialog.getActivityContext() == activity) {
                gone.add(dialog);
            }
        }
        dialogs.removeAll(gone);
        for (BaseDialog dialog : gone) {
            dialog.dismiss();
        }
    }
}
