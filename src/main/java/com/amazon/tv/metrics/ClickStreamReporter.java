/*
 * Builds and records ClickStream metric events through a single shared instance that initialize
 * must create before getInstance is used. createUsageInfo fills a UsageInfo with the caller's page
 * fields and the customer adapter's login and Prime flags. It adds a site-variant data point and,
 * when it can, attaches a non-anonymous customer id. recordClickStreamEvent then adds an optional
 * ref-override data point and picks the recording priority by whether that customer id is present.
 * Both customer-id accessors are looked up by reflection once, at construction, and each step that
 * uses them is skipped when the lookup failed.
 */
package com.amazon.tv.metrics;

import android.content.Context;
import android.util.Log;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.ClickStreamMetricsEvent;
import com.amazon.client.metrics.DataPoint;
import com.amazon.client.metrics.DataPointType;
import com.amazon.client.metrics.MetricEventType;
import com.amazon.client.metrics.MetricsException;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.client.metrics.Priority;
import com.amazon.client.metrics.clickstream.UsageInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Creates and records ClickStream metric events.
 *
 */
public class ClickStreamReporter {
    private static final String TAG = "ClickStream";
    private static final String PROGRAM_NAME = "p11";
    private static final String SOURCE_NAME = "launcher";
    private static final String SITE_VARIANT = "Amazon TV";
    private static final boolean ENABLE_DEBUG = false;
    private static ClickStreamReporter sInstance;
    private MetricsFactory mMetricsFactory;
    /**
     * Stays null when the metrics library has no such method; createUsageInfo then never attaches
     * a customer id.
     */
    private Method mSetCustomerId;
    /**
     * Stays null when the method is missing; recordClickStreamEvent then records with the
     * factory's default priority.
     */
    private Method mGetCustomerId;
    /**
     * Assigned by initialize right after construction and read on every createUsageInfo call, so
     * it must not be null.
     */
    private ICustomerAdapter mCustomerAdapter;

    /**
     * Throws IllegalArgumentException until initialize has run at least once.
     */
    public static ClickStreamReporter getInstance() {
        if (sInstance == null) {
            throw new IllegalArgumentException("Cannot access ClickStream before initialization");
        }
        return sInstance;
    }

    /**
     * Each call replaces the previous instance, so references obtained earlier keep the old
     * factory and adapter.
     */
    public static void initialize(Context appContext, ICustomerAdapter customerAdapter) {
        sInstance = new ClickStreamReporter(appContext);
        sInstance.mCustomerAdapter = customerAdapter;
    }

    /**
     * Each constant carries the query-log name that createUsageInfo passes to UsageInfo as the hit
     * type, e.g. PAGE gives "pageHit".
     */
    public enum HitType {
        PAGE("pageHit"),
        PAGE_TOUCH("pageTouch"),
        ACTION("actionOnly"),
        DEVICE("deviceAction"),
        DATA("dataOnly");

        private final String mQueryLogName;

        HitType(String queryLogName) {
            this.mQueryLogName = queryLogName;
        }
    }

    /**
     * Supplies the customer's login and Prime state.
     *
     */
    public interface ICustomerAdapter {
        /**
         * Determine whether the customer is logged in.
         *
         * @return True if there is a logged-in customer.
         */
        boolean isLoggedIn();

        /**
         * Determine if the customer is a Prime Customer
         *
         * @return True if the logged-in customer is a Prime customer.
         */
        boolean isPrime();
    }

    private ClickStreamReporter(Context context) {
        this.mMetricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
        try {
            this.mSetCustomerId = ClickStreamMetricsEvent.class.getMethod("setNonAnonymousCustomerId", new Class[]{String.class});
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Unable to reflect ClickStreamMetricsEvent.setNonAnonymousCustomerId().", e);
        }
        try {
            this.mGetCustomerId = ClickStreamMetricsEvent.class.getMethod("getNonAnonymousCustomerId", new Class[0]);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Unable to reflect ClickStreamMetricsEvent.getNonAnonymousCustomerId().", e);
        }
    }

