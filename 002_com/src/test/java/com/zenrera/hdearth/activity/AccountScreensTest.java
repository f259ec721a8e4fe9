package com.zenrera.hdearth.activity;

import static com.zenrera.hdearth.activity.ContentScreensTest.closeAll;
import static com.zenrera.hdearth.activity.ContentScreensTest.start;
import static com.zenrera.hdearth.activity.ContentScreensTest.waitFor;
import static com.zenrera.hdearth.activity.ContentScreensTest.waitForText;

import android.app.Activity;
import android.view.View;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.utils.SharedPreferencesManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The signed-in user's sign-in days and the membership plans, as the stand-in server keeps and answers them. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @After
    public void tearDown() {
        closeAll();
    }

    @Test
    public void signingInFromTheHomeTabCountsTheDay() throws Exception {
        start(SplashActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.agreeButton).performClick();
        SharedPreferencesManager spm = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        waitFor(() -> !spm.getStringToken().isEmpty(), "tourist token");

        Activity main = start(MainActivity.class);
        main.findViewById(R.id.ll_bt_welfare).performClick();
        ((View) waitForText(main, "去签到").getParent()).performClick();
        waitForText(main, "已连续签到0天");
        waitForText(main, "立即签到").performClick();
        waitForText(main, "已连续签到1天");
    }

    @Test
    public void membershipShowsThePlansOfItsPayId() throws Exception {
        Activity a = start(MembershipActivity.class);
        waitForText(a, "月度会员");
        waitForText(a, "98元");
    }
}
