// Stand-in for a layout library that is not served: a plain RelativeLayout.
package com.fom.rapid.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RapidRelativeLayout extends RelativeLayout {
    public RapidRelativeLayout(Context context) {
        super(context);
    }

    public RapidRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RapidRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
