/*
 * Contract for an indicator bound to a ViewFlow that receives its switch and scroll events.
 */
package com.galdemex.ui.widget;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
    public void setViewFlow(ViewFlow view);
    public void onScrolled(int h, int v, int oldh, int oldv);
}
