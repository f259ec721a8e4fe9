package com.zenrera.hdearth.activity;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.zenrera.hdearth.R;
import com.bumptech.glide.Glide;

/**
 * Shows one full map image that can be pinched, dragged and double-tapped back to fit. "mapurl"
 * is the file name; "type" geography resolves it under the china folder and anything else under
 * the country folder, as CountryInfoActivity does for its own images.
 */
public class ZoomImageActivity extends BaseActivity {
    private static final float MAX_SCALE = 8f;
    private ImageView iv_zoom;
    private final Matrix matrix = new Matrix();
    /** Scale relative to the fitted image; pinching keeps it between 1 and MAX_SCALE. */
    private float scale = 1f;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrowerimage);
        iv_zoom = findViewById(R.id.iv_zoom);
        findViewById(R.id.ll_back).setOnClickListener(v -> finish());
        String folder = "geography".equals(getIntent().getStringExtra("type")) ? "china/" : "country/";
        Glide.with(this).load("https://maps.example/prod/xymap/" + folder + getIntent().getStringExtra("mapurl"))
                .placeholder(R.drawable.ic_normal_error).error(R.drawable.ic_normal_error).into(iv_zoom);

        ScaleGestureDetector scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                iv_zoom.setImageMatrix(matrix);
                return true;
            }
        });
        GestureDetector panDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                matrix.postTranslate(-distanceX, -distanceY);
                iv_zoom.setImageMatrix(matrix);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // 双击恢复到完整显示
                scale = 1f;
                iv_zoom.setScaleType(ImageView.ScaleType.FIT_CENTER);
                return true;
            }
        });
        iv_zoom.setOnTouchListener((v, event) -> {
            // The first touch takes over the fitted matrix, so zooming starts from what is shown.
            if (iv_zoom.getScaleType() != ImageView.ScaleType.MATRIX) {
                matrix.set(iv_zoom.getImageMatrix());
                iv_zoom.setScaleType(ImageView.ScaleType.MATRIX);
                iv_zoom.setImageMatrix(matrix);
            }
            scaleDetector.onTouchEvent(event);
            panDetector.onTouchEvent(event);
            return true;
        });
    }
}
