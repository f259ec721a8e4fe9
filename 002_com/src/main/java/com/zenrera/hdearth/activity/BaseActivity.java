package com.zenrera.hdearth.activity;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {


    @Override
    protected void attachBaseContext(Context newBase) {
        // Every subclass gets its base context through FontScaleContext.wrap. This runs before
        // onCreate.
        super.attachBaseContext(FontScaleContext.wrap(newBase));
    }

}
