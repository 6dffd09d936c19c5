/*
 * WebView that calls its pull listener when the user drags down far enough while the page sits at
 * its top. onOverScrolled marks where such a drag begins, onTouchEvent tracks the finger and
 * measures the distance on release, and every touch still reaches WebView.
 */
package app.biometric;

import android.view.MotionEvent;
import android.webkit.WebView;

import io.zenbeno.app.MainActivity;

import kotlin.jvm.functions.Function0;

public final class PullToRefreshWebView extends WebView {
    public Function0<Object> pullListener;
    public float lastY;
    public final float threshold;
    /**
     * Finger Y at the moment the page hit its top edge in the current gesture; null while no pull
     * is armed.
     */
    public Float pullStartY;

    public PullToRefreshWebView(MainActivity mainActivity) {
        super(mainActivity, null);
        // minimum downward pull, in pixels, that triggers a refresh
        this.threshold = getResources().getDisplayMetrics().density * 96.0f;
    }

    public final Function0<Object> getOnPulledToRefresh() {
        return this.pullListener;
    }

    @Override // android.webkit.WebView
    public final void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Only the first vertical clamp at scrollY 0 in a gesture arms the pull, using the last Y
        // seen in a move event.
        if (clampedY && scrollY == 0 && this.pullStartY == null) {
            this.pullStartY = Float.valueOf(this.lastY);
        }
    }

    @Override // android.webkit.WebView, android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        // Masked actions: 0 down starts a fresh gesture, 1 up measures the pull, 2 move records Y,
        // and 3 cancel or 5 second pointer disarm it.
        if (actionMasked != 0) {
            if (actionMasked != 1) {
                if (actionMasked != 2) {
                    if (actionMasked == 3 || actionMasked == 5) {
                        this.pullStartY = null;
                    }
                } else {
                    this.lastY = motionEvent.getY();
                }
            } else {
                Float startY = this.pullStartY;
                this.pullStartY = null;
                // Example: at density 2 the threshold is 192 px, so a pull armed at Y 100 and
                // released at Y 300 moves 200 px and refreshes if the page is still at the top.
                if (startY != null && motionEvent.getY() - startY.floatValue() >= this.threshold && getScrollY() == 0) {
                    Function0<Object> listener = this.pullListener;
                    if (listener != null) {
                        listener.invoke();
                    }
                }
            }
        } else {
            this.pullStartY = null;
            this.lastY = motionEvent.getY();
        }
        return super.onTouchEvent(motionEvent);
    }

    public final void setOnPulledToRefresh(Function0<Object> listener) {
        this.pullListener = listener;
    }
}
