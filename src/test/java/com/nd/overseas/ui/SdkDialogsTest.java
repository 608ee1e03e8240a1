/*
 * Robolectric tests for the SDK's dialogs: the static stack of BaseDialog screens that
 * LoadingIndicator keeps, and the confirm and alert dialogs that DialogHelper builds. Each test
 * gets a fresh activity with Res and ThemeRes initialised on it, and the stack is emptied before
 * and after each test, so no screen from another test counts as current. Callback calls are
 * recorded as tokens in one StringBuilder, so their order is checked as a single string.
 */
package com.nd.overseas.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.mvp.view.WebTokenDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.ui.helper.DialogHelper;
import com.nd.overseas.ui.helper.LoadingIndicator;
import com.nd.overseas.ui.login.listener.AlertCallback;
import com.nd.overseas.ui.login.listener.ConfirmCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkDialogsTest {

    private Activity activity;
    /**
     * Each callback appends its own token and a semicolon, e.g. "confirm;", so the whole sequence
     * reads as one string.
     */
    private final StringBuilder clicks = new StringBuilder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Res.init(activity);
        ThemeRes.init(activity, null);
        // Emptied here as well as in tearDown, so a screen left by an earlier test class cannot be
        // taken for the current one.
        LoadingIndicator.closeAll();
    }

    @After
    public void tearDown() {
        // The dialog stack is static: no dialog may outlive the test's activity.
        LoadingIndicator.closeAll();
    }

    /**
     * The Class array gives the constructor's parameter types and matches url and token in the
     * Object array by position; the screen just pushed is then read back as the current one.
     */
    private BaseDialog openWebPage(String url, String token) {
        LoadingIndicator.showDialog(WebTokenDialog.class, activity, new Class<?>[]{String.class, String.class},
                new Object[]{url, token});
        return LoadingIndicator.getCurrentDialog();
    }


    @Test
    public void dialogStackShowsOnlyTheTopDialog() {
        BaseDialog first = openWebPage("https://pay.example/a", "");
        BaseDialog second = openWebPage("https://pay.example/b", "");
        assertSame(second, LoadingIndicator.getCurrentDialog());
        // A second screen hides the first by setting its decor view to GONE instead of closing it.
        assertEquals(View.GONE, first.getWindow().getDecorView().getVisibility());

        // Closing the top screen pops it and makes the one below current and VISIBLE again.
        second.findViewById(Res.id.nd_btn_close).performClick();
        assertFalse(second.isShowing());
        assertSame(first, LoadingIndicator.getCurrentDialog());
        assertEquals(View.VISIBLE, first.getWindow().getDecorView().getVisibility());

        BaseDialog third = openWebPage("https://pay.example/c", "");
        // closeAll closes the whole stack: first, lying under third, is no longer showing either.
        LoadingIndicator.closeAll();
        assertNull(LoadingIndicator.getCurrentDialog());
        assertFalse(first.isShowing());
        assertFalse(third.isShowing());
    }

    private ConfirmCallback confirmCallback() {
        return new ConfirmCallback() {
            @Override
            public void onCancel() {
                clicks.append("cancel;");
            }

            @Override
            public void onConfirm() {
                clicks.append("confirm;");
            }
        };
    }

    @Test
    public void confirmAndAlertButtonsReachTheirCallbacks() {
        // A title id of 0 leaves the title view GONE, while the content and button texts come from
        // the given string resources.
        DialogHelper.showConfirmDialogRes(activity, 0, Res.string.nd_alert_bind_mail_content,
                Res.string.nd_alert_bind_mail_cancel_tip, Res.string.nd_alert_bind_mail_confirm_tip, confirmCallback());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(Res.id.nd_tv_confirm_title).getVisibility());
        assertEquals(activity.getString(Res.string.nd_alert_bind_mail_content),
                ((TextView) dialog.findViewById(Res.id.nd_tv_confirm_content)).getText().toString());
        assertEquals(activity.getString(Res.string.nd_alert_bind_mail_confirm_tip),
                ((TextView) dialog.findViewById(Res.id.nd_tv_confirm_btn_confirm)).getText().toString());
        dialog.findViewById(Res.id.nd_tv_confirm_btn_confirm).performClick();
        assertFalse(dialog.isShowing());

        DialogHelper.showConfirmDialog(activity, "Title", "Pay now?", "No", "Yes", confirmCallback());
        ShadowDialog.getLatestDialog().findViewById(Res.id.nd_tv_confirm_btn_cancel).performClick();
        DialogHelper.showConfirmDialog(activity, "Title", "Pay now?", "No", "Yes", confirmCallback());
        // Dialog.cancel reaches onCancel through a posted message, so the main looper is idled
        // before the trail is read.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals("confirm;cancel;cancel;", clicks.toString());

        // An isCancelable that returns false makes the alert non-cancelable, which only the shadow
        // can report; the alert's single button uses the confirm id.
        DialogHelper.showAlertDialog(activity, "Notice", "Bind an account", "Bind", new AlertCallback() {
            @Override
            public void onConfirm() {
                clicks.append("alert;");
            }

            @Override
            public boolean isCancelable() {
                return false;
            }
        });
        dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Notice", ((TextView) dialog.findViewById(Res.id.nd_tv_confirm_title)).getText().toString());
        dialog.findViewById(Res.id.nd_tv_confirm_btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("confirm;cancel;cancel;alert;", clicks.toString());
    }
}
