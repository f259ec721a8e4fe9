/*
 * Runs the membership purchase screen. It shows a guide pager with thumbnails, a scrolling ticker,
 * plan cards and payment options, and a discount countdown that restarts every 24 hours. Plans
 * come from one or two /payConfig/query calls whose rows are merged into one list before the
 * adapter is attached. A purchase posts to /payConfig/Home/PayOrder and then hands the server's
 * fields to the Alipay SDK on a worker thread, or to WeChatPayManager, whose outcomes arrive as
 * broadcasts. Success paths clear the stored unpaid order, upload pending events, refresh user
 * info and leave the screen. Failures store a ten-minute unpaid-order record, and page-stay and
 * page-close events are each recorded at most once.
 */
package com.zenrera.hdearth.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.zenrera.hdearth.adapter.IntroAdapter3;
import com.zenrera.hdearth.adapter.MembershipAdapter2;
import com.zenrera.hdearth.entity.MembershipData;
import com.zenrera.hdearth.entity.UnpayData;
import com.zenrera.hdearth.entity.UserData;
import com.zenrera.hdearth.fragment.ViewFragment3;
import com.zenrera.hdearth.utils.ApiManager;
import com.zenrera.hdearth.utils.EventUploadManager;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.PayResult;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.SharedViewModel;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.view.BroadcastLayoutManager;
import com.zenrera.hdearth.view.CustomIndicatorView;
import com.zenrera.hdearth.view.CustomRadioButton;
import com.zenrera.hdearth.view.RoundedImageView;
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

/**
 * State is set up in onCreate and torn down in onDestroy, which removes the handler callbacks,
 * unregisters the receiver and cancels the discount and cheap-plan timers. Payment results reach
 * this class by two routes: Alipay results come through mHandler, and WeChat results come through
 * wxPayReceiver. Both routes end in goToSettingFragment, and every exit passes through the
 * overridden finish().
 */
public class Membership2Activity extends BaseActivity {
    /**
     * These pay ids are sent as the payId query parameter. Rows from the 1004 request are always
     * placed before the 1003 rows, and hasCheapMember finds them by comparing pay_id with "1004".
     */
    private static final int STANDARD_MEMBERSHIP_PAY_ID = 1003;
    private static final int CHEAP_MEMBER_PAY_ID = 1004;
    /**
     * This counts the /payConfig/query calls still outstanding. loadMembershipData() sets it to 1
     * or 2, and each success or failure callback decrements it. The merged list is shown only when
     * it reaches zero.
     */
    private int pendingMembershipRequests;
    private CustomIndicatorView customIndicator;
    private RadioGroup paymentMethodGroup;
    private CustomRadioButton wechatOption,alipayOption;
    private Button purchaseButton;
    private LinearLayout ms_lay;
    /**
     * The dialog countdown views are filled in only when the unpaid-order dialog is built.
     * updateCountDownUnpayText must not run before that dialog exists.
     */
    private TextView txt_membership,txt_intro_desc,txt_dialogunpay_hour,txt_dialogunpay_min,txt_dialogunpay_sec;
    private CountDownTimer countDownTimer,countDownUnpayTimer;
    private CountDownTimer cheapMemberCountDownTimer;
    private MembershipAdapter2 membershipAdapter;
    private TextView txt_pay_hour,txt_pay_min,txt_pay_sec;
    private WeChatPayManager weChatPayManager;
    private SharedPreferencesManager spm;
    private SharedViewModel viewModel;
    private AlertDialog dialog;
    /**
     * "0" means WeChat and "1" means Alipay. The radio listener keeps this value in step with the
     * checked option, and getPayorder sends it as the integer type field and uses it to pick which
     * payment SDK to launch.
     */
    private String pay_type = "0";
    /**
     * These hold the remaining milliseconds of the unpaid-order countdown and of the discount
     * countdown. Each timer tick overwrites them, and the matching update method formats them into
     * hours, minutes and seconds.
     */
    private long timeUnpayLeftInMillis = 0,timepayInMillis = 0;
    /**
     * This is the selected plan. It stays null until showMembershipData runs. paymentMethod
     * refuses to order while it is null, and the failure paths copy its id and prices into the
     * stored unpaid-order record.
     */
    private MembershipData mshipData=null;
    /**
     * This is 1 when the current order was started from the unpaid-order dialog and 0 for a normal
     * purchase. On success, a value of 1 also cancels the dialog timer and dismisses the dialog.
     */
    private int isUnpay = 0;
    private ImageView backButton,closeButton;
    /**
     * These come straight from the intent extras and may be null, which is why every comparison
     * checks for null first. An activity_id of "introActivity" changes the buttons, the close
     * target and where success leads.
     */
    private String activity_id = "";
    private String type = "";
    /**
     * This handler drives the guide pager's auto-advance through runnable. onDestroy removes that
     * runnable from it.
     */
    private  Handler videohandler = new Handler();
    /**
     * This is the page index the next auto-advance run will show. Thumbnail clicks and a non-zero
     * showIndex overwrite it, so the auto-advance continues from the page the user picked.
     */
    private int currentPage=0;
    /**
     * This is the start page from the "showindex" extra. onCreate reads it before loadVideoData,
     * which uses it to choose the first page and the highlighted thumbnail.
     */
    private int showIndex=0;
    /**
     * When this extra is true, a successful payment refreshes user info and then ends with
     * setResult(RESULT_OK). It does not start MainActivity or switch its tab.
     */
    public static final String EXTRA_RETURN_TO_MAP_AFTER_PURCHASE = "return_to_map_after_purchase";
    private boolean returnToMapAfterPurchase = false;
    private HorizontalScrollView guideScroll;
    /**
     * This handler only carries payStayRunnable. It is cleared on success, on close tracking and
     * in onDestroy.
     */
    private final Handler payEventHandler = new Handler();
    /**
     * These fields make each analytics event fire once. The enter time is set in onCreate, each
     * flag is only ever set to true, and paymentCompleted suppresses both the stay event and the
     * close event.
     */
    private long payPageEnterTimeMs = 0L;
    private boolean payPageCloseTracked = false;
    private boolean payPageStayOver20Recorded = false;
    private boolean paymentCompleted = false;
    /**
     * This is posted 20 seconds after onCreate. It records the stay event only if neither it nor
     * trackPayPageCloseIfNeeded has recorded it already and no payment has completed.
     */
    private final Runnable payStayRunnable = new Runnable() {
        @Override
        public void run() {
            if (!payPageStayOver20Recorded && !paymentCompleted) {
                EventUploadManager.getInstance().recordPayPageStayOver20Seconds();
                payPageStayOver20Recorded = true;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership2);
        // This global flag is written on every creation of this screen.
        GlobalConstants.isInternalActivity = true;
        Intent intent = getIntent();
        activity_id = intent.getStringExtra("activity_id");
        type = intent.getStringExtra("type");
        returnToMapAfterPurchase = intent.getBooleanExtra(EXTRA_RETURN_TO_MAP_AFTER_PURCHASE, false);

        // A type of "vip" only adds a centered tip and changes nothing else on the screen.
        if (type!= null && type.equals("vip")){
            ToolUtils.showTipInCenter(this,"此功能为付费会员专属");
        }
        // The enter time and the 20-second stay timer start before any view work.
        // trackPayPageCloseIfNeeded measures the stay duration from this timestamp.
        payPageEnterTimeMs = System.currentTimeMillis();
        payEventHandler.postDelayed(payStayRunnable, 20_000L);

        // This must run before loadVideoData, because that method reads showIndex to select the
        // initial page.
        showIndex = intent.getIntExtra("showindex", 0);
        loadVideoData();
        // The same app id string is passed again inside the parameters that wxPay builds.
        weChatPayManager = new WeChatPayManager(this,"YOUR_WECHAT_APP_ID");
        spm = new SharedPreferencesManager(this); // 初始化 SharedPreferencesManager
        // 在 Activity/Fragment 中获取 ViewModel
        viewModel = new ViewModelProvider(this).get(SharedViewModel.class);
        // 初始化控件
        paymentMethodGroup = findViewById(R.id.paymentMethodGroup);
        wechatOption = findViewById(R.id.wechatOption);
        alipayOption = findViewById(R.id.alipayOption);
        purchaseButton = findViewById(R.id.purchaseButton);
        ms_lay = findViewById(R.id.ms_lay);
        txt_membership = findViewById(R.id.txt_membership);
        backButton = findViewById(R.id.backButton);
        closeButton = findViewById(R.id.closeButton);

        // Entered from the intro flow, the screen shows a close button in place of back and a
        // different purchase label. Closing from there goes to MainActivity.
        if (activity_id!= null&&activity_id.equals("introActivity")){
            backButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            purchaseButton.setText("继续");
        }else {
            backButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            purchaseButton.setText("立即购买");
        }

        // finish() is overridden, so this back button also records the page-close event.
        backButton.setOnClickListener(view -> {finish();});

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intro entry starts MainActivity before finishing. Either branch records the
                // close event through the finish() override.
                if (activity_id!= null&&activity_id.equals("introActivity")){
                    Intent intent = new Intent(Membership2Activity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    finish();
                }
            }
        });

