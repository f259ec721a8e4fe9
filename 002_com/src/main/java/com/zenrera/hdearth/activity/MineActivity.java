/*
 * Shows the signed-in user's avatar and stored name, and offers two actions, log out and
 * deactivate account, which both open the confirmation dialog built by showExitDialog. Confirming
 * it branches on the build channel. On the "huawei" channel, signOut and cancelAuthorization run
 * as two independent HMS tasks that share the boolSignOut and boolCancel flags; whichever succeeds
 * second clears HMS data, closes the dialog and finishes the screen. On any other channel,
 * doExitOrLogoff posts to the server's /mine/exit endpoint and finishes after it succeeds.
 */
package com.zenrera.hdearth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.utils.ApiManager;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.SharedViewModel;
import com.zenrera.hdearth.utils.ToolUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.service.AccountAuthService;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class MineActivity extends BaseActivity {

    private static final String TAG = "MineActivity";
    private ImageView iv_back,iv_userimg;
    private TextView txt_username,txt_logoff;
    private LinearLayout ll_mine;

    private Button exitButton;

    private SharedPreferencesManager spm;
    private SharedViewModel viewModel;

    public MineActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);

        GlobalConstants.isInternalActivity = true;
        spm = new SharedPreferencesManager(this);
        viewModel = new ViewModelProvider(this).get(SharedViewModel.class);

        ll_mine = findViewById(R.id.ll_mine);
        ll_mine.setBackground(ToolUtils.getGradientDrawable(this));

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MineActivity.this.finish();
            }
        });

        iv_userimg = findViewById(R.id.iv_userimg);
        // The avatar URL comes from the stored user info. Glide shows the placeholder while
        // loading and the fallback when that URL is null, then crops the image into a circle.
        Glide.with(this).load(spm.getUserInfo().getAvatar()).placeholder(R.drawable.ic_user_placeholder).
                fallback(R.drawable.ic_user_placeholder).
                circleCrop().into(iv_userimg);

        txt_username = findViewById(R.id.txt_username);

        // The name shown is the stored user info's getWechat value.
        txt_username.setText(spm.getUserInfo().getWechat());

        txt_logoff = findViewById(R.id.txt_logoff);
        // Deactivation uses the same dialog and confirm handler as logout, so confirming it runs
        // the same channel-specific exit path; only the warning text and button label differ.
        txt_logoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog(
                        "账号注销后，您在本平台的一切数据和信息都将被清除，" +
                                "同时为了您的账户信息安全，我们不会备份您的任何数据和信息，请您谨慎操作","前往注销","取消");
            }
        });


        exitButton = findViewById(R.id.exitButton);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog("确定要退出登录吗？","确认退出","取消");
            }
        });



    }

    /**
     * Builds a non-cancelable dialog from the dialog_privacy_policy layout. It reuses that
     * layout's title, agree and cancel views, and hides its content view so the message goes into
     * txtContent instead. The agree handler receives the dialog so that whichever exit path runs
     * can dismiss it once it succeeds.
     */
    private void showExitDialog(String content,String okbutton,String cancelbutton) {
        // 使用自定义样式创建AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.RoundedAlertDialog);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_privacy_policy, null);
        builder.setView(dialogView);

        // 创建AlertDialog
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);

        TextView title = dialogView.findViewById(R.id.title);
        title.setText("温馨提示");
        TextView textView = dialogView.findViewById(R.id.content);
        textView.setVisibility(View.GONE);
        String message = content;
        Button agreeButton = dialogView.findViewById(R.id.agreeButton);
        agreeButton.setText(okbutton);
        TextView cancelButton = dialogView.findViewById(R.id.cancelButton);
        cancelButton.setText(cancelbutton);
        // 在对话框中设置提示内容
        TextView txtContent = dialogView.findViewById(R.id.txtContent);
        txtContent.setText(message);
        // 设置同意按钮的点击事件
        agreeButton.setOnClickListener(v -> {
            // Only the exact channel string "huawei" takes the HMS path. That path never calls the
            // server endpoint, and the other path never touches HMS. Both HMS tasks start here
            // without waiting for each other.
            if(ToolUtils.getChannel(MineActivity.this).equals("huawei")){
                signOut(dialog);
                cancelAuthorization(dialog);
            } else {
                doExitOrLogoff(dialog);
            }
        });

        // 设置取消按钮的点击事件
        cancelButton.setOnClickListener(v -> {
            dialog.dismiss();
        });

        // 显示对话框
        dialog.show();

        // 调整对话框的大小
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        Window window = dialog.getWindow();
        // The size is set after show() so it applies to the displayed window. On a 1080 px wide
        // screen the dialog becomes (int)(1080 × 0.85) = 918 px wide, and its height follows the
        // content.
        if (window != null) {
            // 设置对话框宽度为屏幕宽度的0.85倍
            window.setLayout((int) (displayWidth * 0.85), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Posts an empty JSON object "{}" with the stored token to /mine/exit. On success it dismisses
     * the dialog, broadcasts the com.zenrera.hdearth.WX_LOGIN_EXIT action and finishes. On failure
     * it only logs, so the dialog stays open with both buttons usable.
     */
    private void doExitOrLogoff(AlertDialog dialog){
        JSONObject jsonObject=new JSONObject();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

        ApiManager.makeApiCall(spm.getStringToken(), "/mine/exit", "POST", null, requestBody, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    dialog.dismiss();
                    sendBroadcast(new Intent("com.zenrera.hdearth.WX_LOGIN_EXIT"));
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("API", "Error: " + t.getMessage());
            }
        });

    }

    /**
     * signOut and cancelAuthorization each overwrite these two fields, so after a confirm they
     * hold whichever call ran last. Each task is held through its own local variable.
     */
    private AccountAuthParams mAuthParam;
    private AccountAuthService mAuthManager;
    /**
     * These flags let the two HMS tasks finish in either order. Each success handler sets its own
     * flag and completes the exit only if the other flag is already true.
     */
    private boolean boolSignOut;//sign out
    private boolean boolCancel;//cancel authorization

    /**
     * Signs out with params requesting an ID token and access token. If cancelAuthorization has
     * already succeeded, this handler does the cleanup. A failure is only logged.
     */
    private void signOut(AlertDialog dialog) {
        mAuthParam = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setIdToken()
                .setAccessToken()
                .createParams();
        mAuthManager = AccountAuthManager.getService(MineActivity.this, mAuthParam);
        Task<Void> task = mAuthManager.signOut();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                com.zenrera.hdearth.logger.Log.i(TAG, "signOut Success");
                boolSignOut = true;
                if (boolCancel) {
                    spm.clearHmsData();
                    dialog.dismiss();
                    MineActivity.this.finish();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                com.zenrera.hdearth.logger.Log.i(TAG, "signOut fail");
            }
        });
    }

    /**
     * Revokes authorization with params requesting profile and authorization code. If sign-out
     * succeeds first, cleanup runs here; if this task succeeds first, cleanup runs in signOut's
     * handler.
     */
    private void cancelAuthorization(AlertDialog dialog) {
        mAuthParam = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setProfile()
                .setAuthorizationCode()
                .createParams();
        mAuthManager = AccountAuthManager.getService(MineActivity.this, mAuthParam);
        Task<Void> task = mAuthManager.cancelAuthorization();

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                com.zenrera.hdearth.logger.Log.i(TAG, "cancelAuthorization success");
                boolCancel = true;
                if (boolSignOut) {
                    spm.clearHmsData();
                    dialog.dismiss();
                    MineActivity.this.finish();
                }
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                com.zenrera.hdearth.logger.Log.i(TAG, "cancelAuthorization failure：" + e.getClass().getSimpleName());
            }
        });
    }



}
