/*
 * Caches one lighting filter per dim level so that dimmed views can share them. Each filter scales
 * red, green and blue by (255 minus level) out of 255 and adds no offset. The cache is static, so
 * every instance shares it.
 */
package com.amazon.tv.view;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.util.SparseArray;

public final class DimmingColorFilter {

   public static final SparseArray<ColorFilter> FILTERS = new SparseArray<>(256);
   public float mDimAmount;
   public final float mMaxDimAmount;


   public DimmingColorFilter(float maxDimAmount) {
      this.mDimAmount = 0.0F;
      this.mMaxDimAmount = maxDimAmount;
   }

   public final ColorFilter getColorFilter() {
      // Truncates the dim fraction to a 0–255 level. For example, 0.5 gives level 127, so
      // brightness is 128 and colors drop to about half.
      int dimLevel = (int)(this.mDimAmount * 255.0F);
      ColorFilter filter;
      if(dimLevel >= 0 && dimLevel <= 255) {
         filter = FILTERS.get(dimLevel);
         if(filter == null) {
            int brightness = 255 - dimLevel;
            filter = new LightingColorFilter(Color.rgb(brightness, brightness, brightness), 0);
            FILTERS.put(dimLevel, filter);
         }
      } else {
         // A dim amount below 0 or above about 1 falls outside the cache range and yields no
         // filter.
         filter = null;
      }

      return filter;
   }
}
