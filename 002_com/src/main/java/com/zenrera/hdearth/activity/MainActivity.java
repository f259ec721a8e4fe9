/*
 * Hosts the app's four pages in a ViewPager2 tied to a bottom TabLayout, and layers ads and a
 * limited-time purchase offer over them. onCreate wires the views, builds the pages and tab icons,
 * and registers a receiver for WeChat pay results. Each onResume rebuilds the banner ad, and each
 * tab selection may show an interstitial and reveal or reload that banner. Buying from the offer
 * dialog or from a HomeFragment callback posts an order to the server, then hands the reply to
 * Alipay on a worker thread or to WeChat Pay. A successful payment switches to page 3; the Alipay
 * path always, and the WeChat path only once a dialog exists, also zero the stored pay time, stop
 * both countdowns and hide the offer strip.
 */
package com.zenrera.hdearth.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.alipay.sdk.app.PayTask;
import com.zenrera.hdearth.R;
import com.zenrera.hdearth.adapter.MainPagerAdapter;
import com.zenrera.hdearth.adconfig.BackGroundAdShow;
import com.zenrera.hdearth.adconfig.BannerAdShow;
import com.zenrera.hdearth.adconfig.ShowAdManager;
import com.zenrera.hdearth.entity.UnpayData;
import com.zenrera.hdearth.fragment.BusFragment;
import com.zenrera.hdearth.fragment.HomeFragment;
import com.zenrera.hdearth.fragment.SettingsFragment;
import com.zenrera.hdearth.fragment.TravelMapFragment;
import com.zenrera.hdearth.utils.ApiManager;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.PayResult;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.SharedViewModel;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.utils.VariableWrapper;
import com.zenrera.hdearth.wxapi.WeChatPayManager;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements HomeFragment.OnDataPayListener {
    private static final String TAG = "MainActivity";
    /**
     * Window in milliseconds within which a second back press exits; onBackPressed adds it to
     * mBackPressed and compares the sum with the current time.
     */
    private static final int TIME_INTERVAL = 2000;
    /**
     * Time of the last back press that only showed the exit hint; while it is 0 the first press
     * can never exit, because 0 plus 2000 is always in the past.
     */
    private long mBackPressed = 0;
    private FrameLayout mBannerContainer, mSplashContainer;// 开屏布局容器
    private CSJSplashAd mCsjSplashAd; // 开屏广告对象
    private ImageView iv_unpay_close;
    private TextView txt_unpay_hour, txt_unpay_min, txt_unpay_sec, txt_dialogunpay_hour, txt_dialogunpay_min, txt_dialogunpay_sec;
    /**
     * countDownTimer drives the strip's hour, minute and second fields and countDownUnpayTimer the
     * dialog's; each is set to null when stopped, so other code tests for null before cancelling.
     */
    private CountDownTimer countDownTimer, countDownUnpayTimer;
    /**
     * Remaining milliseconds for each countdown; the timers overwrite these on every tick and the
     * text updaters read only these fields.
     */
    private long timeLeftInMillis = 0;
    private long timeUnpayLeftInMillis = 0;
    /**
     * isShowBanner becomes true only after a banner is actually displayed; isLoadBanner is set
     * when a tab selection starts a load and cleared whenever a load fails or loadBannerAd starts
     * over, and the tab listener uses the pair to choose between showing the container and loading
     * again.
     */
    private boolean isShowBanner, isLoadBanner;
    /**
     * bottomInset holds the last bottom system-bar inset in pixels, written by the insets listener
     * and used as TabLayout bottom padding.
     */
    private int AdCount = 0, bottomInset;
    /**
     * isInBackground and LastPausedTime are written only by isBackground: a non-foreground check
     * sets both, and the next foreground check measures the gap from LastPausedTime against
     * SWITCH_BACK_THRESHOLD.
     */
    private boolean isInBackground = false; // 是否处于后台
    private long LastPausedTime = System.currentTimeMillis();// 上一次程序返回后台的时间
    private static final long SWITCH_BACK_THRESHOLD = 5 * 1000;// 开屏广告展示的基准时间间隔
    /**
     * Replaced with a fresh instance on every loadBannerAd; the tab listener reuses the current
     * instance to load again.
     */
    private BannerAdShow bannerAdShow;
    /**
     * Static so switchToFragment can be called without an instance; it always refers to the pager
     * of the most recently created MainActivity.
     */
    static private ViewPager2 viewPager;
    private TabLayout tabLayout_main;
    private LinearLayout ll_unpay;
    /**
     * Stays null while EXAMINE_STATUS is set or if construction threw, which is why loadSplashAd
     * checks it.
     */
    private BackGroundAdShow backGroundAdShow;
    /**
     * Intent extra carrying the page index to open at start; a missing extra means page 0.
     */
    public static final String EXTRA_PAGE_TO_SHOW = "extra_page_to_show";
    private boolean isLoading = false;
    private int reConnectAd = 0;
    private SharedPreferencesManager spm;
    private boolean isProloadSplashAd = true;
    private static final long AD_OPENREFRESH_INTERVAL = 10 * 60 * 1000; // 10分钟
    private long lastLoadTime = 0; // 记录上次加载广告的时间
    /**
     * Scoped to this activity; selectItem receives 20 after a banner is shown, -20 whenever it is
     * hidden or reset, and -3 before switching to page 3, while setViewVisibility mirrors the
     * offer strip's visibility.
     */
    private SharedViewModel viewModel;
    // 定时器，用于定时触发刷新广告任务
    private Handler handler = new Handler();
    private Runnable refreshAdRunnable;
    private static final int AD_TIME_OUT = 3500; // 开屏广告最长超时时间
    /**
     * The latest offer dialog; it stays null until showPrivacyPolicyDialog first runs, and both
     * payment success paths check it before dismissing.
     */
    private AlertDialog dialog;
    private WeChatPayManager weChatPayManager;// 微信支付对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏系统导航栏
        hideBottomUIMenu();
        setContentView(R.layout.activity_main);
        // The pay manager is created once here and reused by every wxPay call.
        weChatPayManager = new WeChatPayManager(this, "YOUR_WECHAT_APP_ID");

        spm = new SharedPreferencesManager(this); // 初始化
        // ViewModelProvider with this activity as owner returns the same instance to any caller
        // that also asks with this activity as owner, and keeps it across configuration changes.
        viewModel = new ViewModelProvider(this).get(SharedViewModel.class);

        viewPager = findViewById(R.id.viewPager);
        mSplashContainer = findViewById(R.id.fl_container);
        mBannerContainer = findViewById(R.id.fl_banner_container);
        tabLayout_main = findViewById(R.id.tabLayout_main);
        txt_unpay_hour = findViewById(R.id.txt_unpay_hour);
        txt_unpay_min = findViewById(R.id.txt_unpay_min);
        txt_unpay_sec = findViewById(R.id.txt_unpay_sec);
        ll_unpay = findViewById(R.id.ll_unpay);
        iv_unpay_close = findViewById(R.id.iv_unpay_close);
        // Closing the strip stops only its own countdown and reports the hidden state; the stored
        // offer data and any dialog timer are left untouched.
        iv_unpay_close.setOnClickListener(view -> {
            ll_unpay.setVisibility(View.GONE);
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            viewModel.setViewVisibility(false);
        });
        // Each tap builds a brand-new dialog and replaces the field, so earlier dialogs are no
        // longer reachable through it.
        ll_unpay.setOnClickListener(view -> {
            System.out.println("MainActivity unpay click");
            showPrivacyPolicyDialog();
        });
        loadAd();// 加载闪屏广告
        // 处理系统底部导航栏高度，确保TabLayout可见
        handleSystemInsets();
        // The order of this list fixes the page indices used elsewhere: 0 home, 1 bus, 2 travel, 3
        // settings, which switchToFragment(3) and the tab titles depend on.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new BusFragment());
        fragments.add(new TravelMapFragment());
        fragments.add(new SettingsFragment());
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(this, fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Lets the adapter pause audio on every page except the one just selected.
                pagerAdapter.pauseAllMusicExcept(position);
            }
        });

        // Jumps straight to the requested page without a scroll animation; an index the adapter
        // does not have is left to ViewPager2 to handle.
        int position = getIntent().getIntExtra(EXTRA_PAGE_TO_SHOW, 0);
        viewPager.setCurrentItem(position, false);
        // A limit of 4 keeps all four pages alive off screen, so switching tabs does not rebuild
        // their views and the home fragment stays reachable for onBackPressed.
        viewPager.setOffscreenPageLimit(4);
        // 将ViewPager2与TabLayout连接
        new TabLayoutMediator(tabLayout_main, viewPager, true, false, (tab, position1) -> {
            // The two booleans make the mediator rebuild tabs when the adapter changes and switch
            // pages without smooth scrolling; each position gets a title and a selected/unselected
            // icon pair from getTabIcon.
            switch (position1) {
                case 0:
                    tab.setText("3D地球");
                    tab.setIcon(getTabIcon(R.drawable.earth_icon_un, R.drawable.earth_icon));
                    break;
                case 1:
                    tab.setText("公交");
                    tab.setIcon(getTabIcon(R.drawable.travel_bus_un_sized, R.drawable.travel_bus_sized));
                    break;
                case 2:
                    tab.setText("旅行");
                    tab.setIcon(getTabIcon(R.drawable.travel_icon_un_sized, R.drawable.travel_icon_sized));
                    break;
                case 3:
                    tab.setText("我的");
                    tab.setIcon(getTabIcon(R.drawable.my_icon_un, R.drawable.my_icon));
                    break;
            }
        }).attach();
        // Swiping is turned off, so pages change only through tab taps or switchToFragment.
        viewPager.setUserInputEnabled(false);
        // 设置翻页动画
        viewPager.setPageTransformer(new ViewPager2.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // 不作任何动画操作
            }
        });
        // 设置标签选择监听器
        tabLayout_main.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 改变选中的图标颜色
                updateTabIconColor(tab, true);
                // Stored globally so other code can read which page is current without a reference
                // to this activity.
                GlobalConstants.fragmentPagePosition = tab.getPosition();
                // 根据选中的Tab执行对应的操作
                if (tab.getText().equals("3D地球")) {
                    // Branches match on the tab text, so these strings must stay identical to the
                    // titles set in the mediator; each tab passes its own GlobalConstants flag and
                    // preference key to the interstitial call.
                    ShowAdManager.showInterstitialAD(spm, MainActivity.this, MainActivity.this,"TabSwitch", new VariableWrapper<>(GlobalConstants.is3DMapShowAd), "is3DMapShowAd");
                    // A banner already loading or loaded is simply made visible; otherwise, if
                    // none is showing, a new 600x70 load starts and isLoadBanner stops a repeat
                    // until a callback clears it.
                    if (isLoadBanner) {
                        mBannerContainer.setVisibility(View.VISIBLE);
                    } else if (!isShowBanner) {
                        // 首次加载及下一次重新加载横幅广告
                        isLoadBanner = true;
                        bannerAdShow.loadBannerExpressAd(600, 70);
                    }
                } else if (tab.getText().equals("公交")) {
                    ShowAdManager.showInterstitialAD(spm,MainActivity.this, MainActivity.this, "TabSwitch", new VariableWrapper<>(GlobalConstants.isBusShowAd), "isBusShowAd");
                    if (isLoadBanner) {
                        mBannerContainer.setVisibility(View.VISIBLE);
                    } else if (!isShowBanner) {
                        // 首次加载及下一次重新加载横幅广告
                        isLoadBanner = true;
                        bannerAdShow.loadBannerExpressAd(600, 70);
                    }
                } else if (tab.getText().equals("旅行")) {
                    ShowAdManager.showInterstitialAD(spm,MainActivity.this, MainActivity.this, "TabSwitch", new VariableWrapper<>(GlobalConstants.isTravelShowAd), "isTravelShowAd");
                    if (isLoadBanner) {
                        mBannerContainer.setVisibility(View.VISIBLE);
                    } else if (!isShowBanner) {
                        // 首次加载及下一次重新加载横幅广告
                        isLoadBanner = true;
                        bannerAdShow.loadBannerExpressAd(600, 70);
                    }
                } else if (tab.getText().equals("我的")) {
                    ShowAdManager.showInterstitialAD(spm,MainActivity.this, MainActivity.this, "TabSwitch", new VariableWrapper<>(GlobalConstants.isSettingShowAd), "isSettingShowAd");
                    if (isLoadBanner) {
                        mBannerContainer.setVisibility(View.VISIBLE);
                    } else if (!isShowBanner) {
                        // 首次加载及下一次重新加载横幅广告
                        isLoadBanner = true;
                        bannerAdShow.loadBannerExpressAd(600, 70);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabIconColor(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // No action needed on reselection
            }
        });

        // The listener was added after the mediator created and selected the tabs, so it saw no
        // selection event and the first tab's tint is applied here by hand.
        updateTabIconColor(tabLayout_main.getTabAt(0), true);

        // These three actions carry the WeChat pay outcome; RECEIVER_NOT_EXPORTED limits delivery
        // to broadcasts from this app, and onDestroy unregisters the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenrera.hdearth.WX_PAY_SUCCESS");
        filter.addAction("com.zenrera.hdearth.WX_PAY_CANCEL");
        filter.addAction("com.zenrera.hdearth.WX_PAY_FAILED");
        registerReceiver(wxPayMainReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    // 定义一个广播接收器
    private BroadcastReceiver wxPayMainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On success the stored pay time is zeroed, both countdowns stopped and the strip
            // hidden only when a dialog has been created; the switch to page 3 and the toast
            // happen either way.
            if ("com.zenrera.hdearth.WX_PAY_SUCCESS".equals(action)) {
                // 微信支付成功的处理
                if (dialog != null) {
                    UnpayData unpayData = spm.getUnpayData();
                    unpayData.setPayTime(0);
                    spm.saveUnpayData(unpayData);
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    if (countDownUnpayTimer != null) {
                        countDownUnpayTimer.cancel();
                        countDownUnpayTimer = null;
                    }
                    viewModel.setViewVisibility(false);
                    ll_unpay.setVisibility(View.GONE);
                    dialog.dismiss();
                }
                // 跳转到Setting界面
                viewModel.selectItem(-3);
                switchToFragment(3);
                ToolUtils.showTipInCenter(MainActivity.this, "微信支付成功", Toast.LENGTH_LONG);
            } else if ("com.zenrera.hdearth.WX_PAY_CANCEL".equals(action)) {
                // 微信支付取消的处理
                ToolUtils.showTipInCenter(MainActivity.this, "微信支付取消", Toast.LENGTH_LONG);
            } else if ("com.zenrera.hdearth.WX_PAY_FAILED".equals(action)) {
                // 微信支付失败的处理
                ToolUtils.showTipInCenter(MainActivity.this, "微信支付失败", Toast.LENGTH_LONG);
            }
        }
    };

    /**
     * Runs on every onResume: discards any previous banner and its views, collapses the container
     * to height 0, clears both banner flags and reports -20, then starts a fresh 600x70 load whose
     * listener decides the final size.
     */
    private void loadBannerAd() {
        if (bannerAdShow != null) {
            mBannerContainer.removeAllViews();
            bannerAdShow = null;
        }
        // 隐藏横幅广告视图
        ViewGroup.LayoutParams params = mBannerContainer.getLayoutParams();
        params.height = 0;
        mBannerContainer.setLayoutParams(params);
        viewModel.selectItem(-20);
        isShowBanner = false;
        isLoadBanner = false;
        bannerAdShow = new BannerAdShow(this, this, mBannerContainer, "HomeBanner");
        // onShowSuccess(true) grows the container to 60dp and reports 20; onShowSuccess(false)
        // only clears the flags and reports -20, while onShowFailed(false) also collapses the
        // container back to 0.
        bannerAdShow.setOnShowListener(new BannerAdShow.OnShowListener() {
            @Override
            public void onShowSuccess(boolean isShow) {
                if (isShow) {
                    System.out.println("banner is show success");
                    // 60dp in pixels; the int cast below drops any fraction, for example 157.5
                    // becomes 157 on a 2.625 density screen.
                    float heightInPx = ToolUtils.dpToPx(60);
                    // 显示横幅广告视图
                    ViewGroup.LayoutParams params = mBannerContainer.getLayoutParams();
                    params.height = (int) heightInPx;
                    mBannerContainer.setLayoutParams(params);
                    isShowBanner = true;
                    viewModel.selectItem(20);
                } else {
                    isShowBanner = false;
                    isLoadBanner = false;
                    viewModel.selectItem(-20);
                }
            }

            @Override
            public void onShowFailed(boolean isShow) {
                if (!isShow) {
                    ViewGroup.LayoutParams params = mBannerContainer.getLayoutParams();
                    params.height = 0;
                    mBannerContainer.setLayoutParams(params);
                    isShowBanner = false;
                    isLoadBanner = false;
                    // 通知 CompassView 重置广告不可用的状态
                    viewModel.selectItem(-20);
                }
            }
        });
        bannerAdShow.loadBannerExpressAd(600, 70);
    }

    /**
     * Returns early while GlobalConstants.EXAMINE_STATUS is set, leaving backGroundAdShow null so
     * loadSplashAd does nothing; otherwise builds the splash helper over mSplashContainer, and any
     * exception from that is printed and swallowed.
     */
    private void loadAd() {
        try {
            if (GlobalConstants.EXAMINE_STATUS) {
                return;
            }
            backGroundAdShow = new BackGroundAdShow(this, this, mSplashContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Removes the pending refresh task first, so an earlier post cannot start another load after
     * this one.
     */
    private void reloadAd() {
        Log.i(TAG, "OpenScreen Advertisements may become ineffective , reload Ad");
        // 移除旧的任务，并重新加载广告
        handler.removeCallbacks(refreshAdRunnable);
        loadAd();
    }

    // 切换fragment
    static public void switchToFragment(int position) {
        // 切换到指定的Fragment
        viewPager.setCurrentItem(position, false);
    }

    /**
     * Both branches hide the status and navigation bars and let a swipe bring them back
     * temporarily, through BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE on API 30 and up and
     * IMMERSIVE_STICKY below it.
     */
    private void setFullScreen() {// 设置全屏 (可以沉浸式和对话框兼容)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11 和以上版本
            getWindow().setDecorFitsSystemWindows(false);
            // 获取 WindowInsetsController
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                // 隐藏状态栏和导航栏
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE); // 滑动时临时显示系统栏
            }
        } else {
            // Android 10 及以下版本
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }

    /**
     * Listens on the content root: each insets pass stores the system-bar bottom inset and pads
     * the TabLayout by it, and returns the insets unconsumed so child views still get them.
     * Example: a 126 px navigation bar gives the tabs 126 px of bottom padding.
     */
    private void handleSystemInsets() {
        // 确保 TabLayout 的底部不会被系统导航栏遮挡
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemWindowInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            bottomInset = systemWindowInsets.bottom;
            // 在 TabLayout 设置底部 padding
            tabLayout_main.setPadding(0, 0, 0, bottomInset);
            System.out.println("MainActivity handleSystemInsets bottomInset " + bottomInset);
            return insets;
        });
    }

    /**
     * Runs before setContentView in onCreate and again on each onResume, so the flags are restored
     * every time the activity returns. Plain IMMERSIVE means a swipe that reveals the navigation
     * bar leaves it visible until the flags are set again.
     */
    protected void hideBottomUIMenu() {
        // 隐藏底部导航栏
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
        );
        // 设置导航栏半透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    /**
     * Builds a StateListDrawable that shows selectedResId while the tab view is selected and
     * unselectedResId in every other state. The empty state set is added last because
     * StateListDrawable uses the first entry that matches. Returns null if either resource cannot
     * be loaded, leaving the tab without an icon.
     */
    private Drawable getTabIcon(int unselectedResId, int selectedResId) {
        // 获取未选中和选中的图标
        Drawable unselectedIcon = ContextCompat.getDrawable(this, unselectedResId);
        Drawable selectedIcon = ContextCompat.getDrawable(this, selectedResId);
        if (unselectedIcon == null || selectedIcon == null) {
            return null; // 处理未找到资源的情况
        }
        // 创建状态列表Drawable
        return new StateListDrawable() {{
            addState(new int[]{android.R.attr.state_selected}, selectedIcon);
            addState(new int[]{}, unselectedIcon);
        }};
    }

    /**
     * The selected argument is not read: the tint is a ColorStateList, so the icon picks its
     * colour from the tab view's own selected state, and calling this with true or false has the
     * same effect.
     */
    private void updateTabIconColor(TabLayout.Tab tab, boolean selected) {
        // 获取Tab的图标
        if (tab.getIcon() != null) {
            // 更新图标的tint
            Drawable icon = DrawableCompat.wrap(tab.getIcon()).mutate();
            ColorStateList colorStateList = ContextCompat.getColorStateList(this, R.color.tab_color_selector);
            if (colorStateList != null) {
                DrawableCompat.setTintList(icon, colorStateList);
                tab.setIcon(icon);
            }
        }
    }

    /**
     * HomeFragment gets the first chance to consume the press by closing its compass, which also
     * cancels a pending exit. Otherwise a press within 2000 ms of the last hint finishes the
     * activity, saves the exit flag and sets isShowToPay; a slower press shows the hint again and
     * restarts the window. Example: presses at t and t+1500 exit; at t and t+2500 the second only
     * shows the hint.
     */
    @Override
    public void onBackPressed() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                HomeFragment homeFragment = (HomeFragment) fragment;
                if (homeFragment.closeCompassForBackPress()) {
                    mBackPressed = 0;
                    return;
                }
            }
        }
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();
            spm.saveBooleanExit(true);
            GlobalConstants.isShowToPay = true;
            return;
        } else {
            ToolUtils.showTipInCenter(getBaseContext(), "再按一次退出应用");
        }
        mBackPressed = System.currentTimeMillis();
    }

    /**
     * Counts down from timeLeftInMillis in one-second ticks, saving each remaining value so the
     * text and any later restart use it; on finish it shows 00:00:00, hides the strip and reports
     * it hidden.
     */
    private void startTimer() {
        countDownTimer = new CountDownTimer(timeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeftInMillis = millisUntilFinished;
                updateCountDownText();
            }

            @Override
            public void onFinish() {
                timeLeftInMillis = 0;
                updateCountDownText();
                viewModel.setViewVisibility(false);
                ll_unpay.setVisibility(View.GONE);
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }.start();
    }

    /**
     * Same scheme for the dialog countdown, which dismisses the given dialog when time runs out;
     * the caller must cancel any earlier countDownUnpayTimer first, since this overwrites the
     * field.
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
     * Splits the remaining time into zero-padded hours, minutes and seconds, dropping partial
     * seconds. Example: 3,725,400 ms is 3725 s, shown as 01:02:05. Hours do not wrap at 24, so
     * 90,000,000 ms shows 25:00:00.
     */
    private void updateCountDownText() {
        long millisUntilFinished = timeLeftInMillis;
        int hours = (int) (millisUntilFinished / 1000) / 3600; // 计算小时
        int minutes = (int) (millisUntilFinished / 1000 % 3600) / 60; // 计算分钟
        int seconds = (int) (millisUntilFinished / 1000) % 60; // 计算秒
        txt_unpay_hour.setText(String.format("%02d", hours));
        txt_unpay_min.setText(String.format("%02d", minutes));
        txt_unpay_sec.setText(String.format("%02d", seconds));
    }
    /**
     * Same arithmetic for the dialog's fields, which exist only after showPrivacyPolicyDialog has
     * inflated them.
     */
    private void updateCountDownUnpayText() {
        long millisUntilFinished = timeUnpayLeftInMillis;
        int hours = (int) (millisUntilFinished / 1000) / 3600; // 计算小时
        int minutes = (int) (millisUntilFinished / 1000 % 3600) / 60; // 计算分钟
        int seconds = (int) (millisUntilFinished / 1000) % 60; // 计算秒
        txt_dialogunpay_hour.setText(String.format("%02d", hours));
        txt_dialogunpay_min.setText(String.format("%02d", minutes));
        txt_dialogunpay_sec.setText(String.format("%02d", seconds));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Every resume rebuilds the banner and re-hides the navigation bar. HALFSCREEN_SHOW_SEARCH is
     * cleared before the interstitial is requested, so one set of the flag yields at most one
     * request; exceptions from the ad call are printed and ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadBannerAd();
        hideBottomUIMenu();
        GlobalConstants.isInternalActivity = false;
        try {
            if (GlobalConstants.HALFSCREEN_SHOW_SEARCH) {
                GlobalConstants.HALFSCREEN_SHOW_SEARCH = false;
                ShowAdManager.showInterstitialAD(spm,MainActivity.this, MainActivity.this, "HomeSearch", new VariableWrapper<>(GlobalConstants.isHomeSearchShowAd), "isHomeSearchShowAd");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The receiver field is assigned at construction and never reassigned, so the unregister call
     * always runs here, balancing the registration in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null && refreshAdRunnable != null) {
            // 在 Activity 销毁时取消定时任务
            handler.removeCallbacks(refreshAdRunnable);
        }
        if (wxPayMainReceiver != null) {
            unregisterReceiver(wxPayMainReceiver);
        }
    }

    /**
     * Forwards isCount to the splash helper unless EXAMINE_STATUS is set or loadAd never created
     * the helper.
     */
    public void loadSplashAd(boolean isCount) {
        if (!GlobalConstants.EXAMINE_STATUS) {
            if (backGroundAdShow != null) {
                // 显示开屏广告
                backGroundAdShow.isBackground(isCount);
            }
        }
    }

    /**
     * Looks for this app's process among the running processes. A non-foreground importance marks
     * the app as backgrounded, stamps LastPausedTime and returns true. The first foreground check
     * after that measures the absence; at 5000 ms or more it resets the splash manager's ad
     * counter and shows a ready splash ad in mSplashContainer or starts preloading one. Example:
     * back after 3 s shows nothing, after 8 s shows or preloads. Returns false in the foreground,
     * when the process is not listed, or on any exception.
     */
    public boolean isBackground(Context context) {// 判断是否从后台进入?
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
                if (process.processName.equals(context.getPackageName())) {
                    if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        System.out.println("MainActivity Background App");
                        isInBackground = true;
                        LastPausedTime = System.currentTimeMillis();
                        return true;
                    } else {
                        if (isInBackground) {// 返回前台
                            isInBackground = false;
                            long backTime = System.currentTimeMillis() - LastPausedTime;
                            System.out.println("MainActivity backTime :" + backTime);
                            if (backTime >= SWITCH_BACK_THRESHOLD) {// 只展示开屏，为了防止切换应用，广告显示过于频繁，经常展示的话会被下发屏蔽，影响广告收益
                                System.out.println("MainActivity Foreground App showad");
                                GlobalConstants.splashAdManager.adCount = 0;
                                if (GlobalConstants.splashAdManager.isAdReady()) {
                                    System.out.println("MainActivity isAdReady");
                                    GlobalConstants.splashAdManager.showSplashAdIfReady("main", mSplashContainer);
                                } else {
                                    System.out.println("MainActivity is not AdReady");
                                    GlobalConstants.splashAdManager.proloadSplashAd(1, "main", mSplashContainer);
                                }
                            }
                        }
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a new dialog on every call, fills the price and the struck-through original price
     * from stored UnpayData, and wires the buy button to getPayorder and the text button to
     * dismiss. After showing, it starts the dialog countdown only if time remains, then fixes the
     * width to 85% of the screen, e.g. 918 px on a 1080 px wide display.
     */
    private void showPrivacyPolicyDialog() {
        // 创建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.RoundedAlertDialog);
        // 加载自定义布局
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_unpay, null);
        builder.setView(dialogView);

        // 创建并显示对话框
        dialog = builder.create();
        // Not cancelable, so back and outside taps do nothing; only the cancel button, the
        // countdown finishing or a successful payment dismiss it.
        dialog.setCancelable(false);
        txt_dialogunpay_hour = dialogView.findViewById(R.id.txt_dialogunpay_hour);
        txt_dialogunpay_min = dialogView.findViewById(R.id.txt_dialogunpay_min);
        txt_dialogunpay_sec = dialogView.findViewById(R.id.txt_dialogunpay_sec);
        TextView gradientTextView = dialogView.findViewById(R.id.gradientTextView);
        gradientTextView.setText("特惠价￥" + spm.getUnpayData().getPrice());
        // 启用自动调整文本大小
        gradientTextView.setAutoSizeTextTypeUniformWithConfiguration(20, 40, 1, TypedValue.COMPLEX_UNIT_SP);
        // 创建 LinearGradient
        Shader textShader = new LinearGradient(
                0, 0,
                gradientTextView.getPaint().measureText(gradientTextView.getText().toString()), gradientTextView.getTextSize(),
                new int[]{Color.parseColor("#FF883F"), Color.parseColor("#FE3434"), Color.parseColor("#FE3434")}, // 起始颜色，中间颜色，结束颜色
                null,
                Shader.TileMode.CLAMP
        );
        // 设置 Shader
        gradientTextView.getPaint().setShader(textShader);
        // 刷新视图
        gradientTextView.invalidate();
        // Html.fromHtml turns the strike tags into a strikethrough span, so the old price is drawn
        // crossed out.
        TextView txt_oldprice = dialogView.findViewById(R.id.txt_oldprice);
        txt_oldprice.setText(Html.fromHtml("<strike>原价" + spm.getUnpayData().getOriginalPrice() + "元</strike>"));
        // 获取自定义布局中的按钮
        Button agreeButton = dialogView.findViewById(R.id.agreeButton);
        TextView cancelButton = dialogView.findViewById(R.id.cancelButton);
        // 设置按钮的点击事件
        agreeButton.setOnClickListener(v -> {
            // 处理同意按钮点击事件
            getPayorder();
        });
        cancelButton.setOnClickListener(v -> {
            // 处理不同意按钮点击事件
            dialog.dismiss();
        });
        // 显示对话框
        dialog.show();

        // A result of zero or less means the offer has already lapsed; then no timer starts and
        // the dialog fields keep their layout text.
        timeUnpayLeftInMillis = ToolUtils.getTimeDifference(spm.getUnpayData().getPayTime());
        if (timeUnpayLeftInMillis > 0) {// 开始倒计时
            if (countDownUnpayTimer != null) {
                countDownUnpayTimer.cancel();
                countDownUnpayTimer = null;
            }
            startDialogTimer(dialog);
        }
        // 获取屏幕的宽度
        DisplayMetrics metrics = new DisplayMetrics();
        // Reads the pixel width of the default display, which sets the dialog width below.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        // 设置Dialog的宽度为屏幕宽度的85%
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout((int) (screenWidth * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread building the activity, the main
     * thread, so aliPayV2's worker thread sends the Alipay result here as message 1 and the UI
     * changes run on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj is the Map returned by PayTask.payV2 in aliPayV2.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Success zeroes the stored pay time, stops both countdowns and hides the
                        // strip, then dismisses any dialog and moves to the settings page.
                        UnpayData unpayData = spm.getUnpayData();
                        unpayData.setPayTime(0);
                        spm.saveUnpayData(unpayData);
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        if (countDownUnpayTimer != null) {
                            countDownUnpayTimer.cancel();
                            countDownUnpayTimer = null;
                        }
                        viewModel.setViewVisibility(false);
                        ll_unpay.setVisibility(View.GONE);
                        // 从Fragment发起的支付可能没有打开对话框
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // 在这里处理支付成功的逻辑
                        goToSettingFragment();
                        ToolUtils.showTipInCenter(MainActivity.this, "支付成功", Toast.LENGTH_LONG);
                    } else {
                        // Every other status, a user cancel included, gets this same failure tip.
                        ToolUtils.showTipInCenter(MainActivity.this, "支付失败", Toast.LENGTH_LONG);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts the stored offer's id and pay type, both parsed to integers, with the saved token. On
     * success the data object is read by the stored pay type: "1" sends the prepay string to
     * Alipay, "0" sends five WeChat fields to wxPay, any other value does nothing. Parse and
     * missing-field errors are printed and dropped; network failures are only logged.
     */
    private void getPayorder() {
        // 使用 JSONObject 创建字符串形式的请求体
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("id", Integer.parseInt(spm.getUnpayData().getId()));
            jsonBody.put("type", Integer.parseInt(spm.getUnpayData().getPayType()));// 支付类型；0=微信；1=支付宝
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 将 JSONObject 转换为 String 类型的请求体
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonBody.toString());
        // 构建请求的 URL
        String apiUrl = "/payConfig/Home/PayOrder";
        // 调用 API 方法
        ApiManager.makeApiCall(spm.getStringToken(), apiUrl, "POST", null, requestBody, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    // The pay type is read again from storage when the reply arrives, not captured
                    // when the request was built.
                    if (spm.getUnpayData().getPayType().equals("1")) {
                        String prepay = dataJson.getString("prepay");
                        aliPayV2(prepay);
                    } else if (spm.getUnpayData().getPayType().equals("0")) {
                        String prepayid = dataJson.getString("prepayid");
                        String partnerid = dataJson.getString("partnerid");
                        String noncestr = dataJson.getString("noncestr");
                        String timestamp = dataJson.getString("timestamp");
                        String sign = dataJson.getString("sign");
                        wxPay(prepayid, partnerid, noncestr, timestamp, sign);
                    }
                } catch (Exception e) {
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
     * Same request and reply handling as getPayorder, but the id and pay type come from
     * HomeFragment's onDataPay arguments instead of stored UnpayData, and the reply branch uses
     * the int captured here.
     */
    private void getPayorderForFragment(int type, int pay_type) {
        // 使用 JSONObject 创建字符串形式的请求体
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("id", type);
            jsonBody.put("type", pay_type);// 支付类型；0=微信；1=支付宝
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 将 JSONObject 转换为 String 类型的请求体
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonBody.toString());
        // 构建请求的 URL
        String apiUrl = "payConfig/Home/PayOrder";
        // 调用 API 方法
        ApiManager.makeApiCall(spm.getStringToken(), apiUrl, "POST", null, requestBody, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    if (pay_type == 1) {
                        String prepay = dataJson.getString("prepay");
                        aliPayV2(prepay);
                    } else if (pay_type == 0) {
                        String prepayid = dataJson.getString("prepayid");
                        String partnerid = dataJson.getString("partnerid");
                        String noncestr = dataJson.getString("noncestr");
                        String timestamp = dataJson.getString("timestamp");
                        String sign = dataJson.getString("sign");
                        wxPay(prepayid, partnerid, noncestr, timestamp, sign);
                    }
                } catch (Exception e) {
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
     * Packs the server's order fields with the fixed app id and the package value "Sign=WXPay";
     * this activity learns the outcome only through the WX_PAY broadcasts handled by
     * wxPayMainReceiver.
     */
    private void wxPay(String prepayid, String partnerid, String noncestr, String timestamp, String sign) {
        WeChatPayManager.WeChatPayParams params = new WeChatPayManager.WeChatPayParams(
                "YOUR_WECHAT_APP_ID",
                partnerid,
                prepayid,
                "Sign=WXPay",
                noncestr,
                timestamp,
                sign
        );
        weChatPayManager.startWeChatPay(params);
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread; the true
     * argument asks the SDK to show its loading indicator, and the result map goes to mHandler as
     * message 1.
     */
    private void aliPayV2(String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MainActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Used after an Alipay success; besides reporting -3 and opening page 3, it resets the hd_keys
     * integer in the app_prefs preferences to 0 with an asynchronous apply.
     */
    private void goToSettingFragment() {
        // 跳转到Setting界面
        viewModel.selectItem(-3);
        switchToFragment(3);
        SharedPreferences sharedPreferences = getSharedPreferences("app_prefs", MODE_PRIVATE);
        sharedPreferences.edit().putInt("hd_keys", 0).apply();
    }

    /**
     * HomeFragment's pay request: type travels as the order's id field and pay_type as its type
     * field, and pay_type also picks the reply branch.
     */
    @Override
    public void onDataPay(int type, int pay_type) {
        // 处理支付请求
        getPayorderForFragment(type, pay_type);
    }
}
