/*
 * Changes the logged-in user's wallet password, or sends a reset request for it. Clicks reach
 * onclick through the xUtils @OnClick binding. submit checks the three fields locally before
 * sending, while forgetpassword sends at once. Both fill a new WalletApi with act and uid and pass
 * it to ApiClient with an ApiListener. That listener opens a loading dialog on start, closes it on
 * every outcome, shows the server's error_msg, and finishes when success is true and result is 1.
 * userModel is set only when checkLogin finds a login.
 */
package com.welnorex.frame.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnorex.frame.R;
import com.welnorex.frame.api.ApiClient;
import com.welnorex.frame.api.ApiListener;
import com.welnorex.frame.api.WalletApi;
import com.welnorex.frame.model.UserModel;
import com.welnorex.frame.utils.LogUtil;
import com.welnorex.frame.utils.ProgressDialogUtil;
import com.welnorex.frame.utils.StringUtils;
import com.welnorex.frame.utils.ToastUtils;
import com.welnorex.frame.utils.UserInfoUtils;

import org.json.JSONObject;

public class EditWalletActivity extends FragmentActivity {

    @ViewInject(R.id.tv_tittle)
    private TextView tv_tittle;
    @ViewInject(R.id.et_oldpassword)
    private EditText et_oldpassword;
    @ViewInject(R.id.et_newpassword)
    private EditText et_newpassword;
    @ViewInject(R.id.et_confirmpassword)
    private EditText et_confirmpassword;
    @ViewInject(R.id.ibtn_back)
    private ImageButton ibtn_back;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;
    @ViewInject(R.id.tv_forget)
    private TextView tv_forget;
    private String oldpassword;
    private String newpassword;
    private String affirmpassword;
    private ApiClient apiClient;
    private WalletApi walletApi;
    private UserModel userModel;
    private Boolean isLogin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_wallet_activity);
        ViewUtils.inject(this);
        // Must run before any click, since both requests read userModel.uid.
        checkLogin();
        initview();
    }

    private void checkLogin() {
        isLogin = UserInfoUtils.isLogin();

        if (isLogin) {
            userModel = UserInfoUtils.getUserInfo();
        }
    }

    private void initview() {

        tv_tittle.setText("修改钱包密码");
    }


    /**
     * xUtils binds these three view ids to this method during ViewUtils.inject in onCreate.
     */
    @OnClick({R.id.btn_submit, R.id.ibtn_back, R.id.tv_forget})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                submit();
                break;

            case R.id.ibtn_back:
                onBackPressed();
                break;
            case R.id.tv_forget:
                forgetpassword();
                break;

            default:
                break;
        }
    }

    /**
     * 忘记钱包密码
     */
    public void forgetpassword() {
        // A new ApiClient and WalletApi are built for each request; this one sends act "pass" with
        // the uid and the stored phone number.
        apiClient = new ApiClient(this);
        walletApi = new WalletApi();
        walletApi.act = "pass";
        walletApi.uid = userModel.uid;
        walletApi.phone = userModel.phone;
        apiClient.api(walletApi, new ApiListener() {
            @Override
            public void onStart() {
                ProgressDialogUtil
                        .createLoadingDialog(EditWalletActivity.this, "加载中...");
            }

            @Override
            public void onException(Exception e) {
                ProgressDialogUtil.closeLoadingDialog();
                // Exceptions are only logged, so the user sees the dialog close without any
                // message.
                LogUtil.ErrorLog(e);

            }

            @Override
            public void onError(String error) {
                ProgressDialogUtil.closeLoadingDialog();
                LogUtil.Log(error);
                Toast.makeText(EditWalletActivity.this, error, Toast.LENGTH_SHORT)
                        .show();

            }

            @Override
            public void onComplete(String jsonStr) {
                ProgressDialogUtil.closeLoadingDialog();
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    boolean success = jsonObject.optBoolean("success");
                    int result = jsonObject.optInt("result");
                    String error_msg = jsonObject.optString("error_msg");

                    ToastUtils.showShortToast(EditWalletActivity.this, error_msg);
                    // The screen closes only when success is true and result is 1; otherwise the
                    // toast shows the reason and the user stays.
                    if (success && result == 1) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, true);
    }

    /**
     * 提交密码
     */
    public void submit() {
        oldpassword = et_oldpassword.getText().toString();
        newpassword = et_newpassword.getText().toString();
        affirmpassword = et_confirmpassword.getText().toString();
        // Checks stop at the first failure, in this order: old password not empty, new password
        // not empty, new password exactly 6 characters, confirmation not empty, confirmation equal
        // to the new password. For example, a new password "12345" fails the length check before
        // the confirmation is read.
        if (StringUtils.isEmpty(oldpassword)) {
            ToastUtils.showShortToast(EditWalletActivity.this, "请输入旧密码");
        } else if (StringUtils.isEmpty(newpassword)) {
            ToastUtils.showShortToast(EditWalletActivity.this, "请输入新密码");
        } else if (newpassword.length() != 6) {
            ToastUtils.showShortToast(EditWalletActivity.this, "请确认密码位数");
        } else if (StringUtils.isEmpty(affirmpassword)) {
            ToastUtils.showShortToast(EditWalletActivity.this, "请确认新密码");
        } else if (!newpassword.equals(affirmpassword)) {
            ToastUtils.showShortToast(EditWalletActivity.this, "两次输入新密码不一致！");
        } else {
            apiClient = new ApiClient(this);
            walletApi = new WalletApi();
            walletApi.act = "edit";
            walletApi.uid = userModel.uid;
            // pass carries the new password and pwd the old one.
            walletApi.pass = newpassword;
            walletApi.pwd = oldpassword;
            apiClient.api(walletApi, new ApiListener() {
                @Override
                public void onStart() {
                    ProgressDialogUtil
                            .createLoadingDialog(EditWalletActivity.this, "修改中...");
                }

                @Override
                public void onException(Exception e) {
                    // As in forgetpassword, an exception closes the dialog and is only logged.
                    ProgressDialogUtil.closeLoadingDialog();
                    LogUtil.ErrorLog(e);

                }

                @Override
                public void onError(String error) {
                    ProgressDialogUtil.closeLoadingDialog();
                    LogUtil.Log(error);
                    Toast.makeText(EditWalletActivity.this, error, Toast.LENGTH_SHORT)
                            .show();

                }

                @Override
                public void onComplete(String jsonStr) {
                    ProgressDialogUtil.closeLoadingDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        boolean success = jsonObject.optBoolean("success");
                        int result = jsonObject.optInt("result");
                        String error_msg = jsonObject.optString("error_msg");
                        ToastUtils.showShortToast(EditWalletActivity.this, error_msg);
                        if (success && result == 1) {
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, true);
        }
    }
}
