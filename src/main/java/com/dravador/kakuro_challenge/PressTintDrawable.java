/*
 * A layered drawable that darkens itself by view state. On each state change it clears its color
 * filter, applies the tint color with multiply if tinting is on, then multiplies by a mid gray
 * when pressed or a lighter gray when not enabled.
 */
package com.dravador.kakuro_challenge;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class PressTintDrawable extends LayerDrawable {

	private int tintColor;
	private boolean tintEnabled=false;

	public PressTintDrawable(Drawable[] layers) {
		super(layers);
	}

	@Override
    protected boolean onStateChange(int[] stateSet) {

        // Resetting first means that leaving the pressed or disabled state drops the gray set by
        // an earlier call.
        super.setColorFilter(null);
        if(tintEnabled)
        	super.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);

        boolean enabled = false;
        for (int state : stateSet) {
            if (state == android.R.attr.state_pressed) {
                super.setColorFilter(Color.argb(255, 180, 180,180), PorterDuff.Mode.MULTIPLY);
            }
            else if (state == android.R.attr.state_enabled) {
                enabled = true;
            }
        }

        // setColorFilter replaces the filter rather than combining with it, so a disabled state
        // overrides both pressed and tint.
        if(!enabled)
            super.setColorFilter(Color.argb(255, 220, 220,220), PorterDuff.Mode.MULTIPLY);


        return super.onStateChange(stateSet);
    }

    @Override
    public boolean isStateful() {
        // Views pass their state only to drawables that report stateful, so returning true keeps
        // onStateChange being called.
        return true;
    } 
}
