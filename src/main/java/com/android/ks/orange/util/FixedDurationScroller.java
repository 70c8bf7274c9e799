/*
 * A Scroller that uses its stored scrollDuration for every scroll instead of the caller's
 * duration, so scrolls run for a fixed time: one second unless setScrollDuration changes it. The
 * interpolator given to the constructor is passed to Scroller to shape the motion.
 */
package com.android.ks.orange.util;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {
	
    private int scrollDuration = 1 * 1000;//滚动时间  

	public FixedDurationScroller(Context context,AccelerateInterpolator sInterpolator) {  
        super(context,sInterpolator);  
    }  
  
    @Override  
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);  
    }  
  
    @Override  
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is ignored. A value set through setScrollDuration takes effect
        // from the next startScroll.
        super.startScroll(startX, startY, dx, dy, scrollDuration);  
    }  
  
    public void setScrollDuration(int duration){  
        this.scrollDuration = duration;  
    }  
    
    public int getScrollDuration(){
    	return this.scrollDuration;
    }
}
