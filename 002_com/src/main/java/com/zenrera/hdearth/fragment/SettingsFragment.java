/*
 * Builds the settings and profile screen: onCreateView points each row at an activity or a login
 * flow, then fills the header and the membership card from the user record kept by the
 * shared-preferences manager. Login takes one of two paths, chosen by the channel string. On the
 * "huawei" channel it is a Huawei account sign-in whose result arrives in onActivityResult and is
 * stored as HmsData. On any other channel it is a WeChat auth request whose outcome comes back as
 * a broadcast to wxLoginReceiver and is posted to the server. Every path, like onResume and the
 * shared view-model values -2 and -3, ends in refreshContent, which redraws from the stored
 * record, so that record is the state they all share.
 */
package com.zenrera.hdearth.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.FeedbackActivity;
import com.zenrera.hdearth.activity.Membership2Activity;
import com.zenrera.hdearth.activity.MineActivity;
import com.zenrera.hdearth.activity.ServiceActivity;
import com.zenrera.hdearth.activity.WebViewActivity;
import com.zenrera.hdearth.entity.HmsData;
import com.zenrera.hdearth.entity.UserData;
import com.zenrera.hdearth.logger.Log;
import com.zenrera.hdearth.utils.ApiManager;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.SharedViewModel;
import com.zenrera.hdearth.utils.ToolUtils;
import com.bumptech.glide.Glide;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * refreshContent and the click handlers write to the view fields below without null checks, so
 * they rely on onCreateView having assigned them first.
 */
public class SettingsFragment extends Fragment {

    private LinearLayout ll_setting;
    private TextView txt_userid;
    private ImageView iv_user_img;
    private TextView txt_login;
    private Button open_membership;
    private LinearLayout layout_membership;
    private TextView txt_vip_desc;
    private ImageView iv_vip_logo;
    private TextView iv_vip_onoff;
    /**
     * These hold the layout's own membership text, description and logo visibility, read before
     * any refresh changes them, so a user who is no longer VIP can be shown the original card
     * again.
     */
    private CharSequence defaultMembershipText;
    private CharSequence defaultVipDesc;
    private int defaultVipLogoVisibility;

    private TextView txt_feedback, txt_customer_service, txt_user_agreement, txt_privacy_policy;
    /**
     * Holds the stored user record, the Huawei account data, the token and the attribution flag;
     * handlers read it again each time, so a value one path saves is seen by the next.
     */
    private SharedPreferencesManager spm;
    private static final String TAG = "SettingsFragment";
    private SharedViewModel viewModel;
    /**
     * This is the record as of the last refreshContent; the membership click handlers test its VIP
     * flag, so they act on the state at that refresh.
     */
    private UserData userData;
    /**
     * loginWithWeChat sends its auth request through this handle.
     */
    private IWXAPI api;

    /**
     * signIn builds both of these again on every call.
     */
    private AccountAuthService mAuthManager;
    private AccountAuthParams mAuthParam;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // It is created first because the click handlers and refreshContent below all read through
        // it.
        spm = new SharedPreferencesManager(getContext());

        // The same id is passed to createWXAPI and then registered with the WeChat SDK before any
        // request is sent.
        api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");

        ll_setting = view.findViewById(R.id.ll_setting);
        ll_setting.setBackground(ToolUtils.getGradientDrawable(getContext()));

