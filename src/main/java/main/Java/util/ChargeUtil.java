/*
 * Builds UnionPayInfo purchase requests, passes them to UnionGameSDK.charge and turns the status
 * code the SDK reports into a toast. doCharge fills the request straight from a JSON argument
 * object. showChargeDialog shows an editable form prefilled from the same JSON keys, validates it,
 * and opens an order dialog after a successful charge. Every method reads the static mActivity,
 * and only doCharge assigns it, so doCharge must run before the dialog, toast or order methods.
 * Toasts and the order dialog are posted to the UI thread through runOnUiThread.
 */
package main.Java.util;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.model.UnionPayInfo;
import com.tq.my.MainActivityBase;
import com.tq.my.gp.R;

import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

public class ChargeUtil {
    /**
     * Default currency code, used when the JSON arguments have no "currency" key.
     */
    private static String currency = "CNY";

    /**
     * Shared by every method here; it stays null until doCharge runs.
     */
    private static MainActivityBase mActivity;

    /**
     * Each field is read with optString and a default: id and roleId default to "1", and price and
     * count to "1". A JSON number such as 600 is read as the string "600". A non-numeric price or
     * count makes parseInt throw NumberFormatException to the caller before the SDK is called.
     */
    public static void doCharge(MainActivityBase activity, JSONObject args,final UnionCallback unCallback) {
        mActivity = activity;
        final UnionPayInfo payInfo = new UnionPayInfo();
        payInfo.productId = args.optString("id", "1");
        System.out.println("payInfo.productId "+ payInfo.productId);

        payInfo.roleId = args.optString("roleId", "1");
        System.out.println("payInfo.roleId "+ payInfo.roleId);

        payInfo.productName = args.optString("name", "");
        System.out.println("payInfo.productName "+ payInfo.productName);

        payInfo.description = args.optString("description", "");
        System.out.println("payInfo.description "+ payInfo.description);

        payInfo.extra = args.optString("extra", "");
        System.out.println("payInfo.extra "+ payInfo.extra);

        // The region comes from the device locale, not from args, so the same arguments can give
        // different regions on different devices. It is empty for a locale without a country.
        payInfo.region = Locale.getDefault().getCountry();
        System.out.println("payInfo.region "+ payInfo.region);

        payInfo.currency = args.optString("currency", currency);
        System.out.println("payInfo.currency "+ payInfo.currency);

        payInfo.price = Integer.parseInt(args.optString("price", "1"));
        System.out.println("payInfo.price "+ payInfo.price);

        payInfo.count = Integer.parseInt(args.optString("count", "1"));
        System.out.println("payInfo.count "+ payInfo.count);

        // Price and count are long, for example price 600 and count 3 give 1800.
        payInfo.amount = payInfo.count * payInfo.price;
        System.out.println("payInfo.amount "+ payInfo.amount);

        // Milliseconds and a random 0–999 are joined without padding, so the length varies: 1000
        // ms with random 7 gives "10007". Two requests in the same millisecond clash only if they
        // draw the same number.
        payInfo.orderId = "" + System.currentTimeMillis() + new Random().nextInt(1000);
        System.out.println("payInfo.orderId "+ payInfo.orderId);

        System.out.println("------------------------------+++++++++++++++++++++++");

        UnionGameSDK.charge(mActivity, payInfo, new UnionCallback<String>() {
            @Override
            public void callback(int statusCode, final String message) {
                System.out.println("------------------------------++++++++222++++++++++++");
                // The caller gets the status code first, with null in place of the SDK message,
                // before any toast is shown.
                unCallback.callback(statusCode, null);
                // Status 0 means paid, -1 cancelled, -3 a parameter error. Any other code is a
                // failure whose text fills the %s in the failure format string.
                if (statusCode == 0) {
                    showToast(mActivity.getString(R.string.paid_successfully));
                } else if (statusCode == -1) {
                    showToast(mActivity.getString(R.string.payment_cancelled));
                } else if (statusCode == -3) {
                    showToast(mActivity.getString(R.string.parameter_error));
                } else {
                    if (TextUtils.isEmpty(message)) {
                        // When the SDK message is null or empty, getMessage() supplies the text
                        // for the %s instead.
                        showToast(mActivity.getString(R.string.payment_failure_format_s), getMessage());
                    } else {
                        showToast(mActivity.getString(R.string.payment_failure_format_s), message);
                    }
                }
            }
        });
    }



    /**
     * Lays out one labelled row per field in a vertical LinearLayout inside a ScrollView, so a
     * long form can scroll in the dialog.
     */
    private static void showChargeDialog(JSONObject args) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setTitle(mActivity.getString(R.string.recharge_goods_info));

