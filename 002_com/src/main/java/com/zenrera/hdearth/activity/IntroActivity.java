/*
 * Runs the onboarding pager: an Intro2Adapter in a ViewPager2, a page indicator and a pulsing
 * start button. Each page change updates the indicator and the headline text. On every page but
 * the last, it asks the next page's VideoFragment, if one is found, to prepare its video. The
 * start button advances one page at a time. On the last page it records that the intro was shown,
 * routes to MainActivity or Membership2Activity and then closes itself.
 */
package com.zenrera.hdearth.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.adapter.Intro2Adapter;
import com.zenrera.hdearth.fragment.VideoFragment;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.view.CustomIndicator2View;

public class IntroActivity extends BaseActivity {

    private SharedPreferencesManager spm;
    private ViewPager2 viewPager;
    private CustomIndicator2View customIndicator;
    private Button startButton;
    private Button skipButton;

    private TextView txt_title,txt_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        spm = new SharedPreferencesManager(this);

        viewPager = findViewById(R.id.viewPager);
        customIndicator = findViewById(R.id.customIndicator);
        startButton = findViewById(R.id.startButton);
        txt_title = findViewById(R.id.txt_title);
        txt_content = findViewById(R.id.txt_content);

        Intro2Adapter adapter = new Intro2Adapter(this);
        viewPager.setAdapter(adapter);

        // The indicator count comes from the adapter so the dots match the pages, and position 0
        // is marked before any page callback fires.
        customIndicator.setCount(adapter.getItemCount());
        customIndicator.setSelectedPosition(0);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                customIndicator.setSelectedPosition(position);

                // Only the last page gets the second title and content pair; with three pages,
                // positions 0 and 1 share the first text and position 2 shows the second.
                if (position == adapter.getItemCount() - 1) {
                    // 修改文字
                    txt_title.setText("VR景点");
                    txt_content.setText("手机上逛景点，体验云旅游");

                } else {
                    txt_title.setText("高清卫星地图");
                    txt_content.setText("高清呈现每一处山川地貌，良好的视觉体验");
                }

                // 根据当前页面索引手动调用
                if (position < adapter.getItemCount() - 1) { // 确保不是最后一页
                    // The next page's fragment is looked up by the tag "f" plus its position,
                    // which is how FragmentStateAdapter tags fragments under default item ids; if
                    // nothing matches or it is not a VideoFragment, nothing happens.
                    Fragment f = getSupportFragmentManager()
                            .findFragmentByTag("f" + (viewPager.getCurrentItem() + 1));
                    if (f instanceof VideoFragment) {
                        ((VideoFragment) f).initializeVideo();
                    }
                }
            }
        });

        startButton.setOnClickListener(v -> {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem < adapter.getItemCount() - 1) {
                viewPager.setCurrentItem(currentItem + 1, true);
            } else {
                finishIntro();
            }
        });


        // Scales between 100% and 105% around the view centre, reversing direction every second,
        // forever.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 1.05f, 1.0f, 1.05f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAnimation.setDuration(1000); // 动画时长1秒
        scaleAnimation.setRepeatCount(Animation.INFINITE); // 无限循环
        scaleAnimation.setRepeatMode(Animation.REVERSE); // 来回放大缩小
        startButton.startAnimation(scaleAnimation);

    }

    private void finishIntro() {

        // apply writes the flag in the background, but the in-memory preferences see it
        // immediately.
        SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("intro_shown", true); //标记已经显示过
        editor.apply();

        System.out.println("intro IsAttribution() : "+spm.getIsAttribution());

        // Only with EXAMINE_STATUS set and the user not attributed does the flow go to
        // MainActivity; every other case opens Membership2Activity with the intro named as its
        // source.
        if (GlobalConstants.EXAMINE_STATUS) {
            if (!spm.getIsAttribution()) { //审核模式，未归因，进入首页
                Intent intent = new Intent(IntroActivity.this, MainActivity.class);
                startActivity(intent);
            } else { //归因启动会员页
                Intent intent = new Intent(IntroActivity.this, Membership2Activity.class);
                intent.putExtra("activity_id","introActivity");
                startActivity(intent);
            }
        }else { //启动会员页
            Intent intent = new Intent(IntroActivity.this, Membership2Activity.class);
            intent.putExtra("activity_id","introActivity");
            startActivity(intent);
        }

        // Finishing removes the intro from the back stack, so pressing back from the next screen
        // does not return here.
        finish();
    }
}
