/*
 * Stand-in for the RoundTextView of the FlycoRoundView library, which no registry serves: a plain
 * TextView that layouts hold and the code clicks. The library's rounded background is not rebuilt.
 */
package com.flyco.roundview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RoundTextView extends TextView {

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