        ScrollView sl = new ScrollView(mActivity);
        LinearLayout ll = new LinearLayout(mActivity);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(50, 0, 50, 0);

        // The price and count rows take numeric input. The count row always starts at "1" and
        // takes the args value only in the "count" check below.
        final EditText etProductId = createEditText(ll, mActivity.getString(R.string.goods_id_required), args.optString("id", "1"), 0);
        final EditText etProductName = createEditText(ll, mActivity.getString(R.string.goods_name_required), args.optString("name", ""), 0);
        final EditText etProductDesc = createEditText(ll, mActivity.getString(R.string.goods_description) + ":", args.optString("description", ""), 0);
        final EditText etCurrency = createEditText(ll, mActivity.getString(R.string.currency) + ":", args.optString("currency", currency), 0);
        final EditText etProductPrice = createEditText(ll, mActivity.getString(R.string.goods_unit_price_penny_required), args.optString("price", "1"), InputType.TYPE_CLASS_NUMBER);
        final EditText etProductCount = createEditText(ll, mActivity.getString(R.string.goods_count_required), "1", InputType.TYPE_CLASS_NUMBER);
        final EditText etProductExtra = createEditText(ll, mActivity.getString(R.string.extended_info_required_json), args.optString("extra", ""), 0);

        // Queues one short toast for each initial field value, seven in all, before the dialog
        // appears.
        showToast(mActivity.getString(R.string.goods_id) + " = " + etProductId.getText().toString());
        showToast(mActivity.getString(R.string.goods_name) + " = " + etProductName.getText().toString());
        showToast(mActivity.getString(R.string.goods_description) + " = " + etProductDesc.getText().toString());
        showToast(mActivity.getString(R.string.currency) + " = " + etCurrency.getText().toString());
        showToast(mActivity.getString(R.string.goods_unit_price) + " = " + etProductPrice.getText().toString());
        showToast(mActivity.getString(R.string.goods_count) + " = " + etProductCount.getText().toString());
        showToast(mActivity.getString(R.string.extended_info) + " = " + etProductExtra.getText().toString());
        // optBoolean is false when the key is absent, so id, price and currency stay editable
        // unless fixedProduct is true.
        if (args.optBoolean("fixedProduct")) {
            etProductId.setEnabled(false);
            etProductPrice.setEnabled(false);
            etCurrency.setEnabled(false);
        }
        // has() checks only that the key is present. optInt falls back to 1 when the value cannot
        // be read as a number. The row is then locked.
        if (args.has("count")) {
            etProductCount.setText(String.valueOf(args.optInt("count", 1)));
            etProductCount.setEnabled(false);
        }
        // A single request object per dialog; each positive click overwrites its fields.
        final UnionPayInfo payInfo = new UnionPayInfo();
        System.out.println("-----------------------1 ----------------------------");
        sl.addView(ll);
        dialog.setView(sl);
        // A null listener just dismisses the dialog.
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty-field checks run before parsing. Parse errors are caught below, such as
                // "99999999999", which the numeric keyboard allows but which exceeds int. The
                // error message then fills the %s of the failure toast. Each early return shows a
                // toast and skips the charge.
                try {
                    System.out.println("-----------------------2 ----------------------------");
                    payInfo.productId = etProductId.getText().toString();
                    payInfo.productName = etProductName.getText().toString();
                    // trim makes a value of only spaces count as empty.
                    if (TextUtils.isEmpty(payInfo.productId.trim())) {
                        showToast(mActivity.getString(R.string.goods_id_cannot_be_null));
                        return;
                    }
                    System.out.println("-----------------------3 ----------------------------");
                    if (TextUtils.isEmpty(payInfo.productName.trim())) {
                        showToast(mActivity.getString(R.string.goods_name_cannot_be_null));
                        return;
                    }
                    System.out.println("-----------------------4 ----------------------------");

                    if (TextUtils.isEmpty(etProductPrice.getText().toString().trim())) {
                        showToast(mActivity.getString(R.string.goods_price_cannot_be_null));
                        return;
                    }
                    System.out.println("-----------------------5 ----------------------------");

                    if (TextUtils.isEmpty(etProductCount.getText().toString().trim())) {
                        showToast(mActivity.getString(R.string.goods_count_cannot_be_null));
                        return;
                    }
                    System.out.println("-----------------------6 ----------------------------");

                    payInfo.description = etProductDesc.getText().toString();
                    payInfo.extra = etProductExtra.getText().toString();
                    payInfo.region = Locale.getDefault().getCountry(); // 如无特殊要求，默认使用地区值
                    payInfo.currency = etCurrency.getText().toString();
                    payInfo.price = Integer.parseInt(etProductPrice.getText().toString().trim());
                    payInfo.count = Integer.parseInt(etProductCount.getText().toString().trim());
                    // amount is computed before the positivity checks; those returns skip the
                    // charge, so a wrong amount is never sent.
                    payInfo.amount = payInfo.count * payInfo.price;
                    System.out.println("-----------------------7 ----------------------------");

                    // "0" passes the empty check and parses, so it is rejected only here.
                    if (payInfo.price <= 0) {
                        showToast(mActivity.getString(R.string.goods_price_require_greater_than_zero));
                        return;
                    }
                    System.out.println("-----------------------8 ----------------------------");

                    if (payInfo.count <= 0) {
                        showToast(mActivity.getString(R.string.goods_count_require_greater_than_zero));
                        return;
                    }
                    System.out.println("-----------------------9 ----------------------------");

                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(mActivity.getString(R.string.recharge_initiate_failed_format_s), e.getMessage());
                    return;
                }

