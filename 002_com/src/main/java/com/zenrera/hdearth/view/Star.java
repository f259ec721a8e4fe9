package com.zenrera.hdearth.view;

// Star class to represent each star
public class Star {
    float x, y, size, speed;
    int alpha;

    public Star(float x, float y, float size, float speed) {
        this.x = x;
        this.y = y;
        this.size = size;
        this.alpha = (int) (Math.random() * 255);
        this.speed = speed;
    }

    /**
     * Each frame moves left by 0.2 × speed and wraps to the right edge at a random height. Alpha
     * then steps ±2, clamped to 0–255.
     */
    public void update(int screenWidth, int screenHeight) {
        this.x -= this.speed * 0.2f; // Slower movement for a subtle horizontal effect
        if (this.x < 0) {
            this.x = screenWidth;
            this.y = (float) (Math.random() * screenHeight);
        }

        // Slow alpha fluctuation for a twinkling effect
        this.alpha += (Math.random() > 0.5) ? 2 : -2;
        this.alpha = Math.min(255, Math.max(0, this.alpha));
    }
}
