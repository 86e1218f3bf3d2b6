/*
 * Draws a horizontal tile that overlays a single shared shimmer while it is both selected and its
 * window has focus. Gaining selection or window focus sizes the shimmer to this tile and starts
 * it. Losing either stops the shimmer, but only if this tile currently parents it. Redraw requests
 * keep the overlay animating frame after frame.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.tv.ime.R;

public class FacetedTombstoneView extends LinearLayoutLTR {

   public FacetedTombstoneView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public final void draw(Canvas canvas) {
      super.draw(canvas);
      // The shimmer is drawn after super.draw, so it sits on top of the tile's children.
      if(FocusedShimmerGradient.IS_ENABLED) {
         FocusedShimmerView shimmerView = FocusedShimmerView.getInstance(this.getContext());
         boolean selected = this.isSelected();
         if(selected) {
            boolean hasFocus = this.hasWindowFocus();
            if(hasFocus) {
               shimmerView.draw(canvas);
               // Invalidating from inside draw schedules the next frame. The loop keeps running
               // until selection or window focus is lost.
               this.invalidate();
            }
         }
      }
   }

   public final void onFinishInflate() {
      super.onFinishInflate();
      TextView title = (TextView)this.findViewById(R.id.title);
      TextView subtitle = (TextView)this.findViewById(R.id.subtitle);
      ImageView logo = (ImageView)this.findViewById(R.id.logo);
   }

   public final void onWindowFocusChanged(boolean hasWindowFocus) {
      super.onWindowFocusChanged(hasWindowFocus);
      if(hasWindowFocus && this.isSelected()) {
         this.setupAndPlayAnimation();
      } else if(FocusedShimmerGradient.IS_ENABLED) {
         FocusedShimmerView shimmerView = FocusedShimmerView.getInstance(this.getContext());
         View parentView = shimmerView.getParentView();
         // The shimmer instance is shared across tiles, so it is stopped only when this tile is
         // its parent. Otherwise another tile's shimmer could be halted.
         if(parentView == this) {
            shimmerView.stopAnimation();
         }
      }
   }

   public void setSelected(boolean selected) {
      // The old state is read before super.setSelected so that only real transitions act. Setting
      // the same value again does nothing here.
      boolean wasSelected = this.isSelected();
      super.setSelected(selected);
      if(!wasSelected && selected) {
         this.setupAndPlayAnimation();
      } else if(wasSelected && !selected && FocusedShimmerGradient.IS_ENABLED) {
         FocusedShimmerView shimmerView = FocusedShimmerView.getInstance(this.getContext());
         View parentView = shimmerView.getParentView();
         if(parentView == this) {
            shimmerView.stopAnimation();
         }
      }
   }

   public final void setupAndPlayAnimation() {
      if(FocusedShimmerGradient.IS_ENABLED) {
         FocusedShimmerView shimmerView = FocusedShimmerView.getInstance(this.getContext());
         boolean selected = this.isSelected();
         if(selected) {
            boolean hasFocus = this.hasWindowFocus();
            if(hasFocus) {
               int width = this.getWidth();
               int height = this.getHeight();
               // This passes the tile's current size, which is zero before its first layout.
               shimmerView.attemptLayout(width, height);
               shimmerView.setupAndPlayAnimation(330.0F, 27.0F, 450.0F, this);
            }
         }

         // This runs even when not selected or focused, so draw rechecks the conditions on the
         // next frame.
         this.invalidate();
      }
   }
}
