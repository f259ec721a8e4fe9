/*
 * Downloads an image from a URL, draws it on a square white rounded card with a 15-pixel margin,
 * and stamps a text label in a half-transparent box at the top-right corner. It returns the PNG as
 * one line of Base64. The connection is opened on the calling thread, so on Android this has to be
 * called off the main thread. Any failure, such as a network error, undecodable data or a null
 * label, prints the stack trace and returns null.
 */
package com.zenrera.hdearth.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class ImageProcessor {

    /**
     * 处理图片的核心方法
     * @param imageUrl 网络图片URL
     * @param cornerLabel 右上角标记文本
     * @return 处理后的图片Base64编码
     */
    public static String processAndEncodeImage(String imageUrl, String cornerLabel) {
        try {
            URL url = new URL(imageUrl);
            InputStream inputStream = url.openConnection().getInputStream();
            // decodeStream returns null for data it can't decode; the getWidth call below then
            // throws, and the method returns null.
            Bitmap originalBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

            // 创建目标Bitmap
            int maxSide = Math.max(originalBitmap.getWidth(), originalBitmap.getHeight());
            // The card side is the longer image side plus 30, so a 400×300 image gives a 430×430
            // card with a 43-pixel corner radius.
            int width = maxSide + 30;
            int height = width;
            Bitmap processedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(processedBitmap);

            // 创建画笔
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            // 绘制背景（圆角矩形）
            paint.setColor(Color.WHITE);
            RectF rect = new RectF(0, 0, width, height);
            float cornerRadius = width / 10f;
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

            // 计算图片缩放比例并居中
            float scaleRatio = Math.min(
                    (float) maxSide / originalBitmap.getWidth(),
                    (float) maxSide / originalBitmap.getHeight()
            );

            // One of the two ratios is always 1 and the other is at least 1, so the ratio is 1 and
            // the image keeps its size. In the 400×300 example it sits at left 15, top 65.
            float scaledWidth = originalBitmap.getWidth() * scaleRatio;
            float scaledHeight = originalBitmap.getHeight() * scaleRatio;
            float left = (width - scaledWidth) / 2;
            float top = (height - scaledHeight) / 2;

            // 绘制图片的圆角遮罩区域
            int layer = canvas.saveLayer(rect, null);
            paint.setColor(Color.BLACK);
            // The mask is the maxSide square inset by 15 pixels. With SRC_IN only image pixels
            // over it keep their color, so image corners outside its rounded corners are cut.
            RectF maskRect = new RectF(15, 15, maxSide + 15, maxSide + 15);
            float maskCornerRadius = maxSide / 10f;
            canvas.drawRoundRect(maskRect, maskCornerRadius, maskCornerRadius, paint);

            // 绘制缩放后的图片
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(
                    originalBitmap,
                    null,
                    new RectF(left, top, left + scaledWidth, top + scaledHeight),
                    paint
            );

            canvas.restoreToCount(layer);
            // 清除画笔模式，准备绘制文本
            paint.setXfermode(null);

            // 绘制右上角标记
            paint.setColor(Color.WHITE);
            // Text size is a quarter of the card side, 107.5 for a 430 card, and the padding below
            // is an eighth, 53.75.
            paint.setTextSize(width / 4f);
            paint.setTextAlign(Paint.Align.CENTER);

            // 计算文本背景
            Rect textBounds = new Rect();
            paint.getTextBounds(cornerLabel, 0, cornerLabel.length(), textBounds);
            float textPadding = width / 4f / 4f * 2f;
            RectF textBackgroundRect = new RectF(
                    width - textBounds.width() - textPadding,
                    0,
                    width,
                    textBounds.height() + textPadding
            );

            // 绘制文本背景
            paint.setColor(Color.parseColor("#80357ABD"));
            // The box runs leftward from the right edge by text width plus padding, and down from
            // the top by text height plus padding. The 80 in the color string is its alpha, making
            // it half opaque.
            canvas.drawRect(textBackgroundRect, paint);

            // 绘制文本
            paint.setColor(Color.WHITE);
            // With center alignment, x is the box's horizontal middle, width - (textWidth +
            // padding) / 2. Subtracting (descent + ascent) / 2 from the box's centerY centers the
            // glyphs vertically, since ascent is negative.
            canvas.drawText(
                    cornerLabel,
                    width - textBounds.width() / 2f - textPadding / 2,
                    textBackgroundRect.centerY() - (paint.descent() + paint.ascent()) / 2,
                    paint
            );

            // 转换为字节数组
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect.
            processedBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

            // 转换为Base64编码
            byte[] imageBytes = byteArrayOutputStream.toByteArray();
            // NO_WRAP keeps the output on one line with no line breaks.
            return Base64.encodeToString(imageBytes, Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
