// Stand-in for the StartApp ads SDK, which no registry here serves: a plain box with the word "Ad".
// Once a listener is set, an ad "arrives" on the main thread; loadAd() shows the box. No network.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class Banner extends TextView {

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setBannerListener(final BannerListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Fires with no request, unlike the real banner, which loads over the network.
                listener.onReceiveAd(Banner.this);
            }
        });
    }

    public void loadAd() {
        setVisibility(View.VISIBLE);
    }
}
