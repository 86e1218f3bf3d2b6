package com.amazon.tv.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.TextView;

import com.amazon.tv.UnhandledException;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

/**
 * Utilities.
 */
public class Utils {
	/**
	 * Log tags are cut to 23 characters by safeTag; this one is the class's simple name and is
	 * passed to Log and UnhandledException unchanged.
	 */
	private static final String TAG = Utils.class.getSimpleName();
	
	// Pattern that matches any non digits
	private static final Pattern ANY_BUT_DIGITS = Pattern.compile("[^\\d]+");
	public static final int FUTURE_TIMEOUT_MS = 5000;
	public static final String PC_PACKAGE = "com.amazon.parentalcontrols";
	public static final String PC_CHECK_PASSWORD_INTENT = 
			"com.amazon.settings.CHECK_PARENTAL_PASSWORD";
	
	private static final String MONTH_YEAR_FORMAT_MONTH = "MM";
	private static final String MONTH_YEAR_FORMAT_YEAR = "yyyy";
	private static final char SIMPLE_DATE_FORMAT_CHAR_DAY = 'd';
	private static final char SIMPLE_DATE_FORMAT_CHAR_MONTH = 'M';
	private static final char SIMPLE_DATE_FORMAT_CHAR_YEAR = 'y';
	
	/**
	 * Returns a string with only digits from the input string.
	 * 
	 * @param input
	 * @return  A trimmed string with only digits.  Returns null if input is null.
	 */
	public static String getOnlyDigits(String input) {
		// Every run of non-digits is removed, so "a1-2 b3" gives "123". Input with no digits gives
		// an empty string, not null.
		return (input == null) ? null : ANY_BUT_DIGITS.matcher(input).replaceAll("");
	}
	
	/**
	 * Clamp a value to between a min and max value.
	 * @param val Value to clamp.
	 * @param minVal Min val (inclusive).
	 * @param maxVal Max val (inclusive).
	 * @return clamped value.
	 */
	public static int clamp(int val, int minVal, int maxVal) {
		// If minVal is greater than maxVal, the result depends on val: clamp(5, 10, 3) gives 10,
		// but clamp(12, 10, 3) gives 3.
		if (val < minVal) {
			return minVal;
		}
		val = (val > maxVal) ? maxVal : val;
		return val;
	}
	
