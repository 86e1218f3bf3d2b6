package com.amazon.tv.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.amazon.tv.uilibrary.R;

/**
 * A ViewAnimator that cycles through a list of static views, where each view has
 * the same layout as well as the same TextViews.  Like typical ViewAnimators, moves
 * between each layout.
 * 
 * Each layout has a text view, with each layout using a particular set of text view ids, 
 * then text arrays are supplied for the values to set for each text view.
 * Layout dependent only.
 * 
 */
public class AutoViewAnimator extends ViewAnimator {

	/**
	 * Default time between automatic view switches, used when no period attribute is given.
	 */
	public static final int DEFAULT_SWITCH_VIEWS_PERIOD = 5000;  // ms
	
	private int mSwitchViewsPeriodMs = DEFAULT_SWITCH_VIEWS_PERIOD;
	private int mChildLayoutId;
	private int[] mTextViewsIds;
	private Handler mHandler;
	/**
	 * A negative value means there is no limit on the number of children.
	 */
	private int mMaxChildCount = -1;
	
	public AutoViewAnimator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.AutoViewAnimator);
		// attribute indices: 0 child layout, 1 text view ids array, 2 values arrays, 3 switch period
		int childLayoutIdRes = attrArray.getResourceId(0, 0);
		// These attributes are read by position, not by name, so their order in the styleable must
		// not change.
		int labelsIdsArrayIdRes = attrArray.getResourceId(1, 0);
		int arrayIdAttrValue = attrArray.getResourceId(2, 0);
		
		// all or none of the text view-related attrs must be set.
		int numSet = 0;
		if(childLayoutIdRes != 0) {
			numSet++;
		}
		if(labelsIdsArrayIdRes != 0) {
			numSet++;
		}
		if(arrayIdAttrValue != 0) {
			numSet++;
		}
		
		if(numSet == 3) {
			initViewAnimator(childLayoutIdRes, labelsIdsArrayIdRes, arrayIdAttrValue);
		} else if(numSet != 0) {
			throw new IllegalArgumentException("All attributes must be supplied, or none of them");
		}
		// The switch period is read even when none of the text attributes are set.
		mSwitchViewsPeriodMs = attrArray.getInt(3, DEFAULT_SWITCH_VIEWS_PERIOD);
		attrArray.recycle();
	}
	
	public AutoViewAnimator(Context context) {
		super(context);
	}

	public int getSwitchViewsPeriod() {
		return mSwitchViewsPeriodMs;
	}

	public void setSwitchViewsPeriodMs(int switchViewsPeriodMs) {
		mSwitchViewsPeriodMs = switchViewsPeriodMs;
	}
	
	/**
	 * Limit the number of child views that can be created.
	 * If a valid index is provided, then children beyond this index will be removed and new children
	 * will not be created above this index.
	 * @param numChildrenMax Maximum index for children.
	 */
	public void setMaxChildCount(int numChildrenMax) {
		mMaxChildCount = numChildrenMax;
		if (numChildrenMax >= 0) {
			// Children are removed from the highest index down, so the lower indices do not shift
			// while the loop runs. Example: a limit of 2 with 5 children removes indices 4, 3 and
			// 2.
			for (int idx = getChildCount() - 1; idx >= numChildrenMax; idx--) {
				removeViewAt(idx);
			}
		}
	}
	
	public void start() {
		// With one child or none, nothing is scheduled.
		if (getChildCount() > 1) {
			if (mHandler == null) {
				// The Handler is bound to the calling thread's Looper, so start() must be called
				// on a Looper thread.
				mHandler = new Handler();
			} else {
				// Clearing the pending switch first keeps repeated start() calls from scheduling
				// the runnable twice.
				mHandler.removeCallbacks(mSwitchViewRunnable);
			}
			mHandler.postDelayed(mSwitchViewRunnable, mSwitchViewsPeriodMs);
		}
	}
	
	public void stop() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mSwitchViewRunnable);
			mHandler = null;
		}
	}
	
	/**
	 * Sets the text value array, valid only after the text view ids have been set.
	 * @param arrayId Resource id of the text value array.
	 */
	public void setTextViewValuesArray(int arrayId) {
		// Requires a prior initViewAnimator call, which supplies the child layout and the text
		// view ids.
		updateChildren(getTextViewValuesArray(getResources(), arrayId));
	}
	
	/**
	 * Set up a generic view animator with this view and data set.
	 * @param childLayoutId
	 * @param textViewsIdsArrayId Array id of views that each layout shares.  All these views will have their text set.
	 * @param arrayOfValuesArraysId Array id of the values arrays.  Each values array is applied
	 *     in starting order to set the text of the text views specified in textViewsIds.  The number
	 *     of values arrays determines the number of views that will be created and cycled through.
	 */
	public void initViewAnimator(int childLayoutId, int textViewsIdsArrayId,
			int arrayOfValuesArraysId) {
		Resources res = getResources();
		TypedArray idsArray = res.obtainTypedArray(textViewsIdsArrayId);
		int[] textViewsIds = new int[idsArray.length()];
		for (int idsIdx = 0; idsIdx < textViewsIds.length; idsIdx++) {
			// -1 marks an entry that is not a resource reference.
			textViewsIds[idsIdx] = idsArray.getResourceId(idsIdx, -1);
		}
		
		idsArray.recycle();
		
		CharSequence[][] values = getTextViewValuesArray(res, arrayOfValuesArraysId);
		
		initViewAnimator(childLayoutId, textViewsIds, values);
	}
	
	/**
	 * Initialize the AutoViewAnimator from code-space.
	 * @param childLayoutId
	 * @param textViewsIds
	 * @param textViewValuesArray
	 */
	public void initViewAnimator(int childLayoutId, int[] textViewsIds, CharSequence[][] textViewValuesArray) {
		mChildLayoutId = childLayoutId;
		mTextViewsIds = textViewsIds;

		updateChildren(textViewValuesArray);
	}
	
	/*
	 * Enforce the correct number of children
	 */
	private void createNeededViews(CharSequence[][] textViewValuesArray) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		
		// create an index that does not exceed the maximum, if it has been set
		int numChildrenRequired = 0;
		if (mMaxChildCount >= 0) {
			numChildrenRequired = Math.min(textViewValuesArray.length, mMaxChildCount);
		} else {
			numChildrenRequired = textViewValuesArray.length;
		}
		
		// create needed views
		for (int ctnr = getChildCount(); ctnr < numChildrenRequired; ctnr++) {
			View newChild = inflater.inflate(mChildLayoutId, this, false);
			addView(newChild);
		}
		
		// remove extraneous views
		for (int ctnr = getChildCount() - 1; ctnr >= numChildrenRequired; ctnr--) {
			removeViewAt(ctnr);
		}
	}
	
	/*
	 * Fixes the number of children if it needs to, and re-populates all children text
	 */
	private void updateChildren(CharSequence[][] textViewValuesArray) {
		createNeededViews(textViewValuesArray);
		populateTextViews(textViewValuesArray);
	}
	
	private CharSequence[][] getTextViewValuesArray(Resources res, int arrayId) {
		TypedArray textViewValuesArray = res.obtainTypedArray(arrayId);

		CharSequence[][] result = new CharSequence[textViewValuesArray.length()][];
		for (int i = 0; i < result.length; i++) {
			result[i] = textViewValuesArray.getTextArray(i);
		}
		
		textViewValuesArray.recycle();
		
		return result;
	}
	
	// populate textviews with data
	private void populateTextViews(CharSequence[][] textViewValuesArray) {
		if (mTextViewsIds == null) {
			throw new IllegalStateException("text view IDs must be set before setting the values");
		}
		
		final int size = getChildCount();
		for (int childIdx = 0; childIdx < size; childIdx++) {
			// Each values array needs at least as many entries as mTextViewsIds. Each listed id
			// must resolve to a TextView in every child.
			CharSequence[] values = textViewValuesArray[childIdx];
			
			View child = getChildAt(childIdx);
			for (int idIdx = 0; idIdx < mTextViewsIds.length; idIdx++) {
				View textView = child.findViewById(mTextViewsIds[idIdx]);
				if(textView instanceof FontableTextView) {
					((FontableTextView)textView).setDelimitedText(values[idIdx]);
				} else {
					((TextView)textView).setText(values[idIdx]);
				}
			}
		}
	}
	
	private final Runnable mSwitchViewRunnable = new Runnable() {
		@Override
		public void run() {
			showNext();
			// The runnable reposts itself, and the period is read on every switch, so a new period
			// takes effect after the next switch.
			mHandler.postDelayed(this, mSwitchViewsPeriodMs);
		}
	};
}