        txt_membership.setOnClickListener(view -> {
            Intent webIntent = new Intent(this, WebViewActivity.class);
            webIntent.putExtra("title", "用户付费及VIP会员服务协议"); // 获取标题
            webIntent.putExtra("url", "https://agreements.example/vip_agreement.html"); // 获取文件路径
            startActivity(webIntent);
        });

        // These three views show the discount countdown. updateCountDownText writes them on every
        // tick of startPayTimer.
        txt_pay_hour = findViewById(R.id.txt_pay_hour);
        txt_pay_min = findViewById(R.id.txt_pay_min);
        txt_pay_sec = findViewById(R.id.txt_pay_sec);

        txt_intro_desc = findViewById(R.id.txt_intro_desc);

        // recyclerView is a field declared further down. It shows the ticker lines with a custom
        // layout manager and a fade animator, and startAutoScrolling advances it.
        recyclerView = findViewById(R.id.recyclerView);
        BroadcastLayoutManager layoutManager = new BroadcastLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new FadeInOutAnimator());

        // This is a fixed set of 18 lines for the ticker. startAutoScrolling's stop condition
        // depends on the size of this list through adapter.getItemCount().
        List<String> data = Arrays.asList(
                "海阔天空 刚刚成为了终身会员",
                "林下清风 10秒前成为了终身会员",
                "晴空 20秒前成为了终身会员",
                "冷艳孤星 30秒前成为了终身会员",
                "有你的每一天 1分钟前成为了终身会员",
                "风清扬 刚刚成为了终身会员",
                "星河漫步 刚刚成为了终身会员",
                "清风晚来 刚刚成为了终身会员",
                "不一样的我 刚刚成为了终身会员",
                "天选之人 刚刚成为了终身会员",
                "白花儿 10秒前成为了终身会员",
                "嘟嘟 20秒前成为了终身会员",
                "日日小确幸 30秒前成为了终身会员",
                "铃铛小太妹 1分钟前成为了终身会员",
                "前世那段 刚刚成为了终身会员",
                "一二三四 刚刚成为了终身会员",
                "东海骄子 刚刚成为了终身会员",
                "萌萌羽 刚刚成为了终身会员"
        );

        // From here on, the adapter field holds the ticker adapter. The guide pager code uses a
        // local variable of the same name for a different adapter.
        adapter = new BroadcastTextAdapter(data);
        recyclerView.setAdapter(adapter);

        // This horizontal list holds the plan cards. With no item animator, replacing its adapter
        // after a reload redraws without item animations.
        vip_recyclerView = findViewById(R.id.vip_recyclerView);
        LinearLayoutManager vip_layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        vip_recyclerView.setLayoutManager(vip_layoutManager);
        // 禁用默认动画
        vip_recyclerView.setItemAnimator(null);
        // 初始化数据
        loadMembershipData();
        // 设置滚动
        startAutoScrolling();
        handleSystemInsets();
        setupPaymentMethods();
        setupPurchaseButton();

        // A stored pay time of 0 means there is no unpaid order. This block only recomputes the
        // remaining time and cancels any existing dialog timer. The dialog and its timer are
        // started in showPrivacyPolicyDialog().
        if (spm.getUnpayData().getPayTime()!= 0){
            timeUnpayLeftInMillis = ToolUtils.getTimeDifference(spm.getUnpayData().getPayTime());
            if (timeUnpayLeftInMillis > 0) {
                if (countDownUnpayTimer != null) {
                    countDownUnpayTimer.cancel();
                    countDownUnpayTimer = null;
                }
            }
        }

        // The discount target lives in a static field, so reopening the screen in the same process
        // continues the same deadline. If the remaining time is not above zero, the target resets
        // to now plus 86,400,000 ms. With a fresh reset the first display reads 24:00:00, and the
        // next tick reads 23:59:59.
        timepayInMillis = ToolUtils.getTimeDifference(GlobalConstants.DISCOUNT_TIME);
        if (timepayInMillis > 0) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            startPayTimer();
        }else {
            GlobalConstants.DISCOUNT_TIME=System.currentTimeMillis() + 86400000;
            timepayInMillis = ToolUtils.getTimeDifference(GlobalConstants.DISCOUNT_TIME);
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            startPayTimer();
        }

        // This reads the view's current layout text, so it must run after setContentView. It only
        // recolors two substrings.
        initializeClickableSpans(txt_intro_desc);

        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenrera.hdearth.WX_PAY_SUCCESS");
        filter.addAction("com.zenrera.hdearth.WX_PAY_CANCEL");
        filter.addAction("com.zenrera.hdearth.WX_PAY_FAILED");
        filter.addAction("com.zenrera.hdearth.WX_LOGIN_SUCCESS");
        filter.addAction("com.zenrera.hdearth.WX_LOGIN_CANCEL");
        filter.addAction("com.zenrera.hdearth.WX_LOGIN_DENIED");
        filter.addAction("com.zenrera.hdearth.WX_LOGIN_ERROR");
        filter.addAction("com.zenrera.hdearth.WX_LOGIN_EXIT");
        // 明确指定广播是否为导出的广播
        registerReceiver(wxPayReceiver, filter,Context.RECEIVER_NOT_EXPORTED);

        // 创建一个 ScaleAnimation 动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 1.1f,  // 水平缩放，从 1.0 到 1.1
                1.0f, 1.1f,  // 垂直缩放，从 1.0 到 1.1
                Animation.RELATIVE_TO_SELF, 0.5f,  // X轴中心点
                Animation.RELATIVE_TO_SELF, 0.5f  // Y轴中心点
        );
        scaleAnimation.setDuration(1000);  // 动画持续 1000 毫秒
        scaleAnimation.setRepeatCount(Animation.INFINITE);  // 无限重复
        scaleAnimation.setRepeatMode(Animation.REVERSE);  // 动画反向重复（放大 -> 缩小 -> 放大）

        // 应用动画到按钮
        purchaseButton.startAnimation(scaleAnimation);
    }

    /**
     * handler and scrollRunnable drive the ticker. runnable, declared below, drives the guide
     * pager. onDestroy removes both runnables from their handlers.
     */
    private RecyclerView recyclerView,vip_recyclerView;
    private BroadcastTextAdapter adapter;
    private Handler handler;
    private Runnable scrollRunnable;


    private ViewPager2 viewPager;
    private RoundedImageView riv_guide0,riv_guide1,riv_guide2,riv_guide3,riv_guide4;

    private Runnable runnable;

    /**
     * This sets up the guide pager with five rounded thumbnails: the initial page from showIndex,
     * a click handler per thumbnail, a 3-second auto-advance, and a page callback that keeps the
     * highlighted thumbnail in step with the shown page.
     */
    private void loadVideoData() {
        viewPager = findViewById(R.id.viewPager);
        guideScroll = findViewById(R.id.guide_scroll);
        riv_guide0 = findViewById(R.id.riv_guide0);
        riv_guide0.setCornerRadius(ToolUtils.dpToPx(10f));
        riv_guide1 = findViewById(R.id.riv_guide1);
        riv_guide1.setCornerRadius(ToolUtils.dpToPx(10f));
        riv_guide2 = findViewById(R.id.riv_guide2);
        riv_guide2.setCornerRadius(ToolUtils.dpToPx(10f));
        riv_guide3 = findViewById(R.id.riv_guide3);
        riv_guide3.setCornerRadius(ToolUtils.dpToPx(10f));
        riv_guide4 = findViewById(R.id.riv_guide4);
        riv_guide4.setCornerRadius(ToolUtils.dpToPx(10f));

        // This local adapter shadows the ticker adapter field. The onPageSelected callback below
        // uses this pager adapter for its item count.
        IntroAdapter3 adapter = new IntroAdapter3(this);
        viewPager.setAdapter(adapter);

        // Only the values 1 to 4 jump ahead. A value of 0, a negative value or anything above 4
        // leaves the pager on page 0 with the first thumbnail highlighted.
        if (showIndex == 1) {
            currentPage = showIndex;
            viewPager.setCurrentItem(showIndex);
            updateGuideSelection(1);
        } else if (showIndex == 2) {
            currentPage = showIndex;
            viewPager.setCurrentItem(showIndex);
            updateGuideSelection(2);
        } else if (showIndex == 3) {
            currentPage = showIndex;
            viewPager.setCurrentItem(showIndex);
            updateGuideSelection(3);
        } else if (showIndex == 4) {
            currentPage = showIndex;
            viewPager.setCurrentItem(showIndex);
            updateGuideSelection(4);
        } else {
            updateGuideSelection(0);
        }

        // Each thumbnail sets currentPage before moving the pager. The next auto-advance run shows
        // that page again and then carries on from the one after it.
        riv_guide0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPage = 0;
                viewPager.setCurrentItem(currentPage);
                updateGuideSelection(0);
            }
        });

        riv_guide1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPage = 1;
                viewPager.setCurrentItem(currentPage);
                updateGuideSelection(1);
            }
        });

        riv_guide2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage = 2;
                viewPager.setCurrentItem(currentPage);
                updateGuideSelection(2);
            }
        });

        riv_guide3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage = 3;
                viewPager.setCurrentItem(currentPage);
                updateGuideSelection(3);
            }
        });

        riv_guide4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage = 4;
                viewPager.setCurrentItem(currentPage);
                updateGuideSelection(4);
            }
        });

        // setCurrentItem(currentPage++) shows currentPage and only then increments it. Starting
        // from 0, the first run shows page 0 and leaves 1. After page 4, currentPage is 5 and the
        // next run wraps it to 0, matching the five thumbnails.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (currentPage == 5){
                    currentPage = 0;
                }
                viewPager.setCurrentItem(currentPage++, true); // 切换到下一个页面
                videohandler.postDelayed(this, 3000); // 每3秒切换一次
            }
        };
        // The first run comes 500 ms after setup. For showIndex 2 it shows page 2 again and leaves
        // currentPage at 3.
        videohandler.postDelayed(runnable,500); // 启动自动播放

        // Thumbnails are chosen from the end of the pager adapter's count. The last four positions
        // map to thumbnails 1 to 4, and every earlier position maps to thumbnail 0. With five
        // pages, position 1 is count minus 4 and lights thumbnail 1.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (position == adapter.getItemCount() - 4) {
                    updateGuideSelection(1);
                } else if (position == adapter.getItemCount() - 3) {
                    updateGuideSelection(2);
                } else if (position == adapter.getItemCount() - 2) {
                    updateGuideSelection(3);
                } else if (position == adapter.getItemCount() - 1) {
                    updateGuideSelection(4);
                } else {
                    updateGuideSelection(0);
                }
                // On every page except the last, this looks up the fragment tagged "f" plus the
                // current item index plus one. Only a ViewFragment3 gets initializeView(), and any
                // other lookup result is ignored.
                if (position < adapter.getItemCount() - 1) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("f" + (viewPager.getCurrentItem() + 1));
                    if (fragment instanceof ViewFragment3) {
                        ((ViewFragment3) fragment).initializeView(); // 更新下一个 Fragment 的状态
                    }
                }
            }
        });

    }

    /**
     * If any thumbnail field is still null, this returns without changing anything. Otherwise
     * exactly the thumbnail at selectedIndex is marked selected, or none is if the index is
     * outside 0 to 4, and the strip then scrolls.
     */
    private void updateGuideSelection(int selectedIndex) {
        if (riv_guide0 == null || riv_guide1 == null || riv_guide2 == null || riv_guide3 == null || riv_guide4 == null) {
            return;
        }
        RoundedImageView[] guides = new RoundedImageView[]{riv_guide0, riv_guide1, riv_guide2, riv_guide3, riv_guide4};
        for (int i = 0; i < guides.length; i++) {
            guides[i].setSelected(i == selectedIndex);
        }
        scrollGuideIntoView(selectedIndex);
    }

    /**
     * The work is posted so the strip and its child have been measured before widths are read.
     * Indexes 0 and 1 scroll to the start and 4 or more scroll to the end. Indexes 2 and 3 land at
     * one third and two thirds of the scroll range.
     */
    private void scrollGuideIntoView(int selectedIndex) {
        if (guideScroll == null) {
            return;
        }
        guideScroll.post(() -> {
            View child = guideScroll.getChildCount() > 0 ? guideScroll.getChildAt(0) : null;
            if (child == null) {
                return;
            }
            if (selectedIndex <= 0) {
                guideScroll.smoothScrollTo(0, 0);
                return;
            }

            // For example, a child 1000 px wide in a 400 px strip gives maxScroll 600, so index 2
            // goes to 200 and index 3 to 400. When the child fits inside the strip, maxScroll is 0
            // and the strip stays at the start.
            int maxScroll = Math.max(child.getWidth() - guideScroll.getWidth(), 0);
            if (maxScroll <= 0) {
                guideScroll.smoothScrollTo(0, 0);
                return;
            }

            if (selectedIndex >= 4) {
                guideScroll.smoothScrollTo(maxScroll, 0);
                return;
            }

            float progress = 0f;
            if (selectedIndex == 1) {
                progress = 0f;
            } else {
                progress = Math.max(0f, Math.min(1f, (selectedIndex - 1) / 3f));
            }
            int targetX = Math.round(maxScroll * progress);
            guideScroll.smoothScrollTo(targetX, 0);
        });
    }
    
    /**
     * listMship collects the rows of both requests. paymentMethodSec set to 1 prefers Alipay.
     * paymentMethodSecFromStandard records that the standard plan's setting has been captured, so
     * the cheap plan's setting can no longer override it.
     */
    private ArrayList<MembershipData> listMship;
    private int paymentMethodSec = 0;
    private boolean paymentMethodSecFromStandard = false;
    /**
     * This resets the list and the payment preference, then sets the pending count before starting
     * any request, because every callback decrements that count. It runs from onCreate and again
     * whenever the cheap-plan window ends, which rebuilds the cards from scratch.
     */
    private void loadMembershipData() {
        boolean showCheapMember = shouldShowCheapMember();
        listMship = new ArrayList<>();
        paymentMethodSec = 0;
        paymentMethodSecFromStandard = false;
        pendingMembershipRequests = showCheapMember ? 2 : 1;
        loadMembershipData(STANDARD_MEMBERSHIP_PAY_ID, false);
        if (showCheapMember) {
            loadMembershipData(CHEAP_MEMBER_PAY_ID, true);
        }
    }

    /**
     * Both conditions must hold: the ad-config flag must equal 1, and EventUploadManager must
     * approve the configured cheap-member event.
     */
    private boolean shouldShowCheapMember() {
        return spm.getAdConfig().getCheapMember() == 1
                && EventUploadManager.getInstance().shouldShowCheapMember(spm.getAdConfig().getCheapMemberEvent());
    }

    /**
     * Each row needs all nine keys. A missing key makes getString throw, and the exception is
     * caught below. Rows parsed before the throw are still merged because the merge sits in
     * finally.
     */
    private void loadMembershipData(int payId, boolean insertAtFront) {

        HashMap<String, Object> queryParams = new HashMap<>();
        queryParams.put("payId", payId);

        ApiManager.makeApiCall(null, "/payConfig/query", "GET",queryParams, null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {

                ArrayList<MembershipData> listTemp = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    // This reads the preferred payment method from the first row before the rows
                    // are parsed. It therefore runs even if a later row fails to parse.
                    capturePaymentMethodSec(dataArray, payId);

                    for (int i = 0; i < dataArray.length(); i++) {

                        JSONObject dataObj = dataArray.getJSONObject(i);

                        MembershipData data = new MembershipData();

                        data.setId(dataObj.getString("id"));

                        data.setDescribe(dataObj.getString("describe"));

                        data.setPay_id(dataObj.getString("payId"));

                        data.setVip_type(dataObj.getString("vipType"));

                        data.setMark(dataObj.getString("mark"));

                        data.setO_price(dataObj.getString("originalPrice"));

                        data.setPrice(dataObj.getString("price"));

                        data.setIsShowAli(dataObj.getString("isShowAli"));

                        data.setIsShowWx(dataObj.getString("isShowWx"));

                        listTemp.add(data);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Cheap rows are always placed at the front whatever order the responses
                    // arrive in. Standard [A,B] followed by cheap [C] gives [C,A,B], and cheap [C]
                    // followed by standard [A,B] also gives [C,A,B].
                    if (insertAtFront) {
                        listMship.addAll(0, listTemp);
                    } else {
                        listMship.addAll(listTemp);
                    }
                    // The count is decremented even when parsing failed, so the other request can
                    // still complete the display.
                    onMembershipDataRequestFinished();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("API", "Error: " + e.getMessage());
                // A failed request counts as finished too. If the other request returned rows,
                // those rows are still shown.
                onMembershipDataRequestFinished();
            }
        });
    }

    /**
     * Only the first row's "sec" value is read. A Number is truncated to int, a String is trimmed
     * and parsed, and a missing, null or unparseable value leaves the current preference
     * unchanged.
     */
    private void capturePaymentMethodSec(JSONArray dataArray, int payId) {
        if (dataArray.length() == 0) {
            return;
        }
        JSONObject firstData = dataArray.optJSONObject(0);
        if (firstData == null || !firstData.has("sec") || firstData.isNull("sec")) {
            return;
        }

        Object secValue = firstData.opt("sec");
        int sec;
        if (secValue instanceof Number) {
            sec = ((Number) secValue).intValue();
        } else {
            try {
                sec = Integer.parseInt(String.valueOf(secValue).trim());
            } catch (NumberFormatException e) {
                return;
            }
        }

        // Standard membership's setting takes precedence; cheap membership only
        // applies its setting while the standard one has not been captured.
        if (payId == STANDARD_MEMBERSHIP_PAY_ID || !paymentMethodSecFromStandard) {
            // Any value other than 1 is stored as 0. For example, if cheap arrives first with 1
            // the preference becomes 1, and a later standard response with 0 overwrites it to 0.
            // If standard arrives first with 0, a later cheap 1 is ignored.
            paymentMethodSec = sec == 1 ? 1 : 0;
            if (payId == STANDARD_MEMBERSHIP_PAY_ID) {
                paymentMethodSecFromStandard = true;
            }
        }
    }

    /**
     * Cards are shown only once the last request has finished and at least one row exists. If both
     * requests fail or return nothing, no adapter is attached, mshipData stays null and purchase
     * shows the select-plan tip.
     */
    private void onMembershipDataRequestFinished() {
        pendingMembershipRequests--;
        if (pendingMembershipRequests != 0 || listMship.isEmpty()) {
            return;
        }
        showMembershipData();
    }

    /**
     * This builds a new adapter over the merged list on every load. The cheap window's end time is
     * passed when cheap rows are present, and 0 otherwise. The adapter's initially selected item
     * becomes mshipData and sets the visible payment options.
     */
    private void showMembershipData() {
        boolean showCheapMember = hasCheapMember();
        membershipAdapter = new MembershipAdapter2(this, listMship,
                showCheapMember ? EventUploadManager.getInstance().getCheapMemberWindowEndTime() : 0);
        mshipData = membershipAdapter.getSelectedItem();
        updatePaymentOptions(mshipData);

        // Tapping the already-selected card starts an order, and tapping another card only selects
        // it. Either way the payment options are recomputed for the resulting selection.
        membershipAdapter.setOnItemClickListener(new MembershipAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(MembershipData item) {
                // 如果点击的是已经选中的项，第二次点击调用下单方法
                if (mshipData!=null&&mshipData == item) {
                    paymentMethod();
                } else {
                    // 如果点击的不是选中的项，更新选中的项
                    mshipData = item;

                }
                updatePaymentOptions(mshipData);
            }
        });

        vip_recyclerView.setAdapter(membershipAdapter);
        if (showCheapMember) {
            startCheapMemberCountdown();
        } else {
            stopCheapMemberCountdown();
        }
    }

    /**
     * This checks what the server returned, not the config decision. Even when
     * shouldShowCheapMember passed, the countdown starts only if some row carries pay id "1004".
     */
    private boolean hasCheapMember() {
        for (MembershipData membershipData : listMship) {
            if (String.valueOf(CHEAP_MEMBER_PAY_ID).equals(membershipData.getPay_id())) {
                return true;
            }
        }
        return false;
    }

    /**
     * This cancels any earlier countdown first. If the window has already ended, it reloads at
     * once, and shouldShowCheapMember then decides whether the cheap plan is requested again.
     * Otherwise the adapter's countdown display refreshes once a second until the end time, and
     * then the list is reloaded.
     */
    private void startCheapMemberCountdown() {
        stopCheapMemberCountdown();
        long leftMillis = EventUploadManager.getInstance().getCheapMemberWindowEndTime() - System.currentTimeMillis();
        if (leftMillis <= 0) {
            loadMembershipData();
            return;
        }
        // For example, an end time 90,000 ms away gives about 90 one-second refreshes before
        // onFinish reloads the plans.
        cheapMemberCountDownTimer = new CountDownTimer(leftMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (membershipAdapter != null) {
                    membershipAdapter.refreshCheapMemberCountdown();
                }
            }

            @Override
            public void onFinish() {
                cheapMemberCountDownTimer = null;
                loadMembershipData();
            }
        }.start();
    }

    private void stopCheapMemberCountdown() {
        if (cheapMemberCountDownTimer != null) {
            cheapMemberCountDownTimer.cancel();
            cheapMemberCountDownTimer = null;
        }
    }

    /**
     * A value of "1" in isShowWx or isShowAli hides that option. When exactly one option is
     * hidden, the other is checked. When both are hidden, the checked state is left as it was.
     */
    private void updatePaymentOptions(MembershipData data) {
        boolean hideWechat = "1".equals(data.getIsShowWx());
        boolean hideAlipay = "1".equals(data.getIsShowAli());
        wechatOption.setVisibility(hideWechat ? View.GONE : View.VISIBLE);
        alipayOption.setVisibility(hideAlipay ? View.GONE : View.VISIBLE);

        // If one option is hidden for this product, the other one is checked;
        // with both shown, sec == 1 prefers Alipay and moves it first.
        if (hideWechat && !hideAlipay) {
            alipayOption.setChecked(true);
        } else if (hideAlipay && !hideWechat) {
            wechatOption.setChecked(true);
        }
        // The Alipay preference is applied only when both options are visible. It checks Alipay
        // through the group, which fires the listener and sets pay_type to "1", and then moves
        // Alipay above WeChat.
        if (paymentMethodSec == 1 && !hideWechat && !hideAlipay) {
            paymentMethodGroup.check(R.id.alipayOption);
            moveAlipayBeforeWechat();
        }
    }

    /**
     * If Alipay already sits before WeChat, or either view is missing from the group, this does
     * nothing, so repeated calls after the first move return early. Otherwise Alipay is reinserted
     * at WeChat's index and WeChat shifts down one place.
     */
    private void moveAlipayBeforeWechat() {
        int wechatIndex = paymentMethodGroup.indexOfChild(wechatOption);
        int alipayIndex = paymentMethodGroup.indexOfChild(alipayOption);
        if (wechatIndex < 0 || alipayIndex < 0 || alipayIndex < wechatIndex) {
            return;
        }
        paymentMethodGroup.removeView(alipayOption);
        paymentMethodGroup.addView(alipayOption, wechatIndex);
    }

    /**
     * The counter lives inside the runnable and increments before each scroll. The runnable stops
     * rescheduling once the counter reaches the item count. With 18 lines, 18 runs scroll, the
     * last one at 54 seconds, and the 19th run stops the loop.
     */
    private void startAutoScrolling() {
        handler = new Handler();
        scrollRunnable = new Runnable() {
            int position = 0;

            @Override
            public void run() {
                int itemCount = adapter.getItemCount();
                if (position < itemCount) {
                    recyclerView.smoothScrollToPosition(++position);
                    handler.postDelayed(this,3000);
                }
            }
        };
        handler.postDelayed(scrollRunnable, 3000);
    }

    /**
     * The checked id is mapped to pay_type, and the other option is also unchecked directly. A
     * checked id matching neither option leaves pay_type unchanged.
     */
    private void setupPaymentMethods() {
        paymentMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.alipayOption){
                    pay_type = "1";
                    wechatOption.setChecked(false);
                }else if (checkedId == R.id.wechatOption){
                    pay_type = "0";
                    alipayOption.setChecked(false);
                }
            }
        });

    }

    /**
     * Without a selected plan this only shows a tip. On the vivo channel, while not attributed, a
     * stored WeChat value is required that is non-null, non-empty and not the text "null".
     * Otherwise the user gets a tip and the login sheet, and no order is placed. Every other
     * channel orders directly.
     */
    private void paymentMethod(){
        if (mshipData == null){
            ToolUtils.showTipInCenter(this,"请选择会员类型和支付方式");
            return;
        }

        if (pay_type.equals("0")){
        }else if (pay_type.equals("1")){

        }
        System.out.println("Membership2Activity "+ToolUtils.getChannel(this).equals("vivo"));
        if (!spm.getIsAttribution()&&ToolUtils.getChannel(this).equals("vivo")){
            System.out.println("Membership2Activity getWechat()"+spm.getUserInfo().getWechat());
            if (spm.getUserInfo().getWechat()!= null && !spm.getUserInfo().getWechat().isEmpty() && !spm.getUserInfo().getWechat().equals("null")){
                isUnpay = 0;
                getPayorder();
            }else {
                ToolUtils.showTipInCenter(this,"请登录后购买会员");
                showCustomDialog();
            }
        }else {
            isUnpay = 0;
            getPayorder();

        }
    }

    /**
     * Both the purchase button and a second tap on the selected card end up in paymentMethod.
     */
    private void setupPurchaseButton() {
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentMethod();
            }
        });
    }

    //下单接口
    private void getPayorder(){
        // The request body is {"id": plan id as int, "type": pay_type as int}. For example, plan
        // "12" paid with WeChat is sent as {"id":12,"type":0}.
        JSONObject ob = new JSONObject();
        try {
            ob.put("id",Integer.parseInt(mshipData.getId()));
            ob.put("type",Integer.parseInt(pay_type));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), ob.toString());
        ApiManager.makeApiCall(spm.getStringToken(), "/payConfig/Home/PayOrder", "POST",null, body, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataArray = jsonObject.getJSONObject("data");
                    // The branch follows pay_type as it stands when the response arrives. Alipay
                    // needs the single "prepay" string, and WeChat needs the five signed fields.
                    // The popup-shown event is recorded before either SDK launches.
                    if (pay_type.equals("1")){
                        EventUploadManager.getInstance().recordPayPopupShown();
                        String order = dataArray.getString("prepay");
                        aliPayV2(order);
                    }else if (pay_type.equals("0")){
                        EventUploadManager.getInstance().recordPayPopupShown();
                        String prepayid = dataArray.getString("prepayid");
                        String partnerid = dataArray.getString("partnerid");
                        String noncestr = dataArray.getString("noncestr");
                        String timestamp = dataArray.getString("timestamp");
                        String sign = dataArray.getString("sign");
                        wxPay(prepayid,partnerid,noncestr,timestamp,sign);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("API", "Error: " + e.getMessage());
            }
        });
    }

    //未支付下单接口
    private void getUnPayorder(){
        // This reorders the stored unpaid plan with its stored pay type, not the current
        // selection. It does not record the popup-shown event, and the response is routed by that
        // stored pay type.
        JSONObject ob = new JSONObject();
        try {
            ob.put("id",Integer.parseInt(spm.getUnpayData().getId()));
            ob.put("type",Integer.parseInt(spm.getUnpayData().getPayType()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), ob.toString());
        ApiManager.makeApiCall(spm.getStringToken(), "/payConfig/Home/PayOrder", "POST",null, body, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataArray = jsonObject.getJSONObject("data");
                    if (spm.getUnpayData().getPayType().equals("1")){
                        String order = dataArray.getString("prepay");
                        aliPayV2(order);
                    }else if (spm.getUnpayData().getPayType().equals("0")){
                        String prepayid = dataArray.getString("prepayid");
                        String partnerid = dataArray.getString("partnerid");
                        String noncestr = dataArray.getString("noncestr");
                        String timestamp = dataArray.getString("timestamp");
                        String sign = dataArray.getString("sign");

                        wxPay(prepayid,partnerid,noncestr,timestamp,sign);
                    }
                }catch (Exception e){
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
     * The server supplies partner id, prepay id, nonce, timestamp and sign. The package value
     * "Sign=WXPay" and the app id are fixed here.
     */
    private void wxPay(String prepayid,String partnerid,String noncestr,String timestamp,String sign){
        WeChatPayManager.WeChatPayParams params = new WeChatPayManager.WeChatPayParams(
                "YOUR_WECHAT_APP_ID",partnerid,prepayid,"Sign=WXPay",noncestr,timestamp,sign);
        weChatPayManager.startWeChatPay(params);
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map
     * is handed back as message 1 to mHandler, which was created with the activity on the main
     * thread and so updates the UI from there.
     */
    private void aliPayV2(final String orderInfo){
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(Membership2Activity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * Message 1 carries the Alipay result map. A status of "9000" takes the success path. Any
     * other status takes the failure path, and "6001" additionally records a cancel event.
     */
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。

                        UnpayData unpayData =spm.getUnpayData();
                        // Clearing the pay time to 0 and saving it marks that there is no pending
                        // unpaid order. The next onCreate skips the unpaid check because it tests
                        // for a non-zero pay time.
                        unpayData.setPayTime(0);
                        spm.saveUnpayData(unpayData);
                        GlobalConstants.UNPAY_ORDER_SHOW = 0;

                        if (isUnpay == 1){
                            if (countDownUnpayTimer!= null){
                                countDownUnpayTimer.cancel();
                                countDownUnpayTimer=null;
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        // This must come before goToSettingFragment. It sets paymentCompleted, so
                        // the finish() reached from there records no close event.
                        handlePaymentSuccessUpload();

                        goToSettingFragment();
                        ToolUtils.showTipInCenter(Membership2Activity.this,"支付宝支付成功", 1);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        if (TextUtils.equals(resultStatus, "6001")) {
                            EventUploadManager.getInstance().recordPayPopupCancelled();
                        }
                        // An unpaid record is written only when no stored record is still counting
                        // down. For a failure at time T, the new record expires at T plus 600,000
                        // ms (10 minutes), and another failure within those 10 minutes keeps the
                        // first record.
                        if (ToolUtils.getTimeDifference(spm.getUnpayData().getPayTime()) <= 0

                        ){
                            // Without a selected plan there is nothing to store. The record gets
                            // pay type "1" so the dialog later reorders through Alipay.
                            if (mshipData != null){
                                GlobalConstants.UNPAY_ORDER_SHOW = 0;

                                UnpayData data = new UnpayData();
                                data.setId(mshipData.getId());
                                data.setPrice(mshipData.getPrice());
                                data.setOriginalPrice(mshipData.getO_price());
                                data.setPayType("1");
                                long expressionTime = System.currentTimeMillis() + 600000;
                                data.setPayTime(expressionTime);

                                spm.saveUnpayData(data);


                            }
                        }
                        ToolUtils.showTipInCenter(Membership2Activity.this,"支付失败", 1);

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * On the return-to-map path, finishing waits for the user-info refresh. The callback runs
     * after success, a parse error or a failure, so the screen always closes. On the other path,
     * MainActivity is started only for the intro entry, and the refresh's tab switch happens after
     * finish().
     */
    private void goToSettingFragment() {
        if (returnToMapAfterPurchase) {
            loadMineData(() -> {
                setResult(RESULT_OK);
                finish();
            });
            return;
        }

        if (activity_id != null && activity_id.equals("introActivity")) {
            // 创建Intent对象
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }

        // 先加载用户数据
        loadMineData();
        // 关闭当前Activity
        finish();
    }

    /**
     * The bottom inset of the system bars becomes ms_lay's bottom padding. The side padding is a
     * fixed 32 px. The insets are returned unconsumed, so other views still receive them.
     */
    private void handleSystemInsets() {
        // 获取根布局
        View rootView = findViewById(android.R.id.content);

        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            // 调整底部间距
            ms_lay.setPadding(32, 0, 32, systemBars.bottom);
            return insets;
        });
    }
    /**
     * This cancels the discount and cheap-plan timers and removes the ticker, guide pager and stay
     * callbacks, so none of them fire into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        payEventHandler.removeCallbacks(payStayRunnable);
        // Remove any callbacks when the activity is destroyed
        if (handler != null) {
            handler.removeCallbacks(scrollRunnable);
        }

        if (videohandler != null) {
            videohandler.removeCallbacks(runnable);
        }
        // 注销广播接收器
        if (wxPayReceiver != null) {
            unregisterReceiver(wxPayReceiver);
        }

        if (countDownTimer!= null){
            countDownTimer.cancel();
            countDownTimer=null;
        }
        stopCheapMemberCountdown();
    }

    /**
     * Back, close, success and system back all call this, so the close event is tracked on every
     * exit path. The flags inside keep it to one record.
     */
    @Override
    public void finish() {
        trackPayPageCloseIfNeeded();
        super.finish();
    }

    /**
     * This builds a non-cancellable dialog for the stored unpaid order. It shows the discounted
     * price with a gradient and the struck-through original price. Agree reorders through
     * getUnPayorder with isUnpay set to 1, and cancel stops the timer and closes the dialog.
     */
    private void showPrivacyPolicyDialog() {
        // 创建AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.RoundedAlertDialog);

        // 获取自定义布局
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_unpay, null);
        builder.setView(dialogView);

        // 创建AlertDialog
        dialog = builder.create();
        // 设置对话框不可取消（点击外部区域或按返回键不会取消）
        dialog.setCancelable(false);

        txt_dialogunpay_hour = dialogView.findViewById(R.id.txt_dialogunpay_hour);
        txt_dialogunpay_min = dialogView.findViewById(R.id.txt_dialogunpay_min);
        txt_dialogunpay_sec = dialogView.findViewById(R.id.txt_dialogunpay_sec);

        TextView tv_price = dialogView.findViewById(R.id.gradientTextView);
        tv_price.setText("特惠价￥"+spm.getUnpayData().getPrice());
        // 启用自动调整文字大小
        tv_price.setAutoSizeTextTypeUniformWithConfiguration(20, 40, 1, TypedValue.COMPLEX_UNIT_SP);

        // 设置渐变色
        LinearGradient gradient = new LinearGradient(
                0, 0, tv_price.getPaint().measureText(tv_price.getText().toString()), tv_price.getTextSize(),
                new int[]{Color.parseColor("#FF883F"), Color.parseColor("#FE3434"),Color.parseColor("#FE3434")}, // 渐变颜色
                null,
                Shader.TileMode.CLAMP
        );
        tv_price.getPaint().setShader(gradient);
        tv_price.invalidate();


        TextView tv_oldprice = dialogView.findViewById(R.id.txt_oldprice);

        tv_oldprice.setText(Html.fromHtml("<strike>原价"+spm.getUnpayData().getOriginalPrice()+"元</strike>"));

        // 设置按钮事件
        Button agreeButton = dialogView.findViewById(R.id.agreeButton);
        TextView cancelButton = dialogView.findViewById(R.id.cancelButton);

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

        // 显示对话框
        dialog.show();

        // The countdown starts only while the stored record is still valid. Otherwise the dialog
        // opens with its time views as the layout defines them.
        timeUnpayLeftInMillis = ToolUtils.getTimeDifference(spm.getUnpayData().getPayTime());
        if (timeUnpayLeftInMillis > 0) {
            if (countDownUnpayTimer != null) {
                countDownUnpayTimer.cancel();
                countDownUnpayTimer = null;
            }
            startDialogTimer(dialog);
        }

        // 获取屏幕宽度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        // 手动设置对话框宽度为屏幕宽度的85%
        Window window = dialog.getWindow();
        if (window != null) {
            // For example, a 1080 px wide screen gives a dialog width of 918 px.
            int dialogWidth = (int) (screenWidth * 0.85);
            window.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * The timer counts down from timeUnpayLeftInMillis in one-second ticks. When it finishes, the
     * display is set to 00:00:00, the field is cleared and the passed dialog is dismissed.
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
                timeUnpayLeftInMillis = 0;
                updateCountDownUnpayText();
                countDownUnpayTimer.cancel();
                countDownUnpayTimer = null;
                dialog.dismiss();
            }
        }.start();
    }
    /**
     * The timer restarts itself when it finishes. onFinish moves the static deadline 24 hours
     * ahead and starts a new timer, so the discount countdown loops until onDestroy cancels it.
     */
    private void startPayTimer() {
        countDownTimer = new CountDownTimer(timepayInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timepayInMillis = millisUntilFinished;
                updateCountDownText();
            }

            @Override
            public void onFinish() {
                GlobalConstants.DISCOUNT_TIME = System.currentTimeMillis() + 86400000;
                timepayInMillis = ToolUtils.getTimeDifference(GlobalConstants.DISCOUNT_TIME);
                if (countDownTimer!= null){
                    countDownTimer.cancel();
                    countDownTimer=null;
                }
                startPayTimer();
            }
        }.start();
    }

    // 更新倒计时文本
    private void updateCountDownText() {
        // This uses integer division on whole seconds, and hours are not capped. For example,
        // 3,723,500 ms is 3723 s, shown as 01:02:03.
        int hours = (int) (timepayInMillis / 1000) / 3600;
        int minutes = (int) ((timepayInMillis / 1000) % 3600) / 60;
        int seconds = (int) (timepayInMillis / 1000) % 60;

        txt_pay_hour.setText(String.format("%02d", hours));
        txt_pay_min.setText(String.format("%02d", minutes));
        txt_pay_sec.setText(String.format("%02d", seconds));
    }

    // 更新倒计时文本
    private void updateCountDownUnpayText() {
        int hours = (int) (timeUnpayLeftInMillis / 1000) / 3600;
        int minutes = (int) ((timeUnpayLeftInMillis / 1000) % 3600) / 60;
        int seconds = (int) (timeUnpayLeftInMillis / 1000) % 60;

        txt_dialogunpay_hour.setText(String.format("%02d", hours));
        txt_dialogunpay_min.setText(String.format("%02d", minutes));
        txt_dialogunpay_sec.setText(String.format("%02d", seconds));
    }

    private void loadMineData(){
        loadMineData(null);
    }

    /**
     * The GET response's "data" must contain every key read below, or the whole update falls to
     * the catch block. A fresh UserData replaces the stored one. With a callback, only the
     * callback runs. Without one, the view model receives -3, MainActivity switches to fragment 3
     * and hd_keys is set to 0 in app_prefs.
     */
    private void loadMineData(Runnable onFinish) {

        HashMap<String, Object> queryParams = new HashMap<>();
        ApiManager.makeApiCall(spm.getStringToken(), "/mine/mine", "GET",queryParams, null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    UserData data = new UserData();
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataObj = jsonObject.getJSONObject("data");

                    data.setId(dataObj.getString("userId"));

                    data.setNickname(dataObj.getString("nickname"));

                    data.setAvatar(dataObj.getString("avatar"));

                    data.setMobile(dataObj.getString("mobile"));

                    data.setWechat(dataObj.getString("wechat"));

                    data.setVipDeadline(dataObj.getString("vipDeadline"));

                    // A missing "isVip" key throws before saveUserInfo, so nothing is stored in
                    // that case.
                    if (dataObj.getBoolean("isVip")){
                        data.setVip(true);
                    }else {
                        data.setVip(false);
                    }

                    spm.saveUserInfo(data);

                    if (onFinish != null) {
                        onFinish.run();
                    } else {
                        // 这里更新SettingFragment的数据
                        viewModel.selectItem(-3);
                        MainActivity.switchToFragment(3);
                        SharedPreferences sharedPreferences = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("hd_keys", 0);
                        editor.apply();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    // The callback also runs after a parse error and after a network failure, so a
                    // caller waiting on it is never left hanging.
                    if (onFinish != null) {
                        onFinish.run();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("API", "Error: " + e.getMessage());
                if (onFinish != null) {
                    onFinish.run();
                }
            }
        });
    }

    // 初始化可点击的Span
    private void initializeClickableSpans(TextView textView) {
        String text = textView.getText().toString();
        SpannableString spannableString = new SpannableString(text);

        // 将1千万设置为可点击
        makeTextClickable(spannableString, "1千万", Color.parseColor("#FD8831"));

        // 将3年设置为可点击
        makeTextClickable(spannableString, "3年", Color.parseColor("#FD8831"));

        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT); // 取消点击时的背景色
    }

    // 使指定的文本可点击
    private void makeTextClickable(SpannableString spannableString, String clickableText, int color) {
        int start = spannableString.toString().indexOf(clickableText);
        int end = start + clickableText.length();

        if (start == -1) {
            return; // 如果未找到文本，直接返回
        }

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 点击时不执行任何操作
                if (clickableText.equals("1千万")) {
                } else if (clickableText.equals("3年")) {
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(color); // 设置文本颜色
                ds.setUnderlineText(false); // 去掉下划线
            }
        };

        spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * This shows a login sheet anchored to the bottom at full width. The window attributes are
     * changed after show(). WeChat login is launched only while the agreement box is checked.
     * Otherwise the confirm dialog opens, and this sheet is passed to it so that both can close
     * together.
     */
    private void showCustomDialog() {
        // 创建 AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.HalfRoundedAlertDialog);

        // 加载并充气自定义布局
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_wxlogin, null);

        // 设置自定义视图到 builder
        builder.setView(dialogView);

        ImageView iv_close = dialogView.findViewById(R.id.iv_close);

        // 获取布局中的 Button
        LinearLayout wechatLoginButton = dialogView.findViewById(R.id.wechat_login_button);
        CheckBox cbAgree = dialogView.findViewById(R.id.cbAgree);
        TextView tvUserAgreement = dialogView.findViewById(R.id.tvUserAgreement);
        TextView tvPrivacyPolicy = dialogView.findViewById(R.id.tvPrivacyPolicy);

        // 创建 AlertDialog
        AlertDialog dialog = builder.create();

        // 显示对话框
        dialog.show();

        // 获取 Window 对象
        Window window = dialog.getWindow();
        if (window != null) {
            // 设置窗口的布局参数，确保对话框在屏幕底部
            window.setGravity(Gravity.BOTTOM);

            // 设置窗口的宽度为 match_parent
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }

        // 设置按钮的点击事件
        wechatLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查CheckBox是否已勾选
                if (cbAgree.isChecked()) {
                    // 调用微信登录接口
                    weChatPayManager.loginWithWeChat();
                    // 关闭弹窗
                    dialog.dismiss();
                } else {
                    // 提示用户阅读并同意用户协议
                    showPrivacyPolicyDialog(dialog);
                }
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭弹窗
                dialog.dismiss();
            }
        });


        tvUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Membership2Activity.this, WebViewActivity.class);
                intent.putExtra("title", "用户协议"); // 获取标题
                intent.putExtra("url", "https://agreements.example/user_agreement.html"); // 获取文件路径
                startActivity(intent);

            }
        });

        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Membership2Activity.this, WebViewActivity.class);
                intent.putExtra("title", "隐私政策"); // 获取标题
                intent.putExtra("url", "https://agreements.example/privacy.html"); // 获取文件路径
                startActivity(intent);
            }
        });
    }

    /**
     * This is the confirm dialog used when the agreement box is unchecked. It reuses the
     * privacy-policy layout: the title is replaced, the default content is hidden, and the text
     * carries two linked phrases. Agree launches WeChat login and closes both dialogs, and cancel
     * closes both without logging in.
     */
    private void showPrivacyPolicyDialog(AlertDialog dialog1) {
        // 创建AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.RoundedAlertDialog);

        // 获取自定义布局
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_privacy_policy, null);
        builder.setView(dialogView);

        // 创建AlertDialog
        AlertDialog dialog2 = builder.create();
        // 设置对话框不可取消（点击外部区域或按返回键不会取消）
        dialog2.setCancelable(false);

        // 设置按钮事件
        TextView tv_title = dialogView.findViewById(R.id.title);
        tv_title.setText("温馨提示");

        TextView tv_content = dialogView.findViewById(R.id.content);
        tv_content.setVisibility(View.GONE);

        Button agreeButton = dialogView.findViewById(R.id.agreeButton);
        agreeButton.setText("同意并登录");

        TextView cancelButton = dialogView.findViewById(R.id.cancelButton);

        TextView txt_content = dialogView.findViewById(R.id.txtContent);
        txt_content.setText("为了更好的保障您的合法权益，请您阅读并同意《用户协议》及《隐私政策》，我们将严格保护您的个人信息安全。");
        // 设置自定义的文本点击效果
        initializeClickableSpans2(txt_content);

        agreeButton.setOnClickListener(v -> {
            weChatPayManager.loginWithWeChat();
            dialog2.dismiss();
            dialog1.dismiss();
        });

        cancelButton.setOnClickListener(v -> {
            dialog2.dismiss();
            dialog1.dismiss();
        });

        dialog2.show();

        // 获取屏幕宽度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        // 手动设置对话框宽度为屏幕宽度的85%
        Window window = dialog2.getWindow();
        if (window != null) {
            int dialogWidth = (int) (screenWidth * 0.85);
            window.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    // 初始化可点击的Span
    private void initializeClickableSpans2(TextView txt_content) {
        String text = txt_content.getText().toString();
        SpannableString spannableString = new SpannableString(text);

        // 将《用户协议》设置为可点击
        makeTextClickable2(spannableString, "用户协议", Color.parseColor("#357ABD"));

        // 将《隐私政策》设置为可点击
        makeTextClickable2(spannableString, "隐私政策", Color.parseColor("#357ABD"));

        txt_content.setText(spannableString);
        txt_content.setMovementMethod(LinkMovementMethod.getInstance());
        txt_content.setHighlightColor(Color.TRANSPARENT); // 取消点击时的背景色
    }

    // 使指定的文本可点击
    private void makeTextClickable2(SpannableString spannableString, String clickableText, int color) {
        int start = spannableString.toString().indexOf(clickableText);
        int end = start + clickableText.length();

        if (start == -1) {
            return; // 如果未找到文本，直接返回
        }

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 设置点击事件逻辑
                if (clickableText.equals("用户协议")) {
                    // 处理《用户协议》点击事件
                    Intent intent = new Intent(Membership2Activity.this, WebViewActivity.class);
                    intent.putExtra("title", "用户协议"); // 获取标题
                    intent.putExtra("url", "https://agreements.example/user_agreement.html"); // 获取文件路径
                    startActivity(intent);
                } else if (clickableText.equals("隐私政策")) {
                    // 处理《隐私政策》点击事件
                    Intent intent = new Intent(Membership2Activity.this, WebViewActivity.class);
                    intent.putExtra("title", "隐私政策"); // 获取标题
                    intent.putExtra("url", "https://agreements.example/privacy.html"); // 获取文件路径
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(color); // 设置文本颜色
                ds.setUnderlineText(false); // 去掉下划线
            }
        };

        spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    //登录
    private void doLoginSuccess(String code){
        JSONObject ob = new JSONObject();
        try {
            ob.put("code",code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), ob.toString());

        ApiManager.makeApiCall(spm.getStringToken(), "/mine/login/wx", "POST",null, body, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    UserData data = spm.getUserInfo();

                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataObj = jsonObject.getJSONObject("data");

                    data.setWechat(dataObj.getString("Wechat"));

                    data.setAvatar(dataObj.getString("avatar"));

                    if (dataObj.getInt("isvip") == 0){
                        data.setVip(false);
                    }else {
                        data.setVip(true);
                    }

                    data.setVipDeadline(dataObj.getString("vipDeadline"));

                    spm.saveUserInfo(data);

                }catch (Exception e){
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
     * Marking completion blocks the stay and close events for the rest of this screen. Pending
     * events are then uploaded with the stored user id, or an empty id when no user info is
     * stored, and the current token.
     */
    private void handlePaymentSuccessUpload() {
        paymentCompleted = true;
        payEventHandler.removeCallbacks(payStayRunnable);
        String userId = spm.getUserInfo() != null ? spm.getUserInfo().getId() : "";
        String token = spm.getStringToken();
        EventUploadManager.getInstance().uploadPendingEvents(userId, token);
    }

    /**
     * This runs at most once and is skipped after a payment or when no enter time was recorded. If
     * 20 seconds have passed but the stay event has not fired yet, it records that event first.
     * For example, closing at 25,000 ms with the flag unset records the stay event and then a
     * close event of 25,000 ms.
     */
    private void trackPayPageCloseIfNeeded() {
        if (payPageCloseTracked || paymentCompleted || payPageEnterTimeMs <= 0L) {
            return;
        }
        payPageCloseTracked = true;
        payEventHandler.removeCallbacks(payStayRunnable);
        long stayDurationMs = Math.max(0L, System.currentTimeMillis() - payPageEnterTimeMs);
        if (stayDurationMs >= 20_000L && !payPageStayOver20Recorded) {
            EventUploadManager.getInstance().recordPayPageStayOver20Seconds();
            payPageStayOver20Recorded = true;
        }
        EventUploadManager.getInstance().recordPayPageClosed(stayDurationMs);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, finish() is called again, and the intro entry also
        // starts MainActivity. The close-tracking flag keeps these repeated finish() calls to a
        // single close event.
        super.onBackPressed();
        if (activity_id != null && activity_id.equals("introActivity")) {
            // 创建Intent对象
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish(); // 关闭当前Activity
        }else {
            finish(); // 如果没有延迟跳转需求，直接关闭当前Activity
        }
    }

    /**
     * Pay success mirrors the Alipay success path, and the intro entry also starts MainActivity
     * and shows a tip. Cancel records a cancel event and stores a WeChat unpaid record when none
     * is pending. Failure stores the same record without an event. Login success exchanges the
     * code, and login exit refreshes user info, which switches MainActivity's tab.
     */
    private BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zenrera.hdearth.WX_PAY_SUCCESS".equals(action)) {

                UnpayData unpayData =spm.getUnpayData();
                unpayData.setPayTime(0);
                spm.saveUnpayData(unpayData);
                GlobalConstants.UNPAY_ORDER_SHOW = 0;
                // 支付成功，更新 UI 或提示用户
                if (isUnpay == 1){
                    if (countDownUnpayTimer!= null){
                        countDownUnpayTimer.cancel();
                        countDownUnpayTimer=null;
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                if (activity_id != null && activity_id.equals("introActivity")) {
                    // 创建Intent对象
                    Intent intent2 = new Intent(Membership2Activity.this, MainActivity.class);
                    startActivity(intent2);
                    ToolUtils.showTipInCenter(Membership2Activity.this,"微信支付成功", 1);
                }

                handlePaymentSuccessUpload();

                goToSettingFragment();
            } else if ("com.zenrera.hdearth.WX_PAY_CANCEL".equals(action)) {
                EventUploadManager.getInstance().recordPayPopupCancelled();
                // This is the same rule as the Alipay path: a new ten-minute record is written
                // only when the stored one has expired or was cleared. Its pay type is "0", so the
                // dialog later reorders through WeChat.
                if (ToolUtils.getTimeDifference(spm.getUnpayData().getPayTime()) <= 0
                ){

                    if (mshipData != null){
                        GlobalConstants.UNPAY_ORDER_SHOW = 0;

                        UnpayData data = new UnpayData();
                        data.setId(mshipData.getId());
                        data.setPrice(mshipData.getPrice());
                        data.setOriginalPrice(mshipData.getO_price());
                        data.setPayType("0");
                        long expressionTime = System.currentTimeMillis() + 600000;
                        data.setPayTime(expressionTime);

                        spm.saveUnpayData(data);

                    }
                }
                // 支付取消，更新 UI 或提示用户
                if (activity_id != null && activity_id.equals("introActivity")) {
                    ToolUtils.showTipInCenter(Membership2Activity.this,"微信支付取消", 1);
                }
            } else if ("com.zenrera.hdearth.WX_PAY_FAILED".equals(action)) {

                if (ToolUtils.getTimeDifference(spm.getUnpayData().getPayTime()) <= 0
                ){

                    if (mshipData != null){
                        GlobalConstants.UNPAY_ORDER_SHOW = 0;

                        UnpayData data = new UnpayData();
                        data.setId(mshipData.getId());
                        data.setPrice(mshipData.getPrice());
                        data.setOriginalPrice(mshipData.getO_price());
                        data.setPayType("0");
                        long expressionTime = System.currentTimeMillis() + 600000;
                        data.setPayTime(expressionTime);

                        spm.saveUnpayData(data);


                    }
                }
                // 支付失败，更新 UI 或提示用户
                if (activity_id != null && activity_id.equals("introActivity")) {
                    ToolUtils.showTipInCenter(Membership2Activity.this,"微信支付失败", 1);
                }
            }else if ("com.zenrera.hdearth.WX_LOGIN_SUCCESS".equals(action)) {
                // The code extra is passed to doLoginSuccess as is, and the success tip is shown
                // without waiting for the server's reply.
                String code = intent.getStringExtra("code");
                doLoginSuccess(code);
                ToolUtils.showTipInCenter(Membership2Activity.this,"微信登录成功", 1);
            }else if ("com.zenrera.hdearth.WX_LOGIN_CANCEL".equals(action)) {
                ToolUtils.showTipInCenter(Membership2Activity.this,"微信登录取消", 1);
            }else if ("com.zenrera.hdearth.WX_LOGIN_DENIED".equals(action)) {
                ToolUtils.showTipInCenter(Membership2Activity.this,"微信登录被拒绝", 1);
            }else if ("com.zenrera.hdearth.WX_LOGIN_ERROR".equals(action)) {
                ToolUtils.showTipInCenter(Membership2Activity.this,"微信登录错误", 1);
            }else if ("com.zenrera.hdearth.WX_LOGIN_EXIT".equals(action)) {
                loadMineData();
            }
        }
    };
}