        txt_userid = view.findViewById(R.id.txt_userid);
        txt_userid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The channel picks the login system. A null Huawei record, or a null or empty
                // display name, counts as signed out and starts HMS sign-in; otherwise the profile
                // screen opens.
                if(ToolUtils.getChannel(getContext()).equals("huawei"))
                {
                    if ((spm.getHmsData() == null) || (spm.getHmsData().getUserName() == null) ||
                            (spm.getHmsData().getUserName().isEmpty()))
                        signIn();
                    else
                        startActivity(new Intent(getContext(), MineActivity.class));
                }
                else {
                    // Outside the huawei channel, the WeChat name field decides, and the literal
                    // text "null" counts as absent, just as null or empty does.
                    if ((spm.getUserInfo().getWechat() == null) || (spm.getUserInfo().getWechat().isEmpty()) ||
                            (spm.getUserInfo().getWechat().equals("null")))
                        showCustomDialog();
                    else
                        startActivity(new Intent(getContext(), MineActivity.class));
                }
            }
        });
        // The avatar uses the same routing as the ID label, so tapping either one does the same
        // thing.
        iv_user_img = view.findViewById(R.id.iv_user_img);
        iv_user_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(ToolUtils.getChannel(getContext()).equals("huawei"))
                {
                    if ((spm.getHmsData() == null) || (spm.getHmsData().getUserName() == null) ||
                            (spm.getHmsData().getUserName().isEmpty()))
                        signIn();
                    else
                        startActivity(new Intent(getContext(), MineActivity.class));
                }
                else {
                    if ((spm.getUserInfo().getWechat() == null) || (spm.getUserInfo().getWechat().isEmpty()) ||
                            (spm.getUserInfo().getWechat().equals("null")))
                        showCustomDialog();
                    else
                        startActivity(new Intent(getContext(), MineActivity.class));
                }
            }
        });
        // The name label uses the same routing too, so the whole header leads to the same place.
        txt_login = view.findViewById(R.id.txt_login);
        txt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(ToolUtils.getChannel(getContext()).equals("huawei"))
                {
                    if ((spm.getHmsData() == null) || (spm.getHmsData().getUserName() == null) ||
                            (spm.getHmsData().getUserName().isEmpty()))
                        signIn();
                    else
                        startActivity(new Intent(getContext(), MineActivity.class));
                }
                else {
                    if ((spm.getUserInfo().getWechat() == null) || (spm.getUserInfo().getWechat().isEmpty()) ||
                            (spm.getUserInfo().getWechat().equals("null")))
                        showCustomDialog();
                    else
                        startActivity(new Intent(getContext(), MineActivity.class));
                }
            }
        });

        open_membership = view.findViewById(R.id.open_membership);
        open_membership.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // In review mode (EXAMINE_STATUS true), the purchase screen opens only when the
                // attribution flag is set and the user is not VIP; outside review mode, any
                // non-VIP user goes there. A VIP user's tap does nothing in both cases.
                if(!GlobalConstants.EXAMINE_STATUS)
                {
                    if (!userData.isVip()) {
                        Intent intent = new Intent(getContext(), Membership2Activity.class);
                        startActivity(intent);
                    }
                }
                else {
                    if((spm.getIsAttribution()) && (!userData.isVip()))
                    {
                        Intent intent = new Intent(getContext(), Membership2Activity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        txt_vip_desc = view.findViewById(R.id.txt_vip_desc);
        iv_vip_logo = view.findViewById(R.id.iv_vip_logo);
        iv_vip_onoff = view.findViewById(R.id.iv_vip_onoff);
        // These are read before refreshContent runs at the end of this method, so they hold the
        // layout's own values.
        defaultMembershipText = open_membership.getText();
        defaultVipDesc = txt_vip_desc.getText();
        defaultVipLogoVisibility = iv_vip_logo.getVisibility();

        // The whole card repeats the button's rule, so a tap anywhere on it acts like the button;
        // refreshContent switches its clickability.
        layout_membership = view.findViewById(R.id.layout_membership);
        layout_membership.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!GlobalConstants.EXAMINE_STATUS)
                {
                    if (!userData.isVip()) {
                        Intent intent = new Intent(getContext(), Membership2Activity.class);
                        startActivity(intent);
                    }
                }
                else
                {
                    if((spm.getIsAttribution()) && (!userData.isVip()))
                    {
                        Intent intent = new Intent(getContext(), Membership2Activity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        // Feedback opens its own activity with no extras.
        txt_feedback = view.findViewById(R.id.txt_feedback);
        txt_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), FeedbackActivity.class);
                startActivity(intent);
            }
        });

        txt_privacy_policy = view.findViewById(R.id.txt_privacy_policy);
        txt_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                // The title and the page address go in as extras for WebViewActivity; the same
                // pair is repeated in the login sheet and in the clickable spans.
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", "https://app.example/privacy.html");
                startActivity(intent);
            }
        });

        txt_user_agreement = view.findViewById(R.id.txt_user_agreement);
        txt_user_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                // The user agreement uses the same extras pattern as the privacy policy above.
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "https://app.example/user_agreement.html");
                startActivity(intent);
            }
        });

        txt_customer_service = view.findViewById(R.id.txt_customer_service);
        txt_customer_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Customer service opens its own activity with no extras.
                Intent intent = new Intent(getContext(), ServiceActivity.class);
                startActivity(intent);
            }
        });

        // Scoping to the activity gives other fragments of the same activity the same
        // SharedViewModel instance, so their posted values reach this observer.
        viewModel = new ViewModelProvider(getActivity()).get(SharedViewModel.class);
        // Tied to the fragment's view lifecycle. Both -2 and -3 trigger the same
        // reload from the server.
        viewModel.getSelectedItem().observe(getViewLifecycleOwner(), value -> {

            if(value == -2)
            {
                loadMineData();
            }

            if(value == -3)
            {
                loadMineData();
            }
        });

        // It draws from stored data right away, so the screen is filled before the server reload
        // started by onResume returns.
        refreshContent();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 注册微信登录广播接收器
        IntentFilter filter = new IntentFilter();
        // Each of the five actions is handled by one branch of wxLoginReceiver.
        filter.addAction("com.zenrera.hdearth.WX_LOGIN_SUCCESS");
        filter.addAction("com.zenrera.hdearth.WX_LOGIN_CANCEL");
        filter.addAction("com.zenrera.hdearth.WX_LOGIN_DENIED");
        filter.addAction("com.zenrera.hdearth.WX_LOGIN_ERROR");
        filter.addAction("com.zenrera.hdearth.WX_LOGIN_EXIT");

        // RECEIVER_NOT_EXPORTED stops broadcasts from other apps from reaching this receiver.
        requireActivity().registerReceiver(wxLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Redraws the header and membership card from the stored UserData, and returns without
     * touching views if none is stored. The order matters: the Huawei overlay first, then the
     * review-mode layout, then the VIP state, which overrides the card's clickability and labels,
     * and last the name text.
     */
    public void refreshContent()
    {
        try {
            // The field is cleared first, so if getUserInfo throws, it is left null rather than
            // stale.
            userData = null;
            userData = spm.getUserInfo();
            if(userData == null)
                return;

            // On the huawei channel, a signed-in HMS account replaces the avatar and name and is
            // saved back, so the name label below and later reads of the stored record show the
            // Huawei name.
            if (ToolUtils.getChannel(getContext()).equals("huawei")) {
                HmsData hmsData = spm.getHmsData();
                if(!(hmsData == null || (hmsData.getUserName() == null || hmsData.getUserName().isEmpty())))
                {
                    userData.setAvatar(hmsData.getAvatarUri());
                    userData.setWechat(hmsData.getUserName());
                    spm.saveUserInfo(userData);
                }
            }

            // In review mode without attribution, the card is hidden and the header shows the VIP
            // look and the permanent-member text for any user. With attribution, or outside review
            // mode, the card is shown and clickable.
            if(GlobalConstants.EXAMINE_STATUS)
            {
                if(!spm.getIsAttribution()) {
                    layout_membership.setVisibility(View.GONE);
                    layout_membership.setClickable(false);
                    iv_vip_logo.setVisibility(View.VISIBLE);
                    iv_user_img.setImageResource(R.drawable.ic_user_placeholder_vip);
                    open_membership.setText("已开通");
                    txt_vip_desc.setText("会员有效期至：永久会员");
                }
                else {
                    layout_membership.setVisibility(View.VISIBLE);
                    layout_membership.setClickable(true);
                }
            }
            else {
                layout_membership.setVisibility(View.VISIBLE);
                layout_membership.setClickable(true);
            }

            txt_userid.setText("ID " + userData.getId());
            // The VIP branch runs after the review block, so a VIP user's card always ends up
            // non-clickable with the VIP labels, whatever that block set.
            if (userData.isVip()) {
                layout_membership.setClickable(false);
                iv_vip_logo.setVisibility(View.VISIBLE);
                iv_user_img.setImageResource(R.drawable.ic_user_placeholder_vip);
                open_membership.setText("已开通");

                String vipDeadline = "";
                // The deadline is parsed as a long. Text that is not a number throws
                // NumberFormatException, which the outer catch logs, leaving whatever was already
                // set on screen.
                vipDeadline = ToolUtils.convertLongToTime(Long.parseLong(userData.getVipDeadline()));
                // A difference of ten or more counts as permanent. If getYearDifference returns
                // 12, the permanent-member text is shown; if it returns 3, the date from
                // convertLongToTime is shown.
                if(ToolUtils.getYearDifference(Long.parseLong(userData.getVipDeadline())) >= 10)
                    txt_vip_desc.setText("会员有效期至：永久会员");
                else
                    txt_vip_desc.setText("会员有效期至：" + vipDeadline);
            }
            else {
                // The layout's original texts and logo visibility come back only when the card is
                // in use; in review mode without attribution, the forced VIP look set above is
                // kept.
                if (!GlobalConstants.EXAMINE_STATUS || spm.getIsAttribution()) {
                    iv_vip_logo.setVisibility(defaultVipLogoVisibility);
                    open_membership.setText(defaultMembershipText);
                    txt_vip_desc.setText(defaultVipDesc);
                }

                // The avatar loads only when it is a real value (not null, empty or "null"),
                // cropped to a circle, with the placeholder shown while loading or for a null
                // model. VIP users skip this and keep the VIP image set above.
                if ((userData.getAvatar() != null) && (!userData.getAvatar().isEmpty() && (!userData.getAvatar().equals("null")))) {
                    Glide.with(getContext())
                            .load(userData.getAvatar())
                            .placeholder(R.drawable.ic_user_placeholder)
                            .fallback(R.drawable.ic_user_placeholder)
                            .circleCrop()
                            .into(iv_user_img);
                }
                else {
                    iv_user_img.setImageResource(R.drawable.ic_user_placeholder);
                }
            }

            // The label prefers the WeChat name (on the huawei channel, the HMS display name
            // copied above) and falls back to the nickname.
            if ((userData.getWechat() != null) && (!userData.getWechat().isEmpty())
                     && (!userData.getWechat().equals("null")))
                txt_login.setText(userData.getWechat());
            else
                txt_login.setText(userData.getNickname());

        } catch (Exception e) {
            // Any exception is only logged; views updated before it keep their new values.
            e.printStackTrace();
        }
    }

    /**
     * sendReq only sends the request; this class handles the outcome in wxLoginReceiver, whose
     * success branch passes the returned code to doLoginSuccess.
     */
    private void loginWithWeChat() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        api.sendReq(req);
    }

    /**
     * Posts the WeChat auth code, with the current token, to the server's WeChat login path, then
     * merges the returned name, avatar, VIP flag and deadline into the stored record and redraws.
     */
    private void doLoginSuccess(String code) {
        JSONObject jsonObject = new JSONObject();
        // 将数据添加到JSONObject对象
        try {
            // With org.json on Android, putting a null value removes the key, so a null code sends
            // the body {}.
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The serialised object becomes the request body, tagged as JSON.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"),
                jsonObject.toString()
        );

        ApiManager.makeApiCall(
                spm.getStringToken(),
                "/mine/login/wx",
                "POST",
                null,
                body,
                new ApiManager.ApiCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // It starts from the stored record, so fields the response does not
                            // carry, such as id and nickname, are kept.
                            UserData userData = spm.getUserInfo();
                            // Keys are read exactly as written, including the capitalised Wechat
                            // key. A missing key throws, the catch below logs it, and nothing is
                            // saved or redrawn.
                            JSONObject jsonData = new JSONObject(response).getJSONObject("data");

                            userData.setWechat(jsonData.getString("Wechat"));
                            userData.setAvatar(jsonData.getString("avatar"));

                            // Here isvip is an integer: 0 means not VIP and any other value means
                            // VIP. loadMineData instead reads a boolean named isVip.
                            if (jsonData.getInt("isvip") == 0)
                                userData.setVip(false);
                            else
                                userData.setVip(true);

                            userData.setVipDeadline(jsonData.getString("vipDeadline"));

                            spm.saveUserInfo(userData);
                            refreshContent();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // On failure it only logs, so the stored record and the screen stay as
                        // they were.
                        android.util.Log.e("API", "Error: " + t.getMessage());
                    }
                }
        );
    }

    /**
     * Fetches the profile from the server and replaces the stored record with one built only from
     * the response. It runs on resume, on view-model values -2 and -3, and on the WX_LOGIN_EXIT
     * broadcast.
     */
    private void loadMineData()
    {
        try {
            // The map is empty, so the request adds no query parameters of its own.
            HashMap<String, Object> queryParams = new HashMap<>();
            ApiManager.makeApiCall(
                    spm.getStringToken(),
                    "/mine/mine",
                    "GET",
                    queryParams,
                    null,
                    new ApiManager.ApiCallback() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                // It is a fresh object, not a merge, so fields not read below are
                                // dropped. On the huawei channel, refreshContent then lays the HMS
                                // name and avatar over it again.
                                UserData userData = new UserData();
                                JSONObject jsonData = new JSONObject(response).getJSONObject("data");

                                userData.setId(jsonData.getString("userId"));
                                userData.setNickname(jsonData.getString("nickname"));
                                userData.setAvatar(jsonData.getString("avatar"));
                                userData.setMobile(jsonData.getString("mobile"));
                                userData.setWechat(jsonData.getString("wechat"));
                                userData.setVipDeadline(jsonData.getString("vipDeadline"));
                                // Any missing or mistyped key throws before saveUserInfo, so a
                                // partial response leaves the stored record untouched and the
                                // screen is not redrawn.
                                userData.setVip((jsonData.getBoolean("isVip")));

                                spm.saveUserInfo(userData);
                                refreshContent();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            android.util.Log.e("API", "Error: " + t.getMessage());
                            // After a network failure the screen is still redrawn from stored
                            // data.
                            refreshContent();
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while starting the call also falls back to redrawing from stored data.
            refreshContent();
        }
    }
    /**
     * Shows the WeChat login sheet. Login starts directly only if the agreement box is ticked;
     * otherwise the consent dialog asks first.
     */
    private void showCustomDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.HalfRoundedAlertDialog);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_wxlogin, null);
        builder.setView(dialogLayout);

        ImageView iv_close = dialogLayout.findViewById(R.id.iv_close);
        LinearLayout wechatLoginButton = dialogLayout.findViewById(R.id.wechat_login_button);
        CheckBox cbAgree = dialogLayout.findViewById(R.id.cbAgree);
        TextView tvUserAgreement = dialogLayout.findViewById(R.id.tvUserAgreement);
        TextView tvPrivacyPolicy = dialogLayout.findViewById(R.id.tvPrivacyPolicy);

        AlertDialog dialog = builder.create();
        dialog.show();

        // The sheet is pinned to the bottom at full screen width, and this runs only when the
        // dialog has a window.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }

        wechatLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbAgree.isChecked()) {
                    loginWithWeChat();
                    dialog.dismiss();
                } else {
                    // The sheet is passed in so the consent dialog can close both at once.
                    showPrivacyPolicyDialog(dialog);
                }
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        tvUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "https://app.example/user_agreement.html");
                startActivity(intent);
            }
        });

        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", "https://app.example/privacy.html");
                startActivity(intent);
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the user must choose agree or cancel. Both buttons close
     * this dialog and the sheet passed in, and agree also starts WeChat login.
     */
    private void showPrivacyPolicyDialog(AlertDialog dialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.RoundedAlertDialog);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_privacy_policy, null);
        builder.setView(dialogView);

        AlertDialog privacyDialog = builder.create();
        privacyDialog.setCancelable(false);

        TextView title = dialogView.findViewById(R.id.title);
        title.setText("温馨提示");

        TextView content = dialogView.findViewById(R.id.content);
        // The plain content view is hidden; txtContent carries the message with its links instead.
        content.setVisibility(View.GONE);

        Button agreeButton = dialogView.findViewById(R.id.agreeButton);
        agreeButton.setText("同意并登录");

        TextView cancelButton = dialogView.findViewById(R.id.cancelButton);
        TextView txtContent=dialogView.findViewById(R.id.txtContent);
        txtContent.setText("为了更好的保障您的合法权益，请您阅读并同意《用户协议》及《隐私政策》，我们将严格保护您的个人信息安全。");

        // The two document names inside the message become links to the agreement and policy
        // pages.
        initializeClickableSpans(txtContent);

        agreeButton.setOnClickListener(view -> {
            loginWithWeChat();
            privacyDialog.dismiss();
            dialog.dismiss();
        });

        cancelButton.setOnClickListener(v -> {
            privacyDialog.dismiss();
            dialog.dismiss();
        });

        privacyDialog.show();

        // The width is 85% of the screen width: on a screen 1080 pixels wide the dialog is 918
        // pixels wide, and its height wraps its content.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        Window window = privacyDialog.getWindow();
        if (window != null) {
            window.setLayout((int) (width * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


    /**
     * Rebuilds the text as a SpannableString so links can be attached. LinkMovementMethod is what
     * lets the spans receive taps, and the transparent highlight hides the tap colour.
     */
    private void initializeClickableSpans(TextView txtContent) {
        String text = txtContent.getText().toString();
        SpannableString spannableString = new SpannableString(text);

        makeTextClickable(spannableString, "用户协议", Color.parseColor("#357ABD"));
        makeTextClickable(spannableString, "隐私政策", Color.parseColor("#357ABD"));

        txtContent.setText(spannableString);
        txtContent.setMovementMethod(LinkMovementMethod.getInstance());
        txtContent.setHighlightColor(Color.TRANSPARENT);
    }


    /**
     * Links only the first occurrence of targetText. If the text were "ab" followed by the
     * four-character agreement name, startIndex would be 2 and endIndex 6; a missing target gives
     * -1 and returns before any span is set.
     */
    private void makeTextClickable(SpannableString spannableString, String targetText, int color) {
        int startIndex = spannableString.toString().indexOf(targetText);
        int endIndex = startIndex + targetText.length();

        if (startIndex == -1) {
            return;
        }

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Any target other than the agreement name opens the privacy policy page.
                if (targetText.equals("用户协议")) {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("title", "用户协议");
                    intent.putExtra("url", "https://app.example/user_agreement.html");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("title", "隐私政策");
                    intent.putExtra("url", "https://app.example/privacy.html");
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Default link drawing is kept, except that the colour is replaced and the
                // underline removed.
                super.updateDrawState(ds);
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        };

        spannableString.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    /**
     * Each login outcome arrives as one of the five actions registered in onViewCreated. Only the
     * success action posts a code to the server; cancel, denied and error only show a message, and
     * exit reloads the profile.
     */
    private BroadcastReceiver wxLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zenrera.hdearth.WX_LOGIN_SUCCESS".equals(action)) {
                // 获取授权码
                String code = intent.getStringExtra("code");
                // 处理登录成功逻辑
                doLoginSuccess(code);

                // The message shows at once, before the server call in doLoginSuccess completes,
                // so it reports the WeChat step, not the server login.
                ToolUtils.showTipInCenter(getContext(), "微信登录成功", 1); // Toast.LENGTH_LONG
            } else if ("com.zenrera.hdearth.WX_LOGIN_CANCEL".equals(action)) {
                ToolUtils.showTipInCenter(getContext(), "微信登录取消", 1); //Toast.LENGTH_LONG
            } else if ("com.zenrera.hdearth.WX_LOGIN_DENIED".equals(action)) {
                ToolUtils.showTipInCenter(getContext(), "微信登录被拒绝", 1); //Toast.LENGTH_LONG
               } else if ("com.zenrera.hdearth.WX_LOGIN_ERROR".equals(action)) {
                ToolUtils.showTipInCenter(getContext(), "微信登录错误", 1); //Toast.LENGTH_LONG
            } else if ("com.zenrera.hdearth.WX_LOGIN_EXIT".equals(action)) {
               loadMineData();
            }
        }
    };
    /**
     * Requests an ID token and an access token along with the default profile data; the sign-in
     * activity's result comes back to onActivityResult under request code 1002.
     */
    private void signIn() {

        mAuthParam = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setIdToken()
                .setAccessToken()
                .createParams();
        mAuthManager = AccountAuthManager.getService(requireActivity(), mAuthParam);
        startActivityForResult(mAuthManager.getSignInIntent(), 1002);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1002 matches signIn. The account's display name, avatar, union id and access token
        // are stored as HmsData, which refreshContent then copies into the user record.
        if (requestCode == 1002) {
            Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
            if (authAccountTask.isSuccessful()) {
                AuthAccount authAccount = authAccountTask.getResult();
                Log.i(TAG, authAccount.getDisplayName() + " signIn success ");
                Log.i(TAG, authAccount.getAvatarUri() + " signIn success ");
                Log.i(TAG, authAccount.getUnionId() + " signIn success ");

                HmsData hmsData = new HmsData();

                hmsData.setUserName(authAccount.getDisplayName());
                hmsData.setAvatarUri(authAccount.getAvatarUri().toString());
                hmsData.setUnionId(authAccount.getUnionId());
                hmsData.setAccessToken(authAccount.getAccessToken());

                spm.saveHmsData(hmsData);
                refreshContent();

            } else {
                // The task's exception is cast to ApiException to read its status code for the
                // log.
                Log.i(TAG, "signIn failed: " +
                        ((ApiException) authAccountTask.getException()).getStatusCode());
            }
        }

        // Request code 1003 gets the same storing and redraw as 1002.
        if (requestCode == 1003) {
            Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
            if (authAccountTask.isSuccessful()) {
                AuthAccount authAccount = authAccountTask.getResult();
                Log.i(TAG, "signIn get code success.");

                HmsData hmsData = new HmsData();

                hmsData.setUserName(authAccount.getDisplayName());
                hmsData.setAvatarUri(authAccount.getAvatarUri().toString());
                hmsData.setUnionId(authAccount.getUnionId());
                hmsData.setAccessToken(authAccount.getAccessToken());

                spm.saveHmsData(hmsData);

                refreshContent();

            } else {
                Log.i(TAG, "signIn get code failed: " +
                        ((ApiException) authAccountTask.getException()).getStatusCode());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile is reloaded from the server every time the fragment resumes, so changes made
        // while away show on return.
        loadMineData();
        // 在Fragment恢复时执行的操作
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This unregisters the receiver registered in onViewCreated.
        getActivity().unregisterReceiver(wxLoginReceiver); // 在 Fragment 销毁时注销广播接收器
    }
}
