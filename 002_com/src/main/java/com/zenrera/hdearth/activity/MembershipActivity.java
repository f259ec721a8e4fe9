/*
 * Runs the membership purchase screen: it loads the purchasable tiers from the server, lets the
 * user pick a tier and a channel (pay_type "0" for WeChat, "1" for Alipay), requests a pay order
 * and hands it to the matching payment SDK. Alipay results come back from a worker thread through
 * the main-thread mHandler, while WeChat results arrive as in-app broadcasts. Both paths either
 * clear the stored unpaid order or save a new one that expires ten minutes later. If that stored
 * order has time left when the screen opens, a non-cancelable dialog offers it again with a live
 * countdown. Page analytics run alongside: an event after 20 seconds on the page, a close event
 * from finish() carrying the stay time, and an upload of pending events after a successful
 * payment.
 */
package com.zenrera.hdearth.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.zenrera.hdearth.R;
import com.zenrera.hdearth.adapter.BroadcastTextAdapter;
import com.zenrera.hdearth.adapter.FadeInOutAnimator;
import com.zenrera.hdearth.adapter.MembershipAdapter;
import com.zenrera.hdearth.entity.MembershipData;
import com.zenrera.hdearth.entity.UnpayData;
import com.zenrera.hdearth.entity.UserData;
import com.zenrera.hdearth.utils.ApiManager;
import com.zenrera.hdearth.utils.EventUploadManager;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.PayResult;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.SharedViewModel;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.view.BroadcastLayoutManager;
import com.zenrera.hdearth.view.CustomRadioButton;
import com.zenrera.hdearth.wxapi.WeChatPayManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MembershipActivity extends BaseActivity {
    private FrameLayout ms_lay;

    // UI 组件
    private RadioGroup paymentMethodGroup;
    private CustomRadioButton wechatOption, alipayOption;
    private Button purchaseButton;
    private VideoView videoView;
    private TextView txt_membership;


    private BroadcastTextAdapter adapter;

    private MembershipAdapter membershipAdapter;

    private Runnable scrollRunnable;
    private Handler handler;
    private RecyclerView recyclerView;
    private RecyclerView vip_recyclerView;
    private ImageView backButton;

    private List<MembershipData> listMship;

    /**
     * Tier the purchase button pays for. It stays null until the tier list has loaded, and the
     * button refuses to proceed while it is null.
     */
    private MembershipData mshipData=null;
    /**
     * Payment channel code sent to the server and used to pick the SDK path: "0" means WeChat (the
     * default) and "1" means Alipay.
     */
    private String pay_type="0";

    //数据
    private SharedViewModel viewModel;
    private SharedPreferencesManager spm;


    private WeChatPayManager weChatPayManager;

    // 剩余时间 ms
    private long timeUnpayLeftInMillis = 0;

    // 1 表示通过未支付订单弹窗发起支付
    private int isUnpay=0;

    /**
     * Unpaid-order dialog. It is set only by showPrivacyPolicyDialog, and the success handlers
     * dismiss it only when isUnpay is 1.
     */
    private AlertDialog dialog;

    private TextView txt_dialogunpay_hour,txt_dialogunpay_min,txt_dialogunpay_sec;

    /**
     * Countdown that drives the unpaid-order dialog. It is cancelled and nulled before each
     * restart, on cancel, on finish and on a successful payment, so at most one runs at a time.
     */
    private CountDownTimer countDownUnpayTimer;

    /**
     * Extra from the launching intent naming the caller. It may be null when the extra is absent.
     */
    private String activity_id="";
    /**
     * Main-thread handler used only to schedule and cancel payStayRunnable.
     */
    private final Handler payEventHandler = new Handler();
    /**
     * Wall-clock time when onCreate ran. trackPayPageCloseIfNeeded skips tracking while it is
     * still 0.
     */
    private long payPageEnterTimeMs = 0L;
    /**
     * These three flags make each analytics event fire at most once per screen. paymentCompleted
     * also suppresses both the stay event and the close event.
     */
    private boolean payPageCloseTracked = false;
    private boolean payPageStayOver20Recorded = false;
    private boolean paymentCompleted = false;

    /**
     * Fires 20 s after onCreate. It records the stay event unless a close or a payment has already
     * recorded it or made it irrelevant.
     */
    private final Runnable payStayRunnable = new Runnable() {
        @Override
        public void run() {
            if (payPageStayOver20Recorded || paymentCompleted) return;
            EventUploadManager.getInstance().recordPayPageStayOver20Seconds();
            payPageStayOver20Recorded = true;
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership);
        // getStringExtra returns null when the caller passed no "activity_id", so later checks
        // guard against null.
        activity_id = getIntent().getStringExtra("activity_id");
        payPageEnterTimeMs = System.currentTimeMillis();
        // Starts the 20-second stay clock. handlePaymentSuccessUpload, trackPayPageCloseIfNeeded
        // and onDestroy remove this callback.
        payEventHandler.postDelayed(payStayRunnable, 20_000);

        weChatPayManager = new WeChatPayManager(this, "YOUR_WECHAT_APP_ID");

        // 初始化 SharedPreferences 管理器
        spm = new SharedPreferencesManager(this);

        // 初始化共享 ViewModel
        viewModel = new ViewModelProvider(this).get(SharedViewModel.class);

        // 初始化 UI 组件
        paymentMethodGroup = findViewById(R.id.paymentMethodGroup);
        wechatOption = findViewById(R.id.wechatOption);
        alipayOption = findViewById(R.id.alipayOption);
        purchaseButton = findViewById(R.id.purchaseButton);
        videoView = findViewById(R.id.videoView);
        ms_lay= findViewById(R.id.ms_lay);

        txt_membership=findViewById(R.id.txt_membership);


        backButton = findViewById(R.id.backButton);

        // Both branches finish the activity, and finish() is overridden so that closing also
        // records the page-close event.
        backButton.setOnClickListener(v -> {
            if(activity_id!=null &&activity_id.equals("MainActivity")){
                finish();



            }else{
                finish();

            }

        });




        txt_membership.setOnClickListener(v -> {
            Intent newIntent = new Intent(this, WebViewActivity.class);
            newIntent.putExtra("title", "用户付费及VIP会员服务协议");
            newIntent.putExtra("url", "https://agreement.example/vip_agreement.html");

            startActivity(newIntent);
        });








        recyclerView = findViewById(R.id.recyclerView);
        BroadcastLayoutManager boardscastLayoutManager = new BroadcastLayoutManager(this);
        boardscastLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(boardscastLayoutManager);
        FadeInOutAnimator animator = new FadeInOutAnimator();
        recyclerView.setItemAnimator(animator);


        // Fixed lines shown by the vertical ticker. startAutoScrolling advances through them one
        // item at a time.
        List<String> data = Arrays.asList(
                "海阔天空 刚刚成为了终身会员", "林下清风 10秒前成为了终身会员",
                "晴空 20秒前成为了终身会员", "冷艳孤星 30秒前成为了终身会员",
                "有你的每一天 1分钟前成为了终身会员", "风清扬 刚刚成为了终身会员",
                "王小明 刚刚成为了终身会员", "清风晚来 刚刚成为了终身会员",
                "不一样的我 刚刚成为了终身会员", "天选之人 刚刚成为了终身会员",
                "白花儿 10秒前成为了终身会员", "嘟嘟 20秒前成为了终身会员",
                "日日小确幸 30秒前成为了终身会员", "铃铛小太妹 1分钟前成为了终身会员",
                "前世那段 刚刚成为了终身会员", "一二三四 刚刚成为了终身会员",
                "东海骄子 刚刚成为了终身会员", "萌萌羽 刚刚成为了终身会员"
        );
        adapter = new BroadcastTextAdapter(data);
        recyclerView.setAdapter(adapter);



        vip_recyclerView = findViewById(R.id.vip_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        vip_recyclerView.setLayoutManager(layoutManager);
        // Disables item change animations on the horizontal tier list, so changes in selection do
        // not animate.
        vip_recyclerView.setItemAnimator(null);

        // Asynchronous. Until the response is parsed and showMembershipData runs, mshipData stays
        // null and the tier list has no adapter.
        loadMembershipData();



        startAutoScrolling();

        // 设置系统内嵌
        handleSystemInsets();

        // 初始化视频播放功能
        initializeVideo();

        // 设置支付方式选择逻辑
        setupPaymentMethods();

        // 设置购买按钮点击事件
        setupPurchaseButton();


        // Short-circuit evaluation means timeUnpayLeftInMillis is assigned only when a pay time
        // was stored. A positive difference counts as time still left on the saved unpaid order.
        if(spm.getUnpayData().getPayTime()!=0 && (timeUnpayLeftInMillis=ToolUtils.getTimeDifference(spm.getUnpayData().getPayTime()))>0){
            if (countDownUnpayTimer != null) {
                countDownUnpayTimer.cancel();
                countDownUnpayTimer = null;
            }

            // Shows the unpaid-order offer. The dialog itself recomputes the remaining time and
            // starts the countdown.
            showPrivacyPolicyDialog();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenrera.hdearth.WX_PAY_SUCCESS");
        filter.addAction("com.zenrera.hdearth.WX_PAY_CANCEL");
        filter.addAction("com.zenrera.hdearth.WX_PAY_FAILED");

        // RECEIVER_NOT_EXPORTED means only broadcasts from this app reach wxPayReceiver. The
        // receiver is unregistered in onDestroy.
        registerReceiver(wxPayReceiver, filter, RECEIVER_NOT_EXPORTED);
}




    private void loadMembershipData() {

        Map<String, Object> params = new HashMap<>();
        // Tier list query keyed by a fixed payId, sent without a user token.
        params.put("payId", 1001);


        // Each element of "data" becomes one MembershipData. Every field is read with getString,
        // so a missing key throws and stops the parse.
        ApiManager.makeApiCall(null, "/payConfig/query", "GET", params, null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Parse the JSON response
                    listMship = new ArrayList<>();
                    // listMship is replaced before parsing. On a parse error it may hold a partial
                    // list, but showMembershipData is not reached, so no adapter is set.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject dataObject = dataArray.getJSONObject(i);

                        MembershipData membershipData = new MembershipData();
                        membershipData.setId(dataObject.getString("id"));
                        membershipData.setDescribe(dataObject.getString("describe"));
                        membershipData.setPay_id(dataObject.getString("payId"));
                        membershipData.setVip_type(dataObject.getString("vipType"));
                        membershipData.setMark(dataObject.getString("mark"));
                        membershipData.setO_price(dataObject.getString("originalPrice"));
                        membershipData.setPrice(dataObject.getString("price"));
                        membershipData.setIsShowAli(dataObject.getString("isShowAli"));
                        membershipData.setIsShowWx(dataObject.getString("isShowWx"));

                        listMship.add(membershipData);
                    }
                    // Runs only after every element has parsed without error.
                    showMembershipData();



                } catch (Exception e) {
                    // Parse failures are only printed, so the screen keeps no tiers and purchasing
                    // shows the selection tip.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("API", "Error: " + e.getMessage());
            }
        });
    }


    private void showMembershipData(){
        membershipAdapter = new MembershipAdapter(this, listMship);


        // The adapter's preselected tier becomes the purchase target until the user taps another
        // one.
        mshipData=membershipAdapter.getSelectedItem();
        // A value of "1" in the isShowWx or isShowAli flag hides that payment option for the
        // selected tier.
        if(mshipData.getIsShowWx().equals("1")){
            wechatOption.setVisibility(View.GONE);
        }

        if(mshipData.getIsShowAli().equals("1")){
            alipayOption.setVisibility(View.GONE);
        }
        // Tapping a tier replaces mshipData and applies the same hide rules as the initial
        // selection.
        membershipAdapter.setOnItemClickListener(new MembershipAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MembershipData membership) {
                mshipData=membership;

                if(mshipData.getIsShowWx().equals("1")){
                    wechatOption.setVisibility(View.GONE);
                }

                if(mshipData.getIsShowAli().equals("1")){
                    alipayOption.setVisibility(View.GONE);
                }
            }
        });

        vip_recyclerView.setAdapter(membershipAdapter);

    }


    // 自动回滚逻辑
    private void startAutoScrolling() {
        handler = new Handler();
        scrollRunnable = new Runnable() {
            // Index of the last position scrolled to, kept inside the runnable across its own
            // reposts.
            int count = 0;

            @Override
            public void run() {
                // Each tick advances one item and reposts itself 3 s later. Once count reaches the
                // item count it stops reposting, so with 18 lines it runs 18 ticks.
                if (count < adapter.getItemCount()) {
                    recyclerView.smoothScrollToPosition(++count);
                    handler.postDelayed(this, 3000); // 每3秒滚动一个条目
                }
            }
        };
        // The first scroll happens 3 s after onCreate. onDestroy removes the callback.
        handler.postDelayed(scrollRunnable, 3000); // 启动滚动
    }


    // 初始化背景视频
    public void initializeVideo() {
        // Builds a resource URI for the raw video guide_bg2 in this package.
        String videoPath = "android.resource://" + getPackageName() + "/raw/guide_bg2";

        // 设置视频路径
        videoView.setVideoURI(Uri.parse(videoPath));

        // 视频准备完成后开始播放
        videoView.setOnPreparedListener(mediaPlayer -> {
            // Looping is set on the MediaPlayer once prepared, and the completion listener below
            // also restarts playback.
            mediaPlayer.setLooping(true);  // 设置循环播放
            videoView.start();
        });

        // 当视频播放完成时重新开始播放
        videoView.setOnCompletionListener(mediaPlayer -> videoView.start());
    }

    // 设置支付方式选择逻辑
    private void setupPaymentMethods() {
        paymentMethodGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // The other option is also unchecked by hand, so only the chosen channel stays
            // checked.
            if (checkedId == R.id.alipayOption) {
                pay_type = "1";  // 设置支付方式为支付宝
                wechatOption.setChecked(false);  // 反向取消微信支付的选中状态
            } else if (checkedId == R.id.wechatOption) {
                pay_type = "0";  // 设置支付方式为微信
                alipayOption.setChecked(false);  // 反向取消支付宝的选中状态
            }
        });
    }

    // 设置购买按钮点击事件
    private void setupPurchaseButton() {
        purchaseButton.setOnClickListener(v -> {
            // mshipData is null until tiers have loaded, so an early tap shows the tip instead of
            // ordering.
            if(mshipData==null){
                ToolUtils.showTipInCenter(this, "请选择会员类型和支付方式");
                return;
            }



            // Maps the channel code to a label for the toast. Any code other than "0" or "1" gives
            // an empty label.
            String paymentMethod = pay_type.equals("0") ? "微信" :
                    pay_type.equals("1") ? "支付宝" : "";

            ToolUtils.showTipInCenter(this, "正在使用"+paymentMethod+"购买 " + mshipData.getVip_type() + ",请稍候");

            // Marks this as a normal purchase, so success handlers leave the unpaid-order dialog
            // alone.
            isUnpay=0;
            getPayorder();

        });
    }


    private void getPayorder() {

        JSONObject requestBodyJson = new JSONObject();
        try {
            // The tier id and the channel code must be numeric strings. Only JSONException is
            // caught here.
            requestBodyJson.put("id", Integer.parseInt(mshipData.getId()));
            requestBodyJson.put("type", Integer.parseInt(pay_type));


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sends the order request as a JSON body, for example {"id":3,"type":0}.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), requestBodyJson.toString());



        // Authenticated order request. The response's "data" carries either an Alipay order string
        // or the WeChat signing fields.
        ApiManager.makeApiCall(spm.getStringToken(), "/payConfig/Home/PayOrder", "POST", null, requestBody, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {

                try {
                    // Parse the JSON response
                    JSONObject jsonObject = new JSONObject(response);

                    // Get the data object
                    JSONObject dataObject = jsonObject.getJSONObject("data");


                    // The pay-popup-shown event is recorded here before the SDK is called. The
                    // unpaid-order path in getUnPayorder does not record it.
                    if(pay_type.equals("1")){
                        EventUploadManager.getInstance().recordPayPopupShown();
                        // Alipay returns one order string under "prepay", which is passed whole to
                        // payV2.
                        String prepayid = dataObject.getString("prepay");

                        aliPayV2(prepayid);
                    }else if(pay_type.equals("0")){
                        EventUploadManager.getInstance().recordPayPopupShown();
                        // WeChat returns separate fields that become the payment request built in
                        // wxPay.
                        String prepayid = dataObject.getString("prepayid");
                        String partnerId = dataObject.getString("partnerid");

                        String noncestr = dataObject.getString("noncestr");
                        String timestamp = dataObject.getString("timestamp");
                        String sign = dataObject.getString("sign");


                        // The WeChat result does not return here. It comes back through the
                        // broadcasts handled by wxPayReceiver.
                        wxPay(prepayid, partnerId,  noncestr, timestamp, sign);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onFailure(Throwable e) {
                // 请求失败
                Log.e("API", "Error: " + e.getMessage());

            }
        });


    }

    private void getUnPayorder() {

        JSONObject requestBodyJson = new JSONObject();
        try {
            // Builds the order from the stored unpaid order rather than the current selection, so
            // the tier and channel match what was saved.
            requestBodyJson.put("id", Integer.parseInt(spm.getUnpayData().getId()));
            requestBodyJson.put("type", Integer.parseInt(spm.getUnpayData().getPayType()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), requestBodyJson.toString());



        // Same endpoint and response handling as getPayorder, but the SDK path follows the stored
        // pay type instead of pay_type.
        ApiManager.makeApiCall(spm.getStringToken(), "/payConfig/Home/PayOrder", "POST", null, requestBody, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {

                try {
                    // Parse the JSON response
                    JSONObject jsonObject = new JSONObject(response);

                    // Get the data object
                    JSONObject dataObject = jsonObject.getJSONObject("data");


                    // The channel is read from the stored unpaid order again, so a retried Alipay
                    // order goes to aliPayV2 even if the screen's current selection is WeChat.
                    if(spm.getUnpayData().getPayType().equals("1")){
                        String prepayid = dataObject.getString("prepay");

                        aliPayV2(prepayid);
                    }else if(spm.getUnpayData().getPayType().equals("0")){
                        String prepayid = dataObject.getString("prepayid");
                        String partnerId = dataObject.getString("partnerid");

                        String noncestr = dataObject.getString("noncestr");
                        String timestamp = dataObject.getString("timestamp");
                        String sign = dataObject.getString("sign");


                        wxPay(prepayid, partnerId,  noncestr, timestamp, sign);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onFailure(Throwable e) {
                // 请求失败
                Log.e("API", "Error: " + e.getMessage());

            }
        });


    }



    private void wxPay(String pre_order_no, String partnetId,  String nonceStr, String timeStamp, String paySign) {
        String appid = "YOUR_WECHAT_APP_ID";
        // "Sign=WXPay" is the fixed package value the WeChat pay request expects. The other fields
        // come straight from the server response.
        WeChatPayManager.WeChatPayParams payParams = new WeChatPayManager.WeChatPayParams(
                appid, partnetId, pre_order_no, "Sign=WXPay", nonceStr, timeStamp, paySign);

        weChatPayManager.startWeChatPay(payParams);
    }


    /**
     * Created on the main thread, so Alipay results posted from the payment thread are handled on
     * the UI thread, where dialogs and toasts can be touched.
     */
    private final Handler mHandler = new Handler(){
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:{
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // resultInfo is read but not used further in this handler.
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {

                        // Success clears the stored pay time to 0, so the unpaid-order dialog is
                        // not offered again on the next entry.
                        UnpayData unpayData=spm.getUnpayData();
                        unpayData.setPayTime(0);
                        spm.saveUnpayData(unpayData);
                        GlobalConstants.UNPAY_ORDER_SHOW=0;


                        // Only a payment started from the unpaid-order dialog stops its countdown
                        // and closes it.
                        if(isUnpay==1){
                            if (countDownUnpayTimer!= null) {
                                countDownUnpayTimer.cancel();
                                countDownUnpayTimer = null;
                            }

                            dialog.dismiss();
                        }
                        // Marks payment completed before finishing, so finish() records no
                        // page-close event.
                        handlePaymentSuccessUpload();


                        // 支付成功，跳转到设置界面
                        goToSettingFragment();
                        ToolUtils.showTipInCenter(MembershipActivity.this, "支付成功");
                    } else {
                        // 判断 resultStatus 为非"9000"则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "6001")) {
                            // Status 6001 is counted as a user cancellation. Every non-9000 status
                            // still falls through to the unpaid-order save below.
                            EventUploadManager.getInstance().recordPayPopupCancelled();
                        }

                        // A new unpaid order is saved only when no stored one still has time left
                        // and a tier is selected. This keeps an active countdown from being reset
                        // on each failure.
                        if(ToolUtils.getTimeDifference(spm.getUnpayData().getPayTime())<=0&&mshipData!=null){

                            GlobalConstants.UNPAY_ORDER_SHOW=0;

                            UnpayData unpayData=new UnpayData();
                            unpayData.setId(mshipData.getId());
                            unpayData.setPrice(mshipData.getPrice());
                            unpayData.setOriginalPrice(mshipData.getO_price());
                            unpayData.setPayType("1");
                            // Expiry is ten minutes ahead (10×60×1000 = 600,000 ms), so the
                            // dialog's countdown starts at 00:10:00.
                            unpayData.setPayTime(System.currentTimeMillis()+10*60*1000);
                            spm.saveUnpayData(unpayData);



                        }

                        ToolUtils.showTipInCenter(MembershipActivity.this, "支付失败");
                        // 支付失败
                    }
                    break;
                }

                default:
                    break;
            }
        };
    };

    private void aliPayV2(String orderString) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until the Alipay flow returns, which is why it runs on this
                // separate thread instead of the UI thread.
                PayTask alipay = new PayTask(MembershipActivity.this);
                // The second argument asks the SDK to show its loading indicator. The result map
                // is passed unchanged to PayResult in mHandler.
                Map<String, String> result = alipay.payV2(orderString, true);
                Log.i("msp", result.toString());

                // what = 1 is the only case mHandler handles.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        // A new thread is started per payment attempt.
        payThread.start();

    }

    private final BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcast success mirrors the Alipay success path: it clears the stored order,
            // closes the unpaid-order dialog if it was the source, and uploads events.
            if ("com.zenrera.hdearth.WX_PAY_SUCCESS".equals(action)) {
                UnpayData unpayData=spm.getUnpayData();
                unpayData.setPayTime(0);
                spm.saveUnpayData(unpayData);
                GlobalConstants.UNPAY_ORDER_SHOW=0;


                if(isUnpay==1){
                    if (countDownUnpayTimer!= null) {
                        countDownUnpayTimer.cancel();
                        countDownUnpayTimer = null;
                    }

                    dialog.dismiss();
                }
                handlePaymentSuccessUpload();

                // Unlike the Alipay success path, WeChat success finishes directly without
                // refreshing user data.
                finish();

            } else if ("com.zenrera.hdearth.WX_PAY_CANCEL".equals(action)) {
                // Cancel records the cancellation event, then saves a WeChat unpaid order under
                // the same conditions as a failure.
                EventUploadManager.getInstance().recordPayPopupCancelled();
                if(ToolUtils.getTimeDifference(spm.getUnpayData().getPayTime())<=0&&mshipData!=null){

                    GlobalConstants.UNPAY_ORDER_SHOW=0;

                    UnpayData unpayData=new UnpayData();
                    unpayData.setId(mshipData.getId());
                    unpayData.setPrice(mshipData.getPrice());
                    unpayData.setOriginalPrice(mshipData.getO_price());
                    unpayData.setPayType("0");
                    unpayData.setPayTime(System.currentTimeMillis()+10*60*1000);
                    spm.saveUnpayData(unpayData);
                }

            } else if ("com.zenrera.hdearth.WX_PAY_FAILED".equals(action)) {

                // Failure records no event and only saves a WeChat unpaid order when none is still
                // active.
                if(ToolUtils.getTimeDifference(spm.getUnpayData().getPayTime())<=0&&mshipData!=null){

                    GlobalConstants.UNPAY_ORDER_SHOW=0;

                    UnpayData unpayData=new UnpayData();
                    unpayData.setId(mshipData.getId());
                    unpayData.setPrice(mshipData.getPrice());
                    unpayData.setOriginalPrice(mshipData.getO_price());
                    unpayData.setPayType("0");
                    unpayData.setPayTime(System.currentTimeMillis()+10*60*1000);
                    spm.saveUnpayData(unpayData);
                }


            }
        }
    };


    // 支付成功后返回到设置界面并选择设置按钮
    private void goToSettingFragment() {
        // Starts the user-info refresh and then finishes immediately, without waiting for the
        // response.
        loadMineData();
        finish();

    }

    // 处理系统内嵌（WindowInsets）
    private void handleSystemInsets() {
        View content = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(content, (v, windowInsets) -> {
            Insets systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Pads the root layout by 32 px on each side and by the system bar height at the
            // bottom.
            ms_lay.setPadding(32, 0, 32, systemBarsInsets.bottom);

            // The insets are returned unconsumed, so child views still receive them.
            return windowInsets;
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending stay and scroll callbacks, so they cannot run against a destroyed
        // activity.
        payEventHandler.removeCallbacks(payStayRunnable);
        if (handler != null) {
            handler.removeCallbacks(scrollRunnable);
        }
        if (wxPayReceiver != null) {
            unregisterReceiver(wxPayReceiver);
        }

    }

    @Override
    public void finish() {
        // Every exit through finish(), whether back, payment success or WeChat success, passes
        // through close tracking first.
        trackPayPageCloseIfNeeded();
        super.finish();
    }


    /**
     * Builds the unpaid-order offer dialog from the stored UnpayData, showing its price, its
     * original price struck through, and a countdown to its expiry.
     */
    private void showPrivacyPolicyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.RoundedAlertDialog);

        View view = getLayoutInflater().inflate(R.layout.dialog_unpay, null);
        builder.setView(view);

        // 创建并显示弹窗
        dialog = builder.create();
        // Not cancelable, so it closes only through its own cancel button, a successful retry
        // payment, or the countdown ending.
        dialog.setCancelable(false);

        txt_dialogunpay_hour=view.findViewById(R.id.txt_dialogunpay_hour);
        txt_dialogunpay_min=view.findViewById(R.id.txt_dialogunpay_min);
        txt_dialogunpay_sec=view.findViewById(R.id.txt_dialogunpay_sec);


        TextView gradientTextView = view.findViewById(R.id.gradientTextView);

        // The displayed price is read from the stored unpaid order, not from the tier list.
        gradientTextView.setText("特惠价￥"+spm.getUnpayData().getPrice());

        // Auto-size lets the price text shrink from 40 sp down to 20 sp, in 1 sp steps, to fit its
        // view.
        gradientTextView.setAutoSizeTextTypeUniformWithConfiguration(
                20,  // 最小字体大小（单位：sp）
                40,  // 最大字体大小（单位：sp）
                1,   // 步长
                TypedValue.COMPLEX_UNIT_SP  // 单位为 SP
        );

        // 获取文本的宽度，并设置渐变效果
        LinearGradient paint = new LinearGradient(0, 0, gradientTextView.getPaint().measureText(gradientTextView.getText().toString()), gradientTextView.getTextSize(),
                new int[]{Color.parseColor("#FF883F"), Color.parseColor("#FE3434"), Color.parseColor("#FE3434")},
                null, Shader.TileMode.CLAMP);
        // The gradient runs from x = 0 to the measured text width, with the three colors spaced
        // evenly and CLAMP holding the edge colors beyond that span.
        gradientTextView.getPaint().setShader(paint);
        gradientTextView.invalidate();


        // The strike tag in the HTML draws the original price crossed out.
        TextView txt_oldprice= view.findViewById(R.id.txt_oldprice);

        // 使用 Html.fromHtml() 来显示 <strike> 删除线
        txt_oldprice.setText(Html.fromHtml("<strike>原价"+spm.getUnpayData().getOriginalPrice()+"元</strike>"));

        Button agreeButton = view.findViewById(R.id.agreeButton);
        TextView cancelButton = view.findViewById(R.id.cancelButton);


        agreeButton.setOnClickListener(v -> {

            // Marks the payment as coming from this dialog, so success handlers also stop the
            // countdown and dismiss the dialog.
            isUnpay=1;

            getUnPayorder();
        });

        cancelButton.setOnClickListener(v -> {
            // Cancel stops the countdown and closes the dialog but keeps the stored order, so it
            // can be offered again later.
            if(countDownUnpayTimer!= null){
                countDownUnpayTimer.cancel();
                countDownUnpayTimer=null;
            }

            dialog.dismiss();
        });


        dialog.show();

        // 启动计时器

        if(( timeUnpayLeftInMillis=ToolUtils.getTimeDifference(spm.getUnpayData().getPayTime()) )>0){
            // The remaining time is recomputed at show time. The timer is started only when some
            // time remains, after any earlier timer is cancelled.
            if (countDownUnpayTimer!= null) {
                countDownUnpayTimer.cancel();
                countDownUnpayTimer = null;
            }

            startDialogTimer(dialog);
        }







        // 获取屏幕宽度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Reads the current display width in pixels to size the dialog.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        // 设置弹窗的宽度为屏幕宽度的 85%
        Window window = dialog.getWindow();
        if (window != null) {
            // The width is set to 85% of the screen after show(), for example 1080 px gives 918
            // px. The height wraps its content.
            window.setLayout((int) (width *0.85), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    // 启动计时器
    private void startDialogTimer(final AlertDialog dialog) {
        // Counts down from timeUnpayLeftInMillis in 1 s ticks, writing each remaining value back
        // into that field for display.
        countDownUnpayTimer = new CountDownTimer(timeUnpayLeftInMillis, 1000) {
            public void onTick(long millisUntilFinished) {
                timeUnpayLeftInMillis = millisUntilFinished;
                updateCountDownUnpayText();
            }

            public void onFinish() {
                timeUnpayLeftInMillis = 0;
                updateCountDownUnpayText();
                // onFinish sets the remaining time to 0 so the display ends at 00:00:00, then
                // clears the timer reference and closes the dialog.
                countDownUnpayTimer.cancel();
                countDownUnpayTimer=null;

                dialog.dismiss();
            }
        }.start();
    }


    // 更新计时器文本

    private void updateCountDownUnpayText() {
        // Splits the remaining milliseconds into whole hours, minutes and seconds. For example,
        // 3,725,000 ms is 3725 s, shown as 01, 02 and 05.
        int hours = (int) (timeUnpayLeftInMillis / 1000) / 3600;
        int minutes = (int) ((timeUnpayLeftInMillis / 1000) % 3600) / 60;
        int seconds = (int) (timeUnpayLeftInMillis / 1000) % 60;


        txt_dialogunpay_hour.setText(String.format("%02d", hours));
        txt_dialogunpay_min.setText(String.format("%02d", minutes));
        txt_dialogunpay_sec.setText(String.format("%02d", seconds));
    }


    private void loadMineData() {

        Map<String, Object> params = new HashMap<>();


        // Fetches the user profile and saves it, so the new VIP state and deadline are stored
        // locally.
        ApiManager.makeApiCall(spm.getStringToken(), "/mine/mine", "GET", params, null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {


                    UserData userData=new UserData();

                    // Parse the JSON response
                    JSONObject jsonObject = new JSONObject(response);

                    // Get the data object
                    JSONObject dataObject = jsonObject.getJSONObject("data");

                    userData.setId(dataObject.getString("userId"));
                    userData.setNickname(dataObject.getString("nickname"));

                    userData.setAvatar(dataObject.getString("avatar"));
                    userData.setMobile(dataObject.getString("mobile"));
                    userData.setWechat(dataObject.getString("wechat"));
                    userData.setVipDeadline(dataObject.getString("vipDeadline"));
                    // isVip is read as a boolean. Every other field is read as a string, and any
                    // missing key aborts the save.
                    userData.setVip(dataObject.getBoolean("isVip"));
                    spm.saveUserInfo(userData);


                    // Posts -3 to the shared ViewModel after saving the profile, then asks
                    // MainActivity to switch to fragment 1.
                    viewModel.selectItem(-3);

                    MainActivity.switchToFragment(1);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("API", "Error: " + e.getMessage());
            }
        });
    }

    private void handlePaymentSuccessUpload() {
        // Setting paymentCompleted first stops both the stay event and the close event from being
        // recorded after a purchase.
        paymentCompleted = true;
        payEventHandler.removeCallbacks(payStayRunnable);

        // An empty user id is sent when no user info is stored.
        String userId = spm.getUserInfo() != null ? spm.getUserInfo().getId() : "";
        String token = spm.getStringToken();
        EventUploadManager.getInstance().uploadPendingEvents(userId, token);
    }

    private void trackPayPageCloseIfNeeded() {
        // Returns early when the close was already tracked, a payment finished, or the entry time
        // was never set, so repeated finish() calls record the close only once.
        if (payPageCloseTracked || paymentCompleted || payPageEnterTimeMs <= 0) return;
        payPageCloseTracked = true;
        payEventHandler.removeCallbacks(payStayRunnable);

        // Stay time in milliseconds, clamped to zero. For example, a close 25,000 ms after entry
        // records the stay event if the 20 s callback has not already done so.
        long stay20sMs = Math.max(0L, System.currentTimeMillis() - payPageEnterTimeMs);
        if (stay20sMs >= 20_000 && !payPageStayOver20Recorded) {
            EventUploadManager.getInstance().recordPayPageStayOver20Seconds();
            payPageStayOver20Recorded = true;
        }
        // The close event always carries the measured stay duration.
        EventUploadManager.getInstance().recordPayPageClosed(stay20sMs);
    }


}
