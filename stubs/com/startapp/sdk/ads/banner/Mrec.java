// Stand-in for the StartApp ads SDK, which no registry here serves: the larger box, as Banner.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.util.AttributeSet;

public class Mrec extends Banner {

    public Mrec(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
