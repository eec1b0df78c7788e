/*
 * Shows a full-screen consent dialog that cannot be cancelled and that leads the user through a
 * terms page and then a privacy page in one WebView. disStatus tracks the step. The first
 * right-button tap switches the header, text colour and page to privacy. A second right tap closes
 * the dialog, records the term state through Games37LoginDao and reports status "1". The left
 * button opens an exit confirmation whose exit button ends the process, and it reports status "0"
 * at once. Views, layouts and styles are looked up by resource name through ResourceUtils.
 */
package com.lanrato.riversdk.games37.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;
import com.lanrato.riversdk.games37.utils.BusinessCallUtil;

import org.json.JSONObject;

public class GDPRDialog extends Dialog implements View.OnClickListener {
    /**
     * Context used for every resource lookup by name, since the dialog's views and layouts are
     * resolved at runtime.
     */
    private Context mContext;
    private WebView webView;
    private LinearLayout dialogTitle;
    private TextView privacyTv;
    /**
     * Current step: 1 while the terms page is shown, 2 after the switch to the privacy page. It
     * never returns to 1.
     */
    private int disStatus = 1;


    public GDPRDialog(Context context) {
        super(context, ResourceUtils.getStyleId(context, "d1_gdpr_dialog"));
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 防止点击物理返回键关闭该 Dialog
        setCancelable(false);
        // Taps outside are ignored as well, so the two buttons are the only way out.
        setCanceledOnTouchOutside(false);

        //隐藏虚拟导航栏
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    // On Android 4.4 and later the flags include IMMERSIVE_STICKY, so bars swiped
                    // into view hide again by themselves. Older versions use LOW_PROFILE together
                    // with the same hide and fullscreen flags.
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Hide the system bars again whenever they become visible
                        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                                ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                : View.SYSTEM_UI_FLAG_LOW_PROFILE |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

                        getWindow().getDecorView().setSystemUiVisibility(flag);
                    }
                });

        setContentView(ResourceUtils.getLayoutId(mContext, "d1_sdk_gdpr_dialog"));

        // The WebView, header and privacy label are kept in fields because the right button
        // restyles them when the step changes.
        webView = findViewById(ResourceUtils.getResourceId(mContext, "gdpy_content"));
        dialogTitle = findViewById(ResourceUtils.getResourceId(mContext, "dialog_title"));
        privacyTv = findViewById(ResourceUtils.getResourceId(mContext, "privacy_text"));

        findViewById(ResourceUtils.getResourceId(mContext, "dialog_btn_left")).setOnClickListener(this);
        findViewById(ResourceUtils.getResourceId(mContext, "dialog_btn_right")).setOnClickListener(this);

        // Zero is a fully transparent colour, so the dialog's own background shows behind the
        // page.
        webView.setBackgroundColor(0);
        webView.getSettings();

        // Starts on the terms page, matching the initial disStatus of 1.
        initData();
    }

    private void initData() {
        String termsUrl = "http://msupport.portal.example/about/protocol";
        webView.loadUrl(termsUrl);
    }


    @Override public void onClick(View view) {
        String status = "";
        // Each click compares ids with a fresh lookup by name. The same names are reused in the
        // exit layout, where left means exit and right means stay.
        if (ResourceUtils.getResourceId(mContext, "dialog_btn_left") == view.getId()) {
            //退出弹窗
            final CustomDialog exitDialog = new CustomDialog(mContext,
                    ResourceUtils.getStyleId(mContext, "d1_gdpr_dialog"));
            exitDialog.showDialog(ResourceUtils.getLayoutId(mContext, "d1_exit_confirm_dialog"),
                    new CustomDialog.ICustomDialog() {
                        @Override public void showWindowDetail(final Window window) {
                            Button stayBtn = window.findViewById(ResourceUtils.getResourceId(mContext,
                                    "dialog_btn_right"));
                            stayBtn.setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick(View view) {
                                    exitDialog.dismissDialog();
                                }
                            });

                            Button exitBtn = window.findViewById(ResourceUtils.getResourceId(mContext,
                                    "dialog_btn_left"));
                            exitBtn.setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick(View view) {
                                    // Terminates the whole process at once, without finishing any
                                    // activity.
                                    System.exit(0);
                                }
                            });

                        }

                        @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
                            // Returning false leaves key handling to the default.
                            return false;
                        }
                    });
            // Status "0" is reported as soon as the confirmation opens, before the user picks stay
            // or exit, and again on every left tap.
            status = "0";
        } else if (ResourceUtils.getResourceId(mContext, "dialog_btn_right") == view.getId()) {
            // Example: the first right tap, with disStatus 1, switches to the privacy page, sets
            // the step to 2 and reports nothing. The second tap takes the else branch, closes the
            // dialog and reports "1".
            if (1 == disStatus) {
                dialogTitle.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "d1_sdk_gdpr_title2"));
                privacyTv.setTextColor(Color.WHITE);
                webView.loadUrl("http://msupport.portal.example/about/privacy");
                disStatus = 2;
                // Only the privacy page's tap reports consent.
                return;
            } else {
                if (isShowing()){
                    // Guarded by isShowing, so a dialog that is no longer displayed is not
                    // dismissed again.
                    CommonUtils.dismissWithCheck(GDPRDialog.this);
                }
                // Term state 0 is written only after the privacy step has been accepted.
                Games37LoginDao.getInstance().setLTermState(mContext,0);
            }
            status = "1";
        }

        // The outcome is ignored in all three callbacks, so nothing is retried or shown when the
        // report fails.
        BusinessCallUtil.reportGameGDPRStatus(mContext, status, new ResultCallback<JSONObject>() {
            @Override public void onSuccess(int code, JSONObject result) {

            }

            @Override public void onError(int code, String message) {

            }

            @Override public void onFailure(int code, String message) {

            }
        });
    }
}