	/**
	 * Close a stream.
	 * @param stream A Closeable object.
	 */
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// A failed close is only logged, so callers never see it. A null stream is
				// ignored.
				Log.e(TAG, "Error closing stream!", e);
			}
		}
	}
	
    /**
     * Determine if a {@link View} is visible in the screen bounds
     * @param view
     * @return true when the {@link View} is visible in the screen bounds
     */
    public static boolean isViewWithinScreenBounds(View view) {
        // Stays false when the view has no context, so a detached view reports not visible.
        boolean areWithinScreenBounds = false;

        // Get the item view position 
        int[] itemXY = { -1, -1 };
        view.getLocationOnScreen(itemXY);

        // Edges of the item
        int left = itemXY[0];
        int right = itemXY[0] + view.getWidth();
        int top = itemXY[1];
        int bottom = itemXY[1] + view.getHeight();

        Context context = view.getContext();
        if (context != null) {
            // Check if any part of the view overlaps the screen bounds
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point screenSize = new Point();
            windowManager.getDefaultDisplay().getSize(screenSize);
            // Edges are compared with < and >, so a view that only touches the screen edge counts
            // as visible. Example: right == 0 is still inside.
            areWithinScreenBounds = !(right < 0
                        || left > screenSize.x
                        || bottom < 0
                        || top > screenSize.y);
        }

        return areWithinScreenBounds;
    }
    
	// Provides the values of one CSV row for a data item
	public interface RowDataProvider<T> {
		// return null to skip 
		public String[] getRowData(T row);
	}
	
	/**
	 * Saves data in CSV format.
	 * @param context  The Activity context.
	 * @param fileName  name of the output file
	 * @param columnNames  the column names for the header
	 * @param dataSource  the live/cached data being written out into the csv file
	 * @param rowProvider  provides the row data
	 * @throws IOException
	 */
	public static <RowDataType> void saveCsvFile(Context context, String fileName,
			String[] columnNames, Iterable<RowDataType> dataSource,
			RowDataProvider<RowDataType> rowProvider) throws IOException {
		FileOutputStream os = null;
		try {
			// MODE_PRIVATE replaces any existing file with this name rather than appending to it.
			os = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			// PrintStream reports write errors through checkError() and does not throw them. Only
			// opening and closing the file can raise IOException here.
			PrintStream ps = new PrintStream(os);
			StringBuffer sb = new StringBuffer();

			// The header is always the first line, even when dataSource is empty or every row is
			// skipped.
			writeCsvData(sb, columnNames);
			ps.println(sb);

			for(RowDataType row : dataSource) {
				String[] rowData = rowProvider.getRowData(row);
				if(rowData == null) continue;
				sb = new StringBuffer();
				writeCsvData(sb, rowData);
				ps.println(sb);
			}
			ps.flush();
		} finally {
			if(os != null) {
				// Only os is closed. ps wraps it and was flushed above, so nothing is left
				// buffered.
				os.close();
			}
		}
	}

	/*
	 * Helper function that writes a line of CSV values. If values contain characters
	 * like double quotes or commas, they will be escaped.
	 */
	public static void writeCsvData(StringBuffer sb, String[] values) {
		boolean isFirst = true;
		// Every value must be non-null, because indexOf is called on each one. Values are joined
		// by a comma plus a space.
		for(String value : values) {
			if(isFirst) {
				isFirst = false;
			} else {
				sb.append(", ");
			}
			boolean quoted = false;
			if(value.indexOf('"') >= 0 || value.indexOf(',') >= 0 || value.indexOf('\r') >= 0
					|| value.indexOf('\n') >= 0) {
				quoted = true;
			}
			if(quoted) {
				sb.append("\"");
			}
			// Quotes are doubled only inside fields that were quoted. CR and LF become the
			// two-character sequences \r and \n, so each record stays on one physical line.
			value = value.replace("\"", "\"\"").replace("\r", "\\r").replace("\n", "\\n");
			sb.append(value);
			if(quoted) {
				sb.append("\"");
			}
		}
	}
	
	/**
	 * Partitions a list of objects into a smaller lists of a specified batch size.
	 * @param <T>  List type.
	 * @param originalList  The list to partition.
	 * @param batchSize  Size of each partition.
	 * @return  The partitioned list of lists, null if input params are invalid.  The last
	 *           list in the returned value may have less elements than the batch size.
	 */
	public static <T> List<List<T>> partitionList(List<T> originalList, int batchSize) {
		List<List<T>> partitionedList = null;
		// Null is returned only for a null list or a batchSize of 0 or less. An empty list gives
		// an empty outer list.
		if (originalList != null && batchSize > 0) {
			int origSize = originalList.size();
			int wholePartitions = origSize / batchSize;
			int remainder = origSize % batchSize;
			partitionedList = new ArrayList<List<T>>(wholePartitions + (remainder > 0 ? 1 : 0));  // last partition counts too
			// Break up the list into batches.
			for (int i = 0; i < wholePartitions; i++) {
				// Each batch is a subList view backed by originalList. A structural change to the
				// original list invalidates the batches. Example: size 10, batch 4 gives [0,4),
				// [4,8), [8,10).
				partitionedList.add(originalList.subList(i * batchSize, (i + 1) * batchSize));
			}
			// Last batch will have remaining elements.
			if (remainder > 0) {
				partitionedList.add(originalList.subList(origSize - remainder, origSize));
			}
		}
		return partitionedList;
	}
	
	/**
	 * Waits for the future's task to complete, with a timeout of 5 seconds.
	 * 
	 * @param future - the future to wait on
	 * @return the value returned from running the future's task
	 */
	public static Object getFromFuture(Future<?> future) {
		Object object = null;
		try {
			// On interrupt, failure or timeout the error is reported and null is returned. Callers
			// cannot tell that apart from a task that returned null.
			object = future.get(FUTURE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			UnhandledException.onException(TAG, e);
		} catch (ExecutionException e) {
			UnhandledException.onException(TAG, e);
		} catch (TimeoutException e) {
			UnhandledException.onException(TAG, e);
		}
		return object;
	}
	
	/**
	 * Waits for a latch to finish.  Will throw an exception if the latch timed out.
	 * @param latch CountDownLatch
	 * @param waitTimeMs Timeout in milliseconds
	 */
	public static void waitForLatch(CountDownLatch latch, int waitTimeMs) {
		try {
			if (!latch.await(waitTimeMs, TimeUnit.MILLISECONDS)) {
				// This is thrown inside the try, so it goes to the same handler as an interrupt
				// instead of leaving the method directly.
				throw new IllegalStateException("timed out waiting for latch to count down");
			}
		} catch (Exception e) {
			UnhandledException.onException(TAG, e);
		}
	}
	
	/**
	 * Inflates a view stub if a view that was inflated from it has not been created.
	 * 
	 * @param viewStub - view stub
	 * @param inflatedView - view that was inflated from the view stub (could be null)
	 * @return inflatedView if it was created, else inflates and returns viewStub
	 */
	public static View getInflatedStub(ViewStub viewStub, View inflatedView) {
		// A ViewStub can only be inflated once, so callers must keep the returned view and pass it
		// back on later calls.
		if ((inflatedView == null) && (viewStub != null))
		{
			inflatedView = viewStub.inflate();
		}
		return inflatedView;
	}
	
	/**
	 * Sets a view stub's visibility, but only inflates it if it is actually needed.  Use this function 
	 * in lieu of ViewStub.setVisibility() to get an optimization on performance.
	 * 
	 * @param viewStub - view stub to set its visibility
	 * @param inflatedView - view that was inflated from the view stub (could be null)
	 * @param visibility - desired visibility
	 * @return inflatedView if it was created or visibility is not View.GONE, else returns null
	 */
	public static View setStubVisibility(ViewStub viewStub, View inflatedView, int visibility) {
		View returnView = null;
		if (inflatedView != null) {
			inflatedView.setVisibility(visibility);
			returnView = inflatedView;
		} else {
			// Only bother inflating the layout & setting its visibility if the visibility is not GONE
			if ((visibility != View.GONE) && (viewStub != null)) {
				returnView = viewStub.inflate();
				returnView.setVisibility(visibility);
			}
		}
		return returnView;
	}
	
	/**
	 * Truncates argument to maximum size allowed by Android log API (23 characters).
	 * This prevents crashes due to names too long for the log API.
	 * @param tag class/file tag
	 * @return tag that is guaranteed not to cause crashes when using Log API 
	 */
	public static String safeTag(String tag) {
		int logTagMaxLength = 23;
		// A null tag throws NullPointerException.
		return tag.length() > logTagMaxLength ? tag.substring(0, logTagMaxLength) : tag; 
	}
	
	/**
	 * like Log.isLoggable but it permits more than 23 chars as tag
	 * by truncating excess characters
	 * @param tag - tag to check
	 * @param logLevel - logLevel of the message
	 * @return true if loggable else false
	 */
	public static boolean isSafeLoggable(final String tag, final int logLevel) {
		int logTagMaxLength = 23;
        // Both branches pass at most 23 characters to Log.isLoggable.
        if (tag.length() >= logTagMaxLength) {
            return Log.isLoggable(tag.substring(0, logTagMaxLength), logLevel);
        } 
        return Log.isLoggable(tag, logLevel);
    }
	
	/**
	 * Returns the last dot and the characters beyond it at the end of the url, e.g ".png".
	 * @param url - url of an image
	 * @param maxLen - maximum length of the returned string that corresponds to the
	 * suffix e.g 4 of '.png'
	 * @return Returns the last dot and the characters beyond it at the end of the url, e.g ".png".
	 */
	public static String getSuffix(String url, int maxLen) {
		String retVal = "";
		int slashIdx = url.lastIndexOf('/');
		int dotIdx = url.lastIndexOf('.');
		// A dot is only taken as a suffix if it comes after the last slash, so a bare "a.png"
		// gives "". Anything after the dot is kept, such as a query string, up to maxLen
		// characters. Example: ".../b.png" with maxLen 3 gives ".pn".
		if ((dotIdx != -1) && (slashIdx != -1) && (slashIdx < dotIdx)) {
			int newLen = Math.min(url.length() - dotIdx, maxLen);
			retVal = url.substring(dotIdx, dotIdx + newLen);
		}
		return retVal;
	}
	
	/**
	 * Returns the last dot and the characters beyond it at the end of the url, e.g ".png".
	 * Uses no limit on the suffix length
	 * @param url - url of an image
	 * @return Returns the last dot and the characters beyond it at the end of the url, e.g ".png".
	 */
	public static String getSuffix(String url) {
		return getSuffix(url, Integer.MAX_VALUE);
	}
	
	/**
	 * Check if the build is 'user' flavor.  Caution: some builds are tagged "userdebug".  This returns true only for "user" flavor.
	 * @return true for user builds.
	 */
	public static boolean isUserBuild() {
		return Build.TYPE.equals("user");
	}
	
	/**
	 * Returns the MM/YY string for a month and year
	 * @param month MonthOfYear
	 * @param year int year 
	 * @return "MM/YY" string
	 */
	public static String monthYearString(int month, int year) {
		// Only the last two digits of the year are kept: 7 and 107 both give "07". month is not
		// range-checked.
		year = year % 100;
		return (month < 10 ? "0" : "") + month + "/" + (year < 10 ? "0" : "") + year;
	}
	
}
