/*
 * A LinearLayoutManager that turns off predictive item animations, so RecyclerView skips the
 * pre-layout pass those animations need. Each constructor passes its arguments unchanged to the
 * parent.
 */
package cn.garmevio.message.customView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class RecycleLinearLayoutManger extends LinearLayoutManager{

    /**
     * Returning false tells RecyclerView not to run predictive item animations for this layout
     * manager.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    public RecycleLinearLayoutManger(Context context) {
        super(context);
    }

    public RecycleLinearLayoutManger(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public RecycleLinearLayoutManger(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