                // 如有特殊要求，可自行设置 orderId 规则
                final String orderId = "" + System.currentTimeMillis() + new Random().nextInt(1000);
                // Kept in a final local so the success callback can pass the same id to
                // showOrderDialog.
                payInfo.orderId = orderId;
                System.out.println("-----------------------10 ----------------------------");

                // Unlike doCharge, no outer callback is told the result. Success also opens the
                // order dialog.
                UnionGameSDK.charge(mActivity, payInfo, new UnionCallback<String>() {
                    @Override
                    public void callback(int statusCode, String message) {
                        if (statusCode == 0) {
                            showToast(mActivity.getString(R.string.paid_successfully));
                            showOrderDialog(orderId);
                        } else if (statusCode == -1) {
                            showToast(mActivity.getString(R.string.payment_cancelled));
                        } else if (statusCode == -3) {
                            showToast(mActivity.getString(R.string.parameter_error));
                        } else {
                            if (TextUtils.isEmpty(message)) {
                                showToast(mActivity.getString(R.string.payment_failure_format_s), getMessage());
                            } else {
                                showToast(mActivity.getString(R.string.payment_failure_format_s), message);
                            }
                        }
                    }
                });

            }
        });
        System.out.println("-----------------------11 ----------------------------");

        // The dialog is shown first, then given the activity's current system UI visibility, so
        // its window matches the activity's bar state.
        AlertDialog ad = dialog.show();
        ScreenTool.setWindowOption(ad.getWindow(),
                mActivity.getWindow().getDecorView().getSystemUiVisibility());
    }

    /**
     * The dialog is built on the UI thread because it can be called from the SDK callback. The
     * copy button puts the order id on the clipboard and confirms with a toast.
     */
    public static void showOrderDialog(final String orderId) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {

                AlertDialog ad = new AlertDialog.Builder(mActivity)
                        .setTitle(mActivity.getString(R.string.paid_successfully))
                        .setMessage(mActivity.getString(R.string.order_number) + "：" + orderId)
                        .setNegativeButton(mActivity.getString(R.string.copy_order_number), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ClipboardManager cbm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                                cbm.setText(orderId);
                                showToast(mActivity.getString(R.string.copy_completed));
                            }
                        })
                        .setPositiveButton(mActivity.getString(R.string.close), null).show();
                ScreenTool.setWindowOption(ad.getWindow(),
                        mActivity.getWindow().getDecorView().getSystemUiVisibility());
            }
        });
    }

    /**
     * With args the message is a String.format pattern, formatted in the default locale; without
     * args it is shown as it is.
     */
    protected static void showToast(final String message, final Object... args) {
        // Posting through runOnUiThread lets any thread call this. The Toast is created inside the
        // Runnable, on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(mActivity, args.length == 0 ? message : String.format(message, args), Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Adds a horizontal row to ll: the label has weight 1 and the EditText weight 2, so the label
     * takes a third of the width. An inputType of 0 keeps the default text input. The EditText is
     * returned so the click handler can read it later.
     */
    private static EditText createEditText(LinearLayout ll, String tag, String value, int inputType) {
        LinearLayout l1 = new LinearLayout(mActivity);
        l1.setOrientation(LinearLayout.HORIZONTAL);
        TextView tv = new TextView(mActivity);
        tv.setText(tag);
        l1.addView(tv, createLP(1));
        EditText et = new EditText(mActivity);
        et.setText(value);
        et.setGravity(Gravity.END);
        et.setTextSize(12);
        if (inputType != 0) {
            et.setInputType(inputType);
        }
        l1.addView(et, createLP(2));
        ll.addView(l1);
        return et;
    }

    private static LinearLayout.LayoutParams createLP(int weight) {
        // Width 0 lets the weights alone share the row width between label and field.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = weight;
        return lp;
    }

}
