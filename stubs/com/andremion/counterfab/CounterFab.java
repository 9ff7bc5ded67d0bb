// Stand-in for the CounterFab library: a Material FloatingActionButton.
package com.andremion.counterfab;

import android.content.Context;
import android.util.AttributeSet;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Unlike the library's CounterFab, this stub draws no count badge and has no count methods.
 */
public class CounterFab extends FloatingActionButton {
    public CounterFab(Context context) {
        super(context);
    }

    public CounterFab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
