/*
 * Animates a field of snowflakes drawn as circles: the constructor scatters the flakes at random
 * over the area, and each drawSnowFall call advances one shared wind angle, moves every flake,
 * respawns those that left the area, and draws them with the caller's paint. Flake positions
 * persist between calls, so the method is meant to be called once per frame.
 */
package com.prilanix.watch.face.ksana.effects;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Iterator;

public class SnowFall {

    private ArrayList<SnowFlake> mSnowFlakes = new ArrayList<>();
    private float mSnowFallWidth;
    private float mSnowFallHeight;
    private float mOneDpInPx;
    private float mSnowFlakeAngle = 0f;
    private int mMaxNumberOfSnowFlakes;

    public SnowFall(float width, float height, float oneDpInPx, int maxNumberOfSnowFlakes) {
        mSnowFallWidth = width;
        mSnowFallHeight = height;
        mOneDpInPx = oneDpInPx;
        mMaxNumberOfSnowFlakes = maxNumberOfSnowFlakes;
        setupSnowFall();
    }

    public SnowFall(float width, float height, float oneDpInPx) {
        this(width, height, oneDpInPx, 35);
    }

    /**
     * Radius is (random in [1, 5)) × one dp / 3, roughly 0.33 to 1.67 dp; d is a random phase in
     * [0, max count) that offsets each flake's vertical wobble.
     */
    private void setupSnowFall() {
        mSnowFlakes.clear();
        for (int i = 0; i < mMaxNumberOfSnowFlakes; i++) {
            mSnowFlakes.add(new SnowFlake(
                    (float) (Math.random() * mSnowFallWidth),
                    (float) (Math.random() * mSnowFallHeight),
                    (float) ((Math.random() * 4) + 1f) * mOneDpInPx / 3,
                    (float) (Math.random()* mMaxNumberOfSnowFlakes)
            ));
        }
    }

    public void drawSnowFall(Canvas canvas, Paint paint) {
        // The angle grows by 0.01 per frame, so the sideways drift, sin(angle) × 2, swings back
        // and forth about every 628 frames.
        mSnowFlakeAngle += 0.01;
        int count = 0;
        for (Iterator<SnowFlake> itr = mSnowFlakes.iterator(); itr.hasNext(); ) {
            SnowFlake sf = itr.next();
            // cos(...) + 1 is never negative and r / 2 is positive, so flakes always move down,
            // and larger flakes fall faster.
            sf.y += Math.cos(mSnowFlakeAngle + sf.d) + 1 + sf.r / 2f;
            sf.x += Math.sin(mSnowFlakeAngle) * 2;

            // Flakes leaving the area are respawned at the top or at the side the wind blows from
            if (sf.x > mSnowFallWidth + 5f * mOneDpInPx || sf.x < -5f * mOneDpInPx || sf.y > mSnowFallHeight) {
                // Two of every three flakes by list position (count 1, 2, 4, 5, …) come back at
                // the top; positions divisible by three come back at the edge the wind blows from,
                // just outside the area.
                if (count % 3 > 0) {
                    sf.x = (float) Math.random() * mSnowFallWidth;
                    sf.y = -5f * mOneDpInPx;
                } else {
                    // A positive sine means the wind pushes right, so the flake enters from the
                    // left edge.
                    if (Math.sin(mSnowFlakeAngle) > 0) {
                        sf.x = -5f * mOneDpInPx;
                        sf.y = (float) Math.random() * mSnowFallHeight;
                    } else {
                        sf.x = mSnowFallWidth + 5f * mOneDpInPx;
                        sf.y = (float) Math.random() * mSnowFallHeight;
                    }
                }
            }
            canvas.drawCircle(sf.x, sf.y, sf.r, paint);
            count++;
        }
    }

    /**
     * Position, radius and phase of one flake; SnowFall reads and writes the fields directly.
     */
    class SnowFlake {
        private float x;
        private float y;
        private float r;
        private float d;

        SnowFlake(float _x, float _y, float _r, float _d) {
            x = _x;
            y = _y;
            r = _r;
            d = _d;
        }
    }

}
