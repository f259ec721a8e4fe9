/*
 * Shows a membership purchase screen made of an auto-advancing intro pager, a scrolling ticker of
 * fixed text lines, a horizontal list of plans loaded from the server, a WeChat/Alipay choice and
 * a looping 24-hour discount countdown. A purchase goes through paymentMethod, then getPayorder
 * posts the chosen plan and pay type and passes the returned parameters either to the WeChat pay
 * wrapper or to Alipay's PayTask on a worker thread. Alipay results come back through mHandler and
 * WeChat results through wxPayReceiver broadcasts. Both paths clear or write the stored
 * unpaid-order record in SharedPreferencesManager and reset static flags in GlobalConstants. On
 * success the screen refreshes the user profile, or opens MainActivity when launched from the
 * intro, and finishes. onDestroy stops the repeating callbacks, the receiver and the discount
 * timer.
 */
package com.zenrera.hdearth.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alipay.sdk.app.PayTask;
import com.zenrera.hdearth.R;
import com.zenrera.hdearth.adapter.BroadcastTextAdapter;
import com.zenrera.hdearth.adapter.FadeInOutAnimator;
import com.zenrera.hdearth.adapter.IntroAdapter;
import com.zenrera.hdearth.adapter.MembershipAdapter;
import com.zenrera.hdearth.entity.MembershipData;
import com.zenrera.hdearth.entity.UnpayData;
import com.zenrera.hdearth.entity.UserData;
import com.zenrera.hdearth.fragment.VideoFragment;
import com.zenrera.hdearth.utils.ApiManager;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.PayResult;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.SharedViewModel;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.view.BroadcastLayoutManager;
import com.zenrera.hdearth.view.CustomIndicatorView;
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

public class Membership3Activity extends BaseActivity {

    private ViewPager2 viewPager;
    private CustomIndicatorView customIndicator;
    private TextView txt_title, txt_content;

    //轮播数据
    private BroadcastTextAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Created in startAutoScrolling together with scrollRunnable; onDestroy removes scrollRunnable
     * from it so the ticker stops posting once the screen is gone.
     */
    private Handler handler;  // 用于定时滚动
    /**
     * Loops the intro pager on videohandler; built in loadVideoData and removed in onDestroy.
     */
    private Runnable runnable;

    private Runnable scrollRunnable;

    //会员项目
    private TextView txt_membership, txt_pay_hour, txt_pay_min, txt_pay_sec, txt_intro_desc;
    private RecyclerView vip_recyclerView;
    private RadioGroup paymentMethodGroup;
    private CustomRadioButton wechatOption, alipayOption;
    private Button purchaseButton;
    private LinearLayout ms_lay;
    /**
     * Filled by loadMembershipData and handed to MembershipAdapter; it stays null until the first
     * successful plan response.
     */
    private List<MembershipData> listMship;
    private MembershipAdapter membershipAdapter;
    /**
     * The plan that a purchase will use. It is set from the adapter's selected item once plans
     * load and replaced on each tap on a different plan. paymentMethod refuses to order while it
     * is null.
     */
    private MembershipData mshipData = null;
    /**
     * "0" orders through WeChat and "1" through Alipay; it is sent as the integer "type" field of
     * the order body and decides how the order response is parsed.
     */
    private String pay_type = "0";
    /**
     * countDownTimer drives the discount countdown on the page; countDownUnpayTimer drives the
     * countdown inside the unpaid-order dialog and is cancelled whenever that dialog closes.
     */
    private CountDownTimer countDownTimer, countDownUnpayTimer;
    private ImageView backButton, closeButton;
    /**
     * Remaining milliseconds for the two countdowns; each timer's onTick writes the current value
     * back here before the matching update method formats it.
     */
    private long timeUnpayLeftInMillis = 0, timepayInMillis = 0;

    private WeChatPayManager weChatPayManager; // 微信支付管理类

    private SharedPreferencesManager spm;

    private SharedViewModel viewModel;

    /**
     * The unpaid-order dialog, kept as a field so the Alipay handler and the WeChat receiver can
     * dismiss it after a successful payment.
     */
    private AlertDialog dialog;

    /**
     * Set to 1 only when payment starts from the unpaid-order dialog and to 0 for a normal
     * purchase; success handlers read it to decide whether that dialog and its timer need closing.
     */
    private int isUnpay = 0;

    private TextView txt_dialogunpay_hour, txt_dialogunpay_min, txt_dialogunpay_sec;

    /**
     * Read from the launching intent; the value "introActivity" makes close, back and payment
     * success open MainActivity instead of just returning.
     */
    private String activity_id = "";  //传递页面ID

    private String type = "";