    /**
     * Validation runs before any data point is added.
     */
    public void recordClickStreamEvent(ClickStreamMetricsEvent event, String refMarker) {
        event.validateMetricEvent();
        if (refMarker != null) {
            addDataPoint("ref-override", refMarker, event);
        }
        if (this.mGetCustomerId != null) {
            try {
                // A non-null customer id routes the event to the priority reserved for
                // non-anonymous metrics; if the reflective call throws, the error is logged and
                // the event is not recorded at all.
                if (this.mGetCustomerId.invoke(event, new Object[0]) == null) {
                    this.mMetricsFactory.record(event, Priority.NORMAL);
                } else {
                    this.mMetricsFactory.record(event, Priority.RESERVED_FOR_NON_ANONYMOUS_METRICS);
                }
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Unable to invoke reflected method, ClickStreamMetricsEvent.getNonAnonymousCustomerId().", e);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Unable to invoke reflected method, ClickStreamMetricsEvent.getNonAnonymousCustomerId().", e);
            }
        } else {
            this.mMetricsFactory.record(event);
        }
    }

    /**
     * Turns a zero-based cell index into a one-based suffix, e.g. ("row", 0) gives "row_1".
     */
    public static String generateRefMarker(String base, int cellNum) {
        return base + "_" + (cellNum + 1);
    }

    /**
     * Joins with an underscore, e.g. ("row_1", "play") gives "row_1_play".
     */
    public static String generate1DRefMarker(String refMarker, String marker) {
        return refMarker + "_" + marker;
    }

    public void addPageTypeIdSourceDataPoint(String clickStreamIdSource, ClickStreamMetricsEvent event) {
        if (clickStreamIdSource != null) {
            addDataPoint("pageTypeIdSource", clickStreamIdSource, event);
        }
    }

    /**
     * Adds a CK data point with count 1; a MetricsException is logged and swallowed, leaving the
     * event without that point.
     */
    private void addDataPoint(String key, String value, ClickStreamMetricsEvent event) {
        try {
            DataPoint dataPointIdSource = new DataPoint(key, value, 1, DataPointType.CK);
            event.addDataPoint(dataPointIdSource);
        } catch (MetricsException e) {
            Log.e(TAG, "Failed to add ClickStream DataPoint", e);
        }
    }

    /**
     * The shorter overloads chain down to the six-argument version, passing null for each omitted
     * field.
     */
    public ClickStreamMetricsEvent createUsageInfo(String pageType, HitType hitType, String customerId) {
        return createUsageInfo(pageType, hitType, null, customerId);
    }

    public ClickStreamMetricsEvent createUsageInfo(String pageType, HitType hitType, String pageTypeId, String customerId) {
        return createUsageInfo(pageType, hitType, pageTypeId, null, customerId);
    }

    public ClickStreamMetricsEvent createUsageInfo(String pageType, HitType hitType, String pageTypeId, String pageAction, String customerId) {
        return createUsageInfo(pageType, hitType, pageTypeId, pageAction, null, customerId);
    }

    /**
     * Login and Prime flags are read from the adapter at creation time, not when the event is
     * recorded.
     */
    public ClickStreamMetricsEvent createUsageInfo(String pageType, HitType hitType, String pageTypeId, String pageAction, String subPageType, String customerId) {
        UsageInfo usageInfo = new UsageInfo(pageType, hitType.mQueryLogName, PROGRAM_NAME, SITE_VARIANT);
        usageInfo.setIsCustomerHit(this.mCustomerAdapter.isLoggedIn());
        usageInfo.setIsPrimeCustomer(this.mCustomerAdapter.isPrime());
        usageInfo.setPageTypeID(pageTypeId);
        usageInfo.setPageAction(pageAction);
        usageInfo.setSubPageType(subPageType);
        ClickStreamMetricsEvent event = createEvent();
        event.setUsageInfo(usageInfo);
        try {
            // The site variant goes into the UsageInfo and also into this separate data point.
            event.addDataPoint(new DataPoint("site_variant", SITE_VARIANT, 1, DataPointType.CK));
        } catch (MetricsException e) {
            Log.e(TAG, "Failed to add site variant to Clickstream event.", e);
        }
        // The id is set only when both the id and the reflected setter exist; setting it later
        // makes recordClickStreamEvent use the reserved priority.
        if (!(customerId == null || this.mSetCustomerId == null)) {
            try {
                this.mSetCustomerId.invoke(event, customerId);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Unable to invoke reflected method, ClickStreamMetricsEvent.setNonAnonymousCustomerId().", e);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Unable to invoke reflected method, ClickStreamMetricsEvent.setNonAnonymousCustomerId().", e);
            }
        }
        return event;
    }

    private ClickStreamMetricsEvent createEvent() {
        // Events are created as aggregating events under the fixed program and source names.
        return this.mMetricsFactory.createClickStreamMetricEvent(PROGRAM_NAME, SOURCE_NAME, MetricEventType.AGGREGATING);
    }

    @Deprecated
    public String getSessionId() {
        // Returns the factory's value directly, with no caching or fallback, unlike
        // SessionIdManager.
        return this.mMetricsFactory.getSessionID();
    }
}