    /**
     * Created during field initialisation, so it posts to the thread that constructs the activity,
     * the main thread.
     */
    private Handler videohandler = new Handler();
    /**
     * Next pager index that runnable will select; it wraps from 3 back to 0.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership3);

        GlobalConstants.isInternalActivity = true;

        // Runs before the intent is read because it finds its own views and only depends on the
        // layout set just above.
        loadVideoData();

        Intent intent = getIntent();
        activity_id = intent.getStringExtra("activity_id");
        type = intent.getStringExtra("type");
        // A "type" extra of "vip" means the caller was blocked from a member-only feature, so a
        // tip is shown on arrival.
        if (type != null && type.equals("vip"))
            ToolUtils.showTipInCenter(this, "此功能为付费会员专属");

        // 初始化微信支付管理器
        weChatPayManager = new WeChatPayManager(this, "YOUR_WECHAT_APP_ID");

        spm = new SharedPreferencesManager(Membership3Activity.this);

        viewModel = new ViewModelProvider(this).get(SharedViewModel.class);

        paymentMethodGroup = findViewById(R.id.paymentMethodGroup);
        wechatOption = findViewById(R.id.wechatOption);
        alipayOption = findViewById(R.id.alipayOption);
        purchaseButton = findViewById(R.id.purchaseButton);
        ms_lay = findViewById(R.id.ms_lay);
        txt_membership = findViewById(R.id.txt_membership);
        backButton = findViewById(R.id.backButton);
        closeButton = findViewById(R.id.closeButton);


        backButton.setOnClickListener(v -> {
            finish();
        });

        // Unlike the back arrow, closing when launched from the intro opens MainActivity before
        // finishing, so the user does not leave the app.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity_id != null && activity_id.equals("introActivity")) {
                    Intent intent = new Intent(Membership3Activity.this, MainActivity.class);
                    startActivity(intent);  // 启动 MainActivity
                    finish();
                    return;
                }
                finish();
            }
        });



        txt_membership.setOnClickListener(v -> {
            Intent intent2 = new Intent(this, WebViewActivity.class);
            intent2.putExtra("title", "用户付费及VIP会员服务协议");
            intent2.putExtra("url", "https://agreements.example/prod/xymap/vip_agreement.html");
            startActivity(intent2);
        });

        txt_pay_hour = findViewById(R.id.txt_pay_hour);
        txt_pay_min = findViewById(R.id.txt_pay_min);
        txt_pay_sec = findViewById(R.id.txt_pay_sec);
        txt_intro_desc = findViewById(R.id.txt_intro_desc);

        recyclerView = findViewById(R.id.recyclerView);
        // The ticker scrolls vertically through BroadcastLayoutManager, and FadeInOutAnimator
        // animates its item changes.
        BroadcastLayoutManager layoutManager = new BroadcastLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new FadeInOutAnimator());

        // The ticker lines are a fixed list and are not loaded from the server.
        List<String> dataList = Arrays.asList(
                "海阔天空 刚刚成为了终身会员", "林下清风 10秒前成为了终身会员", "晴空 20秒前成为了终身会员", "冷艳孤星 30秒前成为了终身会员",
                "有你的每一天 1分钟前成为了终身会员", "风清扬 刚刚成为了终身会员", "星河漫步 刚刚成为了终身会员", "清风晚来 刚刚成为了终身会员", "不一样的我 刚刚成为了终身会员",
                "天选之人 刚刚成为了终身会员", "白花儿 10秒前成为了终身会员", "嘟嘟 20秒前成为了终身会员", "日日小确幸 30秒前成为了终身会员",
                "铃铛小太妹 1分钟前成为了终身会员", "前世那段 刚刚成为了终身会员", "一二三四 刚刚成为了终身会员", "东海骄子 刚刚成为了终身会员", "萌萌羽 刚刚成为了终身会员"
        );
        adapter = new BroadcastTextAdapter(dataList);
        recyclerView.setAdapter(adapter);

        vip_recyclerView = findViewById(R.id.vip_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Membership3Activity.this, LinearLayoutManager.HORIZONTAL, false);
        vip_recyclerView.setLayoutManager(linearLayoutManager);
        // With no item animator, rebinding a plan card after a selection change shows no default
        // change animation.
        vip_recyclerView.setItemAnimator(null);

        // Asynchronous; the plan adapter is only attached inside the response callback, so the
        // plan list stays empty until then.
        loadMembershipData();

        // The first ticker step runs 3 seconds after this call, after which each step reschedules
        // itself.
        startAutoScrolling();  // 开始自动滚动

        handleSystemInsets(); // 处理系统导航栏

        setupPaymentMethods();

        setupPurchaseButton();

        // A stored unpaid order with a non-zero pay time refreshes timeUnpayLeftInMillis and
        // clears any old dialog timer reference. No unpaid-order dialog is opened from here.
        if (spm.getUnpayData().getPayTime() != 0 ) {
            timeUnpayLeftInMillis = ToolUtils.getTimeDifference(spm.getUnpayData().getPayTime());
            if (timeUnpayLeftInMillis > 0){
                if (countDownUnpayTimer != null) {
                    countDownUnpayTimer.cancel();
                    countDownUnpayTimer = null;
                }
            }
        }


        // DISCOUNT_TIME lives in GlobalConstants, so one deadline is shared by every opening of
        // this screen in the process. A deadline in the future resumes, and a past or unset one is
        // moved 24 hours ahead.
        timepayInMillis = ToolUtils.getTimeDifference(GlobalConstants.DISCOUNT_TIME);
        if (timepayInMillis > 0) {  // 获取到未来的时间戳
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            startPayTimer();
        } else {
            // Example: with the clock at 1,000,000 ms the deadline becomes 87,400,000 and
            // timepayInMillis starts near 86,400,000, shown as 24:00:00.
            GlobalConstants.DISCOUNT_TIME = System.currentTimeMillis() + 86400000;
            timepayInMillis = ToolUtils.getTimeDifference(GlobalConstants.DISCOUNT_TIME);
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            startPayTimer();  // 热生效 24小时一循环
        }

        // Must run after setContentView so the intro text already holds the phrases that get
        // coloured.
        initializeClickableSpans(txt_intro_desc);

        // These actions are the channel through which WeChat pay and login results reach
        // wxPayReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenrera.hdearth.WX_PAY_SUCCESS");
        filter.addAction("com.zenrera.hdearth.WX_PAY_CANCEL");
        filter.addAction("com.zenrera.hdearth.WX_PAY_FAILED");
        filter.addAction("com.zenrera.hdearth.WX_LOGIN_SUCCESS");
        filter.addAction("com.zenrera.hdearth.WX_LOGIN_CANCEL");
        filter.addAction("com.zenrera.hdearth.WX_LOGIN_DENIED");
        filter.addAction("com.zenrera.hdearth.WX_LOGIN_ERROR");
        filter.addAction("com.zenrera.hdearth.WX_LOGIN_EXIT");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app; the
        // matching unregister happens in onDestroy.
        registerReceiver(wxPayReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        // 创建缩放动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 1.1f,  // 水平方向从1.0到1.1
                1.0f, 1.1f,  // 垂直方向从1.0到1.1
                Animation.RELATIVE_TO_SELF, 0.5f,  // 相对于自身50%的位置
                Animation.RELATIVE_TO_SELF, 0.5f   // 相对于自身50%的位置
        );
        // Combined with the infinite reverse repeat below, the button grows to 110% over one
        // second and shrinks back over the next, pivoting on its centre.
        scaleAnimation.setDuration(1000);              // 动画时长1秒
        // 无限循环
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        // 设置循环模式为往返
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        purchaseButton.startAnimation(scaleAnimation);

    }

    /**
     * Sets up the intro ViewPager2, keeps the indicator and captions in step with the selected
     * page, and starts a 3-second page loop on videohandler.
     */
    private void loadVideoData() {

        viewPager = findViewById(R.id.viewPager);
        customIndicator = findViewById(R.id.customIndicator);
        txt_title = findViewById(R.id.txt_title);
        txt_content = findViewById(R.id.txt_content);

        // 创建适配器
        IntroAdapter adapter = new IntroAdapter(this);
        viewPager.setAdapter(adapter);
        // The indicator gets its dot count once here, so it assumes the adapter's item count does
        // not change later.
        customIndicator.setCount(adapter.getItemCount());
        customIndicator.setSelectedPosition(0);

        // 注册页面切换回调
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                customIndicator.setSelectedPosition(position);
                // Captions key off the end of the list: the second-to-last page and the last page
                // have their own text, and every earlier page shares the default caption.
                if (position == adapter.getItemCount() - 2) {
                    txt_title.setText("VR景点");
                    txt_content.setText("手机上逛景点，体验云旅游");
                } else if (position == adapter.getItemCount() - 1) {
                    txt_title.setText("历史影像");
                    txt_content.setText("查询城市历史影像，感受城市变迁");
                } else {
                    txt_title.setText("高清卫星地图");
                    txt_content.setText("高清呈现每一处山川地貌，良好的视觉体验");
                }
                // 确保页面可见后初始化视频
                if (position < adapter.getItemCount() - 1) {  // 排除最后一页
                    // ViewPager2's fragment adapters tag page fragments "f" plus the item id, so
                    // with position ids this finds the page after the current one. If that
                    // fragment does not exist yet the lookup gives null and instanceof skips the
                    // call.
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("f" + (viewPager.getCurrentItem() + 1));
                    if (fragment instanceof VideoFragment) {
                        ((VideoFragment) fragment).initializeVideo();
                    }
                }
            }
        });


        // Trace: the first run at 500 ms selects page 0 and moves currentPage to 1. Later runs
        // every 3 seconds select 1 and 2, and when currentPage reaches 3 it resets so page 0 comes
        // next. Only the first three pages take part in the loop.
        runnable = new Runnable() {
            @Override
            public void run() {
                // 循环逻辑：到第 3 页后回到首页
                if (currentPage ==3) {
                    currentPage = 0;
                }

                viewPager.setCurrentItem(currentPage++, true);

                // 每 3 秒切换一次
                videohandler.postDelayed(this, 3000);
            }
        };

        // 启动第一次动画
        videohandler.postDelayed(runnable, 500);
    }

    /**
     * Requests the plan list without a token, parses each entry into MembershipData and then
     * builds the adapter through showMembershipData.
     */
    private void loadMembershipData() {
        Map<String, Object> queryParams = new HashMap<>();
        queryParams.put("payId", 1003);

        ApiManager.makeApiCall(null, "/payConfig/query", "GET", queryParams, null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The list is replaced before parsing. A missing or mistyped key throws inside
                    // the loop, the catch logs it and showMembershipData is not reached, so no
                    // adapter is set.
                    listMship = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);

                        MembershipData mData = new MembershipData();
                        mData.setId(item.getString("id"));
                        mData.setDescribe(item.getString("describe"));
                        mData.setPay_id(item.getString("payId"));
                        mData.setVip_type(item.getString("vipType"));
                        mData.setMark(item.getString("mark"));
                        mData.setO_price(item.getString("originalPrice"));
                        mData.setPrice(item.getString("price"));
                        mData.setIsShowAli(item.getString("isShowAli"));
                        mData.setIsShowWx(item.getString("isShowWx"));
                        listMship.add(mData);
                    }

                    showMembershipData();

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

    /**
     * Builds the plan adapter, takes its selected item as the current plan and hides a payment
     * option the plan disallows. Checking the other option also moves pay_type through the
     * RadioGroup listener.
     */
    private void showMembershipData() {
        membershipAdapter = new MembershipAdapter(Membership3Activity.this, listMship);
        mshipData = membershipAdapter.getSelectedItem();

        // isShowWx = 1 时隐藏微信支付，isShowAli = 1 时隐藏支付宝支付
        if (mshipData.getIsShowWx().equals("1")) {
            // Unchecking WeChat and checking Alipay fires onCheckedChanged, which sets pay_type to
            // "1", so the order request matches the only visible option.
            wechatOption.setVisibility(View.GONE);
            wechatOption.setChecked(false);
            alipayOption.setChecked(true);
        }

        // Runs after the WeChat check, so if a plan flags both options the WeChat option ends up
        // checked.
        if (mshipData.getIsShowAli().equals("1")) {
            alipayOption.setVisibility(View.GONE);
            alipayOption.setChecked(false);
            wechatOption.setChecked(true);
        }

        membershipAdapter.setOnItemClickListener(new MembershipAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MembershipData item) {
                // The check compares object references. A tap on the plan that is already current
                // starts a purchase, and a tap on another plan only selects it; both cases then
                // reapply that plan's payment-option rules.
                if (mshipData != null && mshipData == item) {
                    paymentMethod();
                } else
                    mshipData = item;

                if (mshipData.getIsShowWx().equals("1")) {
                    wechatOption.setVisibility(View.GONE);
                    wechatOption.setChecked(false);
                    alipayOption.setChecked(true);
                }

                if (mshipData.getIsShowAli().equals("1")) {
                    alipayOption.setVisibility(View.GONE);
                    alipayOption.setChecked(false);
                    wechatOption.setChecked(true);
                }

            }
        });
        vip_recyclerView.setAdapter(membershipAdapter);
    }

    // 启动自动滚动
    private void startAutoScrolling() {
        // A fresh Handler on the main thread; onDestroy removes scrollRunnable from it.
        handler = new Handler();
        scrollRunnable = new Runnable() {
            // Steps taken so far. When it reaches the adapter's item count the runnable stops
            // reposting itself, so the ticker runs once through its lines and does not loop.
            int count = 0;

            @Override
            public void run() {
                // Example: with 18 lines it scrolls to positions 1, 2 and so on, one every 3
                // seconds, and stops after the step where count reaches 18.
                if (count < adapter.getItemCount()) {
                    recyclerView.smoothScrollToPosition(++count);
                    handler.postDelayed(this, 3000);  // 每3秒滚动一项
                }
            }
        };
        handler.postDelayed(scrollRunnable, 3000);  // 页面创建3秒后开始滚动
    }


    // 设置支付方式
    private void setupPaymentMethods() {

        // Keeps pay_type in step with the checked option. The explicit unchecks are there because
        // CustomRadioButton is used as the group's child and the opposite option is cleared by
        // hand.
        paymentMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.alipayOption) {
                    pay_type = "1";

                    wechatOption.setChecked(false);
                } else if (checkedId == R.id.wechatOption) {
                    pay_type = "0";

                    alipayOption.setChecked(false);
                }
            }

        });
    }

    /**
     * Entry point for buying the current plan, used by the purchase button and by a second tap on
     * a selected plan. It requires a plan, may require a linked WeChat account, then places a
     * fresh order.
     */
    private void paymentMethod() {
        if(mshipData == null) {
            ToolUtils.showTipInCenter(this, "请选择会员类型和支付方式");
            return;
        }

        if (pay_type.equals("0")) {

        } else if (pay_type.equals("1")) {

        }
        System.out.println("Membership2Activity " +ToolUtils.getChannel(this).equals("vivo"));
        // Only when attribution is false and the channel equals the literal checked here must the
        // user have a WeChat account linked before ordering; every other install goes straight to
        // getPayorder.
        if (spm.getIsAttribution() == false && ToolUtils.getChannel(this).equals("vivo")) {  //0 表示安装后是自然流量
            System.out.println("Membership2Activity getWechat()" +spm.getUserInfo().getWechat());
            // A WeChat value that is null, empty or the text "null" counts as not linked. The
            // login sheet opens, and after login the user has to tap purchase again.
            if (spm.getUserInfo().getWechat() == null || spm.getUserInfo().getWechat().isEmpty()
                    || spm.getUserInfo().getWechat().equals("null")) {
                ToolUtils.showTipInCenter(this, "请登录后购买会员");
                showCustomDialog();
            } else {
                isUnpay = 0;
                getPayorder();   /*    发起购买     */
            }
        } else {
            isUnpay = 0;
            getPayorder();   /*    发起购买     */
        }
    }



    // 设置购买按钮的动作
    private void setupPurchaseButton() {
        // Each tap on the pulsing button runs the same checks as a repeated plan tap.
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentMethod();
            }
        });
    }

    //发起支付
    private void getPayorder() {
        // 构建 JSON 数据
        JSONObject jsonObject = new JSONObject();
        // Example body: plan id "3" with pay_type "0" becomes {"id":3,"type":0}; both values are
        // sent as integers, not strings.
        try {
            jsonObject.put("id", Integer.parseInt(mshipData.getId())); // id 设为整数
            jsonObject.put("type", Integer.parseInt(pay_type)); // type 设为整数
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 将 JSON 数据转换为字符串
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

        // Authenticated with the stored token. The data object is read by the pay_type in effect
        // when the response arrives, so switching options while the request is in flight changes
        // which keys are parsed.
        ApiManager.makeApiCall(spm.getStringToken(), "/payConfig/Home/PayOrder", "POST", null, body, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                    // Alipay needs only the signed order string in "prepay", while WeChat needs
                    // five separate fields that are forwarded unchanged to wxPay.
                    if (pay_type.equals("1")) {  //支付宝支付
                        String prepay = jsonObject2.getString("prepay");
                        aliPayV2(prepay);
                    } else if (pay_type.equals("0")) {  //微信支付
                        // 解析后端返回的微信支付参数
                        String prepayId = jsonObject2.getString("prepayid");
                        String partnerId = jsonObject2.getString("partnerid");
                        String nonce_str = jsonObject2.getString("noncestr");
                        String timestamp = jsonObject2.getString("timestamp");
                        String sign = jsonObject2.getString("sign");

                        wxPay(prepayId, partnerId, nonce_str, timestamp, sign);
                    }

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

    //未支付订单发起支付
    private void getUnPayorder() {
        // 构建 JSON 数据
        JSONObject jsonObject = new JSONObject();
        // Re-orders the stored unpaid plan using the plan id and pay type saved with it, not the
        // current selection or pay_type.
        try {
            jsonObject.put("id", Integer.parseInt(spm.getUnpayData().getId())); // id 设为整数
            jsonObject.put("type", Integer.parseInt(spm.getUnpayData().getPayType())); // type 设为整数
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 将 JSON 数据转换为字符串
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

        // Same endpoint as getPayorder. The branch is chosen by the stored unpaid record's pay
        // type, which is read again from preferences when the response arrives.
        ApiManager.makeApiCall(spm.getStringToken(), "/payConfig/Home/PayOrder", "POST", null, body, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                    if (spm.getUnpayData().getPayType().equals("1")) {  //支付宝支付
                        String prepay = jsonObject2.getString("prepay");
                        aliPayV2(prepay);
                    } else if (spm.getUnpayData().getPayType().equals("0")) {  //微信支付
                        // 解析后端返回的微信支付参数
                        String prepayId = jsonObject2.getString("prepayid");
                        String partnerId = jsonObject2.getString("partnerid");
                        String nonce_str = jsonObject2.getString("noncestr");
                        String timestamp = jsonObject2.getString("timestamp");
                        String sign = jsonObject2.getString("sign");

                        wxPay(prepayId, partnerId, nonce_str, timestamp, sign);
                    }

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

    // 调用微信支付
    private void wxPay(String prepayId, String partnerId, String nonceStr, String timeStamp, String sign) {
        // Apart from the app id and the fixed package value, every field comes from the order
        // response; the WeChat result later arrives as a broadcast to wxPayReceiver, not as a
        // return value.
        WeChatPayManager.WeChatPayParams params = new WeChatPayManager.WeChatPayParams(
                "YOUR_WECHAT_APP_ID", // appId
                partnerId,          // partnerId
                prepayId,           // prepayId（从后端获取）
                "Sign=WXPay",       // 固定值 Sign=WXPay
                nonceStr,           // 随机字符串
                timeStamp,          // 时间戳
                sign                // 签名
        );

        weChatPayManager.startWeChatPay(params);
    }

    //调起支付宝支付
    private void aliPayV2(String orderInfo) {
        // 子线程调用
        Runnable payRunnable = new Runnable() {
            // payV2 blocks until the Alipay flow ends, so it runs on this new thread; the result
            // map is handed to mHandler instead of touching views here.
            @Override
            public void run() {
                // 调用 PayTask
                PayTask alipay = new PayTask(Membership3Activity.this);

                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true); // true 用于显示进度条

                // 输出支付结果
                Log.i("msp", result.toString());

                // 通过Handler将支付结果发送回主线程
                Message msg = new Message();
                // what = 1 is the only case mHandler handles; any other value would be ignored.
                msg.what = 1;  // 1表示支付结果
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 启动线程调用支付
        Thread payThread = new Thread(payRunnable);
        // One thread per payment attempt; nothing here joins it or keeps a reference after start.
        payThread.start();
    }

    /**
     * Created at field initialisation, so it runs on the main thread and can update views and
     * dialogs after the Alipay worker thread posts its result.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult(); // 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        UnpayData data = spm.getUnpayData();
                        // Success clears the stored unpaid order by zeroing its pay time, which
                        // the other code reads as having no pending order.
                        data.setPayTime(0);
                        spm.saveUnpayData(data);
                        GlobalConstants.UNPAY_ORDER_SHOW = 0;

                        // Only a payment launched from the unpaid-order dialog has that dialog and
                        // its countdown open, so only then are they closed.
                        if (isUnpay == 1) {
                            if (countDownUnpayTimer != null) {
                                countDownUnpayTimer.cancel();
                                countDownUnpayTimer = null;
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        // Runs after the unpaid record is cleared and before the toast, and ends
                        // by finishing this activity.
                        goToSettingFragment();
                        ToolUtils.showTipInCenter(Membership3Activity.this, "支付宝支付成功", 1);
                    } else {
                        // A new unpaid record is written only when no stored order is still inside
                        // its window, so a live record is never overwritten. The record stores the
                        // plan's prices, Alipay as pay type and a deadline ten minutes from now.
                        if (ToolUtils.getTimeDifference(spm.getUnpayData().getPayTime()) <= 0 && mshipData != null) {
                            GlobalConstants.UNPAY_ORDER_SHOW = 0;
                            UnpayData data = new UnpayData();
                            data.setId(mshipData.getId());
                            data.setPrice(mshipData.getPrice());
                            data.setOriginalPrice(mshipData.getO_price());
                            data.setPayType("1");
                            data.setPayTime(System.currentTimeMillis() + 600000);
                            spm.saveUnpayData(data);

                        }

                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        ToolUtils.showTipInCenter(Membership3Activity.this, "支付失败", 1);
                    }
                    break;
            }
        }
    };

    /**
     * Finishes in every case. Launched from the intro it opens MainActivity; otherwise it starts
     * loadMineData, whose callback runs after this screen is gone and works through preferences,
     * the view model and MainActivity's static switch.
     */
    private void goToSettingFragment() {
        if (activity_id != null && activity_id.equals("introActivity")) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);   //启动mainActivity
        } else
            loadMineData();

        finish();
    }

    //处理安全区域
    private void handleSystemInsets() {
        // Listens on the root content view, so the bottom padding follows the system bars' inset
        // whenever insets change.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Horizontal padding of 32 is in raw pixels, while the bottom padding equals the
            // system bar height so the purchase area sits above the navigation bar. The insets are
            // returned unconsumed for child views.
            ms_lay.setPadding(32, 0, 32, systemInsets.bottom);
            return insets;
        });
    }


    @Override
    protected void onDestroy() {
        // Cleans up everything that would otherwise outlive the screen: the ticker and pager
        // callbacks, the broadcast receiver and the self-restarting discount timer.
        super.onDestroy();
         // 清除待执行的消息和回调
        // 在 Activity 销毁时清理 Handler 和 Runnable
        if (handler != null) {
            handler.removeCallbacks(scrollRunnable);
        }

        if (videohandler != null) {
            videohandler.removeCallbacks(runnable);
        }

        if (wxPayReceiver != null) {
            unregisterReceiver(wxPayReceiver);
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Builds the unpaid-order offer dialog: it shows the stored price with a gradient and the
     * struck-through original price, and counts down the record's remaining window. Agree
     * re-orders the stored plan, and cancel stops the countdown and closes the dialog.
     */
    private void showPrivacyPolicyDialog() {
        // 创建自定义布局
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.RoundedAlertDialog);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_unpay, null);
        builder.setView(dialogView);

        // 创建并显示对话框
        dialog = builder.create();  // 创建 dialog
        // Not cancelable, so the dialog only closes through its buttons, the countdown's end or a
        // successful payment.
        dialog.setCancelable(false);

        // 获取并设置布局中的控件
        txt_dialogunpay_hour = dialogView.findViewById(R.id.txt_dialogunpay_hour);
        txt_dialogunpay_min = dialogView.findViewById(R.id.txt_dialogunpay_min);
        txt_dialogunpay_sec = dialogView.findViewById(R.id.txt_dialogunpay_sec);

        TextView gradientTextView = dialogView.findViewById(R.id.gradientTextView);
        gradientTextView.setText("特惠价￥" + spm.getUnpayData().getPrice());

        // Auto-size lets the price text shrink from 40sp down to 20sp in 1sp steps to fit its box.
        gradientTextView.setAutoSizeTextTypeUniformWithConfiguration(20, 40, 1, TypedValue.COMPLEX_UNIT_SP);

        // The gradient spans the measured width of the price text and its text size, running
        // diagonally from the top-left, so its end colour lands at the text's end. CLAMP repeats
        // the edge colours beyond that span.
        float width = gradientTextView.getPaint().measureText(gradientTextView.getText().toString());
        float height = gradientTextView.getTextSize();
        int[] colors = new int[]{Color.parseColor("#FF883F"), Color.parseColor("#FE3434"), Color.parseColor("#FE3434")};
        LinearGradient linearGradient = new LinearGradient(0, 0, width, height, colors, null, Shader.TileMode.CLAMP);

        gradientTextView.getPaint().setShader(linearGradient);
        gradientTextView.invalidate();

        TextView txt_oldprice = dialogView.findViewById(R.id.txt_oldprice);
        String priceText = "原价" + spm.getUnpayData().getOriginalPrice() + "元";
        String formattedText = "<strike>" + priceText + "</strike>";
        // The strike tag makes Html.fromHtml render the original price with a line through it.
        txt_oldprice.setText(Html.fromHtml(formattedText));

        Button agreeButton = dialogView.findViewById(R.id.agreeButton);
        TextView cancelButton = dialogView.findViewById(R.id.cancelButton);

        // isUnpay is set before ordering so the success paths know to close this dialog and its
        // timer.
        agreeButton.setOnClickListener(v -> {
            isUnpay = 1;
            getUnPayorder();
        });

        cancelButton.setOnClickListener(v -> {
            if (countDownUnpayTimer != null) {
                countDownUnpayTimer.cancel();
                countDownUnpayTimer = null;
            }
            dialog.dismiss();
        });


        dialog.show();

        // The countdown starts only for a record still inside its window; an expired record shows
        // the dialog without a running timer.
        timeUnpayLeftInMillis = ToolUtils.getTimeDifference(spm.getUnpayData().getPayTime());
        if (timeUnpayLeftInMillis > 0) {  // 获取到未来的时间戳
            if (countDownUnpayTimer != null) {
                countDownUnpayTimer.cancel();
                countDownUnpayTimer = null;
            }
            startDialogTimer(dialog);
        }


        // 设置对话框宽度为屏幕宽度的 85%
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Applied after show() so the window exists; for example a 1080 px wide screen gives a 918
        // px dialog.
        int screenWidth = displayMetrics.widthPixels;

        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout((int) (screenWidth * 0.85), WindowManager.LayoutParams.WRAP_CONTENT);
        }


    }

    /**
     * Counts down timeUnpayLeftInMillis in 1-second ticks, refreshing the dialog's digits on each
     * tick and dismissing the dialog passed in when time runs out.
     */
    private void startDialogTimer(AlertDialog dialog) {
        countDownUnpayTimer = new CountDownTimer(timeUnpayLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeUnpayLeftInMillis = millisUntilFinished;
                updateCountDownUnpayText();
            }

            @Override
            public void onFinish() {
                // Zeroing first makes the last refresh show 00:00:00 before the dialog closes.
                timeUnpayLeftInMillis = 0;
                updateCountDownUnpayText();
                countDownUnpayTimer.cancel();  // 确保停止计时器
                countDownUnpayTimer = null;  // 清空引用

                // 关闭 Dialog
                dialog.dismiss();  // 确保倒计时结束后关闭 Dialog
            }
        }.start();
    }

    /**
     * Counts timepayInMillis down in 1-second ticks. When it finishes it moves the shared deadline
     * 24 hours ahead and starts a new timer, so the countdown repeats until onDestroy cancels it.
     */
    private void startPayTimer() {
        countDownTimer = new CountDownTimer(timepayInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 剩余时间（毫秒）赋值给成员变量
                timepayInMillis = millisUntilFinished;
                updateCountDownText(); // 更新UI显示剩余时间
            }

            @Override
            public void onFinish() {
                // 倒计时完成后，重置 GlobalConstants.DISCOUNT_TIME
                GlobalConstants.DISCOUNT_TIME = System.currentTimeMillis() + 86400000; // 再次设置为24小时后的时间戳
                // Recomputed from the new deadline so the next timer starts from a full 24 hours.
                timepayInMillis = ToolUtils.getTimeDifference(GlobalConstants.DISCOUNT_TIME);

                // 重新启动倒计时（递归调用）
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                startPayTimer();
            }
        };

        // 开始倒计时
        countDownTimer.start();
    }


    /**
     * Example: 3,725,000 ms is 3725 s, giving hours 1, minutes 2 and seconds 5, shown as 01, 02
     * and 05. Hours are not capped, so 100 hours would show as 100.
     */
    private void updateCountDownText() {
        // 转换剩余时间为小时、分钟、秒
        int hours = (int) (timepayInMillis / 1000) / 3600;
        int minutes = (int) ((timepayInMillis / 1000) % 3600) / 60;
        int seconds = (int) (timepayInMillis / 1000) % 60;

        // 格式化并显示在 TextView 中
        txt_pay_hour.setText(String.format("%02d", hours));
        txt_pay_min.setText(String.format("%02d", minutes));
        txt_pay_sec.setText(String.format("%02d", seconds));
    }

    /**
     * Same arithmetic as updateCountDownText, applied to the unpaid-order window and the dialog's
     * text views; it needs the dialog views set by the offer dialog first.
     */
    private void updateCountDownUnpayText() {
        // 转换剩余时间为小时、分钟、秒
        int hours = (int) (timeUnpayLeftInMillis / 1000) / 3600;
        int minutes = (int) ((timeUnpayLeftInMillis / 1000) % 3600) / 60;
        int seconds = (int) (timeUnpayLeftInMillis / 1000) % 60;

        // 格式化并显示在 TextView 中
        txt_dialogunpay_hour.setText(String.format("%02d", hours));
        txt_dialogunpay_min.setText(String.format("%02d", minutes));
        txt_dialogunpay_sec.setText(String.format("%02d", seconds));
    }

    /**
     * Fetches the profile with the stored token, saves it as the user info and tells the rest of
     * the app to switch to fragment 3 and flag isShowChangeHDLayer.
     */
    private void loadMineData() {
        Map<String, Object> queryParams = new HashMap<>();

        ApiManager.makeApiCall(spm.getStringToken(), "/mine/mine", "GET", queryParams, null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // 处理成功返回
                try {
                    UserData userData = new UserData();

                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonObject2 = jsonObject.getJSONObject("data");

                    // Every key is required: a missing field throws, the catch logs it, and
                    // nothing is saved or switched.
                    userData.setId(jsonObject2.getString("userId"));//id
                    userData.setNickname(jsonObject2.getString("nickname"));//昵称
                    userData.setAvatar(jsonObject2.getString("avatar"));//头像
                    userData.setMobile(jsonObject2.getString("mobile"));//手机号
                    userData.setWechat(jsonObject2.getString("wechat"));//绑定的微信
                    userData.setVipDeadline(jsonObject2.getString("vipDeadline"));//过期时间
                    userData.setVip(jsonObject2.getBoolean("isVip"));//vip

                    spm.saveUserInfo(userData);
                    // The view model is told first, then MainActivity's static switch moves to the
                    // page at index 3.
                    viewModel.selectItem(-3);
                    MainActivity.switchToFragment(3);  //我的页面
                    GlobalConstants.isShowChangeHDLayer = true;

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable e) {
                // 处理错误
                Log.e("API", "Error: " + e.getMessage());
            }
        });

    }

    /**
     * Colours the first occurrence of each listed phrase in the intro description.
     * LinkMovementMethod is needed for spans to receive touches, and the transparent highlight
     * removes the pressed background.
     */
    private void initializeClickableSpans(TextView textView) {
        String fullText = textView.getText().toString();

        SpannableString spannableString = new SpannableString(fullText);
        makeTextClickable(spannableString, "1千万", Color.parseColor("#FD8831"));
        makeTextClickable(spannableString, "3年", Color.parseColor("#FD8831"));

        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Finds clickableText with indexOf and covers it with a ClickableSpan whose drawing uses the
     * given colour without underline. Example: a phrase at index 10 with length 2 spans 10 to 12.
     */
    private void makeTextClickable(SpannableString spannableString, final String clickableText, int color) {
        String text = spannableString.toString();
        int startIndex = text.indexOf(clickableText);
        int endIndex = startIndex + clickableText.length();

        // Returns when the phrase is absent, so a missing phrase leaves the text unchanged and no
        // span is set with a negative start.
        if (startIndex == -1) return;

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                clickableText.equals("");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        };

        spannableString.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Shows a bottom sheet asking the user to log in with WeChat before buying. The login button
     * needs the agreement checkbox; without it the consent dialog opens and can start the login
     * itself.
     */
    private void showCustomDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.HalfRoundedAlertDialog);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_wxlogin, null);
        builder.setView(dialogView);

        ImageView closedialog =dialogView.findViewById(R.id.iv_close);
        LinearLayout loginBtn = dialogView.findViewById(R.id.wechat_login_button);

        // 获取 CheckBox
        CheckBox cbAgree = dialogView.findViewById(R.id.cbAgree);
        TextView tvUserAgreement = dialogView.findViewById(R.id.tvUserAgreement);
        TextView tvPrivacyPolicy = dialogView.findViewById(R.id.tvPrivacyPolicy);
        // 创建并显示对话框
        AlertDialog dialog = builder.create();
        dialog.show();

        // Gravity and full width are applied after show(), when the dialog window exists, so the
        // sheet spans the screen and sits at the bottom.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM); // 设置底部显示
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度为全屏
            window.setAttributes(params);
        }

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the box checked the login starts immediately and the sheet closes. The
                // login result comes back later as a WX_LOGIN broadcast.
                if (cbAgree.isChecked()) {
                    //满足条件跳转微信
                    weChatPayManager.loginWithWeChat();
                    dialog.dismiss();
                } else {
                    showPrivacyPolicyDialog(dialog);
                }
            }
        });

        closedialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Membership3Activity.this, WebViewActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "https://agreements.example/prod/xymap/user_agreement.html");
                startActivity(intent);
            }
        });

        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Membership3Activity.this, WebViewActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", "https://agreements.example/prod/xymap/privacy.html");
                startActivity(intent);
            }
        });

    }

    /**
     * Consent dialog shown when login is tapped without the agreement box checked; both buttons
     * close it together with the login sheet passed in as dia, and agree also starts the WeChat
     * login.
     */
    private void showPrivacyPolicyDialog(AlertDialog dia) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.RoundedAlertDialog);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_privacy_policy, null);
        builder.setView(dialogView);

        // 创建并显示对话框
        AlertDialog dialog = builder.create();
        // Not cancelable, so the user must agree or cancel.
        dialog.setCancelable(false);

        TextView title = dialogView.findViewById(R.id.title);
        title.setText("温馨提示");
        TextView content = dialogView.findViewById(R.id.content);
        content.setVisibility(View.GONE);
        Button agreeButton = dialogView.findViewById(R.id.agreeButton);
        agreeButton.setText("同意并登录");
        TextView cancelButton = dialogView.findViewById(R.id.cancelButton);

        TextView txt_content2 = dialogView.findViewById(R.id.txtContent);
        txt_content2.setText("为了更好的保障您的合法权益，请您阅读并同意《用户协议》及《隐私政策》，我们将严格保护您的个人信息安全。");
        initializeClickableSpans2(txt_content2);

        // Login starts before both dialogs close. Its outcome comes back as a WX_LOGIN broadcast
        // handled by wxPayReceiver.
        agreeButton.setOnClickListener(v -> {
            weChatPayManager.loginWithWeChat();
            dialog.dismiss();
            dia.dismiss();
        });

        cancelButton.setOnClickListener(v -> {
            dialog.dismiss();
            dia.dismiss();
        });

        dialog.show();

        // 设置对话框宽度为屏幕宽度的 85%
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout((int) (screenWidth * 0.85), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Turns the two agreement names in the consent text into links; the text is set just before
     * this call, so both phrases are present.
     */
    private void initializeClickableSpans2(TextView textView) {
        String fullText = textView.getText().toString();

        SpannableString spannableString = new SpannableString(fullText);
        makeTextClickable2(spannableString, "用户协议", Color.parseColor("#357ABD"));
        makeTextClickable2(spannableString, "隐私政策", Color.parseColor("#357ABD"));

        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    private void makeTextClickable2(SpannableString spannableString, final String clickableText, int color) {
        String text = spannableString.toString();
        int startIndex = text.indexOf(clickableText);
        if (startIndex == -1) return;
        int endIndex = startIndex + clickableText.length();
        // Any phrase other than the user agreement opens the privacy page, which covers both
        // phrases used here.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 在这里处理点击后的跳转事件
                if (clickableText.equals("用户协议")) {
                    Intent intent = new Intent(Membership3Activity.this, WebViewActivity.class);
                    intent.putExtra("title", "用户协议");
                    intent.putExtra("url", "https://agreements.example/prod/xymap/user_agreement.html");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Membership3Activity.this, WebViewActivity.class);
                    intent.putExtra("title", "隐私政策");
                    intent.putExtra("url", "https://agreements.example/prod/xymap/privacy.html");
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(color);  // 设置链接文字颜色
                ds.setUnderlineText(false);  // 取消下划线
            }
        };
        spannableString.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Sends the login code from the WX_LOGIN_SUCCESS broadcast to the server and merges the reply
     * into the stored user info, so a later paymentMethod check sees the linked WeChat account.
     */
    private void doLoginSuccess(String code) {
        // 构建 JSON 对象
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 将 JSON 数据转换为字符串
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        ApiManager.makeApiCall(spm.getStringToken(), "/mine/login/wx", "POST", null, body, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Starts from the saved user and overwrites only the WeChat link, avatar, VIP
                    // flag and deadline, leaving other stored fields as they were.
                    UserData userData = spm.getUserInfo();

                    JSONObject jsonObject2 = new JSONObject(response);
                    JSONObject jsonObject3 = jsonObject2.getJSONObject("data");
                    userData.setWechat(jsonObject3.getString("Wechat"));//绑定的微信
                    userData.setAvatar(jsonObject3.getString("avatar"));//头像
                    // The reply's "isvip" is an integer: 0 means not VIP and any other value means
                    // VIP.
                    if (jsonObject3.getInt("isvip") == 0)
                        userData.setVip(false);
                    else
                        userData.setVip(true);
                    userData.setVipDeadline(jsonObject3.getString("vipDeadline"));//过期时间

                    spm.saveUserInfo(userData);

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

    /**
     * Handles WeChat pay and login results broadcast inside the app. Pay success clears the unpaid
     * record, closes the offer dialog if it started the payment, refreshes the profile and
     * finishes. Cancel or failure may store a new unpaid record, and login outcomes show tips or
     * save the login.
     */
    private BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zenrera.hdearth.WX_PAY_SUCCESS".equals(action)) {
                UnpayData data = spm.getUnpayData();
                data.setPayTime(0);
                spm.saveUnpayData(data);
                GlobalConstants.UNPAY_ORDER_SHOW = 0;
                // 支付成功
                if (isUnpay == 1) {
                    if (countDownUnpayTimer != null) {
                        countDownUnpayTimer.cancel();
                        countDownUnpayTimer = null;  // 清空引用
                    }
                    // The field is only non-null after the offer dialog was built; isUnpay 1 means
                    // the payment came from that dialog.
                    if (dialog != null) {
                        dialog.dismiss();  // 关闭未支付订单弹窗
                    }
                }

                // The success tip is shown only on the path that also opens MainActivity;
                // otherwise the screen closes with no tip.
                if (activity_id != null && activity_id.equals("introActivity")) {
                    Intent intent2 = new Intent(Membership3Activity.this, MainActivity.class);
                    startActivity(intent2);   //启动mainActivity
                    ToolUtils.showTipInCenter(Membership3Activity.this, "微信支付成功", 1);
                }

                // The profile request is started before finish(), and its callback saves the
                // refreshed user and switches MainActivity's page.
                loadMineData();

                finish();
            } else if ("com.zenrera.hdearth.WX_PAY_CANCEL".equals(action)) {  //未支付
                // Like the Alipay failure path, a new record is written only when no stored order
                // is still inside its window; here the pay type is "0" so a later offer re-orders
                // through WeChat.
                if (ToolUtils.getTimeDifference(spm.getUnpayData().getPayTime()) <= 0 && mshipData != null) {
                    // 用户取消支付
                    GlobalConstants.UNPAY_ORDER_SHOW = 0;
                    UnpayData data = new UnpayData();
                    data.setId(mshipData.getId());
                    data.setPrice(mshipData.getPrice());
                    data.setOriginalPrice(mshipData.getO_price());
                    data.setPayType("0");
                    data.setPayTime(System.currentTimeMillis() + 600000);
                    spm.saveUnpayData(data);
                }
                if (activity_id != null && activity_id.equals("introActivity")) {
                    ToolUtils.showTipInCenter(Membership3Activity.this, "微信支付取消", 1);
                }

            } else if ("com.zenrera.hdearth.WX_PAY_FAILED".equals(action)) {
                // Same record as the cancel branch, so a failed and a cancelled WeChat payment
                // lead to the same later offer.
                if (ToolUtils.getTimeDifference(spm.getUnpayData().getPayTime()) <= 0 && mshipData != null) {
                    GlobalConstants.UNPAY_ORDER_SHOW = 0;
                    UnpayData data = new UnpayData();
                    data.setId(mshipData.getId());
                    data.setPrice(mshipData.getPrice());
                    data.setOriginalPrice(mshipData.getO_price());
                    data.setPayType("0");
                    data.setPayTime(System.currentTimeMillis() + 600000);
                    spm.saveUnpayData(data);
                }

                if (activity_id != null && activity_id.equals("introActivity")) {
                    ToolUtils.showTipInCenter(Membership3Activity.this, "微信支付失败", 1);
                }

            }  else if ("com.zenrera.hdearth.WX_LOGIN_SUCCESS".equals(action)) {
                // 微信登录成功，用授权码登录
                String code = intent.getStringExtra("code");
                // The tip is shown right away, before the server login finishes, and is shown even
                // if that request fails.
                doLoginSuccess(code);
                ToolUtils.showTipInCenter(Membership3Activity.this, "微信登录成功", 1);
            } else if ("com.zenrera.hdearth.WX_LOGIN_CANCEL".equals(action)) {
                ToolUtils.showTipInCenter(Membership3Activity.this, "微信登录取消", 1);
            } else if ("com.zenrera.hdearth.WX_LOGIN_DENIED".equals(action)) {
                ToolUtils.showTipInCenter(Membership3Activity.this, "微信登录被拒绝", 1);

            } else if ("com.zenrera.hdearth.WX_LOGIN_ERROR".equals(action)) {
                ToolUtils.showTipInCenter(Membership3Activity.this, "微信登录错误", 1);

            } else if ("com.zenrera.hdearth.WX_LOGIN_EXIT".equals(action)) {
                // 刷新用户信息
                loadMineData();
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Launched from the intro, going back opens MainActivity so the user lands on the main
        // screen.
        if (activity_id != null && activity_id.equals("introActivity")) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);  // 启动 MainActivity
            finish();
        } else
            finish();
    }
}
