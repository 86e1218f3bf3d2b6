package com.amazon.tv.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and caches Android string resources selected by qualifiers.
 */
public class QualifiedStringResourceCache {
	/**
	 * Shared by every lookup that names no policy. ExhaustivePolicy's factory keeps one policy per
	 * distinct initial qualifiers string and never evicts any.
	 */
	public static final NotFoundPolicy.Factory DEFAULT_POLICY_FACTORY;

	static {
		DEFAULT_POLICY_FACTORY = ExhaustivePolicy.FACTORY;
	}
	
    private final HashMap<String,HashMap<String,String>> mOverridesMapCache
        = new HashMap<String,HashMap<String,String>>(5);
    private final LruCache<String,String> mStringCache;
    private final LruCache<String,String[]> mStringArrayCache;
    private final Resources mResources;
    private final String mPackage;

    /**
     * Sentinel cached for names with no resource. It is compared by identity, so it must stay a
     * fresh instance rather than a literal; a value read from resources is never == to it.
     */
    private static final String ABSENT_STRING = new String();
    /**
     * Array counterpart of ABSENT_STRING, also compared by identity.
     */
    private static final String[] ABSENT_ARRAY = new String[0];
    private static final String RES_TYPE_STRING = "string";
    private static final String RES_TYPE_STRING_ARRAY = "array";

    /**
     * Call order in lookupRecursive: policyFor, then nextState(initialState()), then onFailed;
     * each further miss calls nextState and onFailed again. State is passed in and handed back, so
     * one policy instance can serve many lookups.
     */
    public static interface NotFoundPolicy<T> {
    	/**
         * Called initially for each new level of resource lookup recursion.
    	 * @param state the current state of the fallback policy
    	 * @return a new state
    	 */
    	public T nextState(T state);
        /**
         * Called when a full resource lookup path fails.
         * @param lastQualifiers the qualifiers that were not found
         * @return new qualifiers string to fall back, or null to give up
         */
    	public String onFailed(T state, String lastQualifiers);
    	/**
    	 * Returns the policy's initial state.
    	 * @return an opaque object
    	 */
    	T initialState();
    	
    	public static interface Factory<T> {
    		/**
    		 * Returns a policy capable of resolving lookup fallbacks for these qualifiers.
    		 * The returned policy can be either a new, re-used, or singleton instance.
    		 * @param initialQualifiers the qualifiers of the first lookup
    		 * @return {NotFoundPolicy}
    		 */
    		public NotFoundPolicy<T> policyFor(String initialQualifiers);
    	}
    }
    
    /**
     * State is a bit mask over the '_'-separated parts of the initial qualifiers. Decrementing it
     * walks every subset, and subsets that keep earlier parts come first. For "a_b_c" (mask 7) the
     * fallbacks are 6 "a_b", 5 "a_c", 4 "a", 3 "b_c", 2 "b", 1 "c", then 0 (the bare base name),
     * then give up.
     */
    private static class ExhaustivePolicy implements NotFoundPolicy<Integer> {
    	public static final NotFoundPolicy.Factory<Integer> FACTORY = new NotFoundPolicy.Factory<Integer>() {
			// Policies hold no per-lookup state, so one instance per qualifiers string can be
			// reused across lookups.
			HashMap<String,ExhaustivePolicy> mMap = new HashMap<String,ExhaustivePolicy>();
			
			@Override
			public NotFoundPolicy<Integer> policyFor(String initialQualifiers) {
				ExhaustivePolicy p = mMap.get(initialQualifiers);
				if (p == null) {
					p = new ExhaustivePolicy(initialQualifiers);
					mMap.put(initialQualifiers, p);
				}
				return p;
			}}; 
    	
        private final String[] mInitialQualifiers;
        /**
         * Capacity hint: a subset of the parts is never longer than the full string.
         */
        private final int mMaxQualifiersLen;
    	
    	private ExhaustivePolicy(String initialQualifiers) {
	    	// Null qualifiers give a null state, so the policy gives up at the first failure.
	    	if (initialQualifiers == null) {
	    		mInitialQualifiers = null;
	    		mMaxQualifiersLen = 0;
	    	} else {
	    		// A qualifier that itself contains '_' (a locale such as "en_rgb") becomes
	    		// separate parts, so a fallback can drop the region and keep the language.
	    		mInitialQualifiers = initialQualifiers.split("_");
	    		mMaxQualifiersLen = initialQualifiers.length();
	    	}
    	}
    	
    	/** @return a bit set representing all the original qualifiers */
    	@Override
		public Integer initialState() {
    		// All bits set stands for the full qualifiers, which have already failed by the time
    		// this is used.
    		return mInitialQualifiers == null ? null : (1 << mInitialQualifiers.length) - 1;
    	}
    	
        /** @return the state - 1 (can be null) */
    	@Override
		public Integer nextState(Integer state) {
    		// Below 0 there is nothing left to try; null makes onFailed give up.
    		return (state == null || state == 0) ? null : state - 1;
    	}

    	@Override
		public String onFailed(Integer boxedState, String lastQualifiers) {
            if (boxedState == null) return null;
            int state = boxedState;
            // No part selected, so qualifiedName returns the bare base name.
            if (state == 0) return "";

            StringBuilder b = new StringBuilder(mMaxQualifiersLen);
            // each set bit selects one original qualifier; the highest bit
            // stands for the first qualifier, the lowest bit for the last
            final int length = mInitialQualifiers.length;
            for (int bit = length; --bit >= 0; ) {
                	if (((1 << bit) & state) != 0) {
                    if (b.length() > 0) b.append('_');
                    b.append(mInitialQualifiers[length - 1 - bit]);
                }
            }
            return b.toString();
        }
    }

    /**
     * cacheSize bounds each LRU cache separately, counted in entries; LruCache rejects a size of
     * zero or less.
     */
    public QualifiedStringResourceCache(Context context, int cacheSize) {
    	mResources = context.getResources();
        mPackage = context.getPackageName();
        mStringCache = new LruCache<String,String>(cacheSize);
        mStringArrayCache = new LruCache<String,String[]>(cacheSize);
    }

    /**
     * Obtains a qualified string resource, using the provided overrides.
     * If the requested resource is not found, the not-found policy supplies
     * other qualifier combinations to fall back to, until the resource is
     * found or the policy gives up.
     *
     * @param overridesMap whitespace-separated pairs in the form:
     *        "key1 value1 key2 value2 ...". Keys are qualifier strings;
     *        the empty string may be used as a key by writing "". A key
     *        without a value is ignored.
     * @param notFoundPolicyFactory supplies fallback qualifiers, or null for none
     * @param baseName resource name "prefix"
     * @param qualifiers ordered list of qualifiers
     * @return localized string
     */
    public String lookup(String overridesMap,
    		NotFoundPolicy.Factory notFoundPolicyFactory,
    		String baseName, String... qualifiers) {
    	// Null and empty entries are dropped before joining, so an absent qualifier leaves no
    	// empty slot.
    	return lookup(overridesMap, notFoundPolicyFactory, baseName, 
    			joinQualifiers(qualifiers));
    }

    /**
     * Obtains a qualified string resource, using the provided overrides
     * and the default not-found policy.
     *
     * @param overridesMap whitespace-separated pairs in the form:
     *        "key1 value1 key2 value2 ...". Keys are qualifier strings;
     *        the empty string may be used as a key by writing "". A key
     *        without a value is ignored.
     * @param baseName resource name "prefix"
     * @param qualifiers ordered list of qualifiers
     * @return localized string
     */
    public String lookup(String overridesMap, String baseName, String... qualifiers) {
    	return lookup(overridesMap, DEFAULT_POLICY_FACTORY, baseName, qualifiers);
    }
    
    public String[] lookupArray(String baseName, String... qualifiers) {
    	return lookupArray(DEFAULT_POLICY_FACTORY, baseName, qualifiers);
    }
    
    public String[] lookupArray(NotFoundPolicy.Factory notFoundPolicyFactory,
    		String baseName, String... qualifiers) {
    	return lookupArray(notFoundPolicyFactory, baseName, joinQualifiers(qualifiers));
    }
    
    /**
     * Overrides win over resources. The whole fallback chain is checked against the override map,
     * down to the "" key, before any resource is read, so an override for a shorter subset beats
     * an exact resource. Override hits are not stored in mStringCache.
     */
    public <T> String lookup(String overridesMap,
    		NotFoundPolicy.Factory<T> notFoundPolicyFactory,
    		String baseName, String qualifiers) {
    	// Resource names and override keys are matched in lower case; the original case is kept
    	// only for {{n}} substitution.
    	String lcQualifiers = (qualifiers == null) ? null : qualifiers.toLowerCase(Locale.ROOT);
    	Object val = null;
    	if (!TextUtils.isEmpty(overridesMap)) {
    		// for specific qualifiers
    		HashMap<String,String> map = getOverridesMap(overridesMap);
    		NotFoundPolicy<T> notFoundPolicy = null;
    		T state = null;
    		// Unlike lookupRecursive, this loop stops only on a hit, a null factory or a null from
    		// onFailed, so a policy must eventually return null.
    		for (String q = lcQualifiers; q != null; q = notFoundPolicy.onFailed(state, q)) {
    			if ((val = map.get(q)) != null) break;
    			if (notFoundPolicyFactory == null) break;
    			if (notFoundPolicy == null) {
    				// Created only on the first miss, so an exact override hit needs no policy.
    				notFoundPolicy = notFoundPolicyFactory.policyFor(lcQualifiers);
    				state = notFoundPolicy.initialState();
    			}
    			state = notFoundPolicy.nextState(state);
    		}
    	}
    	if (val == null) {
	    	// Keyed by the requested name, not the fallback that matched, so each requested
	    	// combination caches its own result, misses included.
	    	String fullName = qualifiedName(baseName, lcQualifiers);
	    	Object o = mStringCache.get(fullName);
	    	if (o == null) {
	    		o = lookupInternal(notFoundPolicyFactory, RES_TYPE_STRING, baseName, lcQualifiers);
	    		mStringCache.put(fullName, (String) o);
	    	}
	    	// The raw resource text is cached; substitution runs again on every call.
	    	val = (o == ABSENT_STRING) ? null : o;
    	}
    	// Placeholders index the requested qualifiers even when a fallback matched.
    	return (val == null) ? null : substituteQualifiers(val.toString(), qualifiers);
    }
    
    /**
     * Unlike lookup, substitution is done once and the result stored. The array returned is the
     * cached instance, so callers must not modify it.
     */
    public String[] lookupArray(NotFoundPolicy.Factory notFoundPolicyFactory,
    		String baseName, String qualifiers) {
    	String lcQualifiers = (qualifiers == null) ? null : qualifiers.toLowerCase(Locale.ROOT);
    	String fullName = qualifiedName(baseName, lcQualifiers);
    	String[] val = mStringArrayCache.get(fullName);
    	// A cached miss returns null without querying resources again.
    	if (val == ABSENT_ARRAY) {
    		val = null;
    	} else if (val == null) {
	    	val = (String[]) lookupInternal(notFoundPolicyFactory, RES_TYPE_STRING_ARRAY, baseName, lcQualifiers);
	    	if (val == ABSENT_ARRAY) {
	    		mStringArrayCache.put(fullName, val);
	    		val = null;
	    	} else {
		    	int len = val.length;
		    	for (int i = 0; i < len; i++) {
		    		// Entries are rewritten in place in the array obtained from Resources.
		    		val[i] = substituteQualifiers(val[i], qualifiers);
		    	}
	        	mStringArrayCache.put(fullName, val);
	    	}
    	}
    	return val;
    }
    
    /**
     * Joins with '_', skipping null and empty entries: ("p1", null, "en_rGB") gives "p1_en_rGB".
     */
    private String joinQualifiers(String... qualifiers) {
    	StringBuilder b = new StringBuilder(20);
    	for (String s : qualifiers) {
    		if (TextUtils.isEmpty(s)) continue;
    		if (b.length() != 0) b.append('_');
    		b.append(s);
    	}
    	return b.toString();
    }
    
    private Object lookupInternal(
    		final NotFoundPolicy.Factory notFoundPolicyFactory,
    		final String resourceType, final String baseName,
    		final String qualifiers) {
    	return lookupRecursive(notFoundPolicyFactory, null, null,
    			resourceType, baseName, qualifiers);
    }
    
    /**
     * @param notFoundPolicyFactory may be null
     * @param notFoundPolicy may be null
     * @param notFoundPolicyState may be null
     * @param resourceType "string" or "array"
     * @param baseName resource name "prefix"
     * @param qualifiers qualifiers to look up
     * @return the resource, or the value of ABSENT_STRING or ABSENT_ARRAY if not found
     */
    @SuppressWarnings("unchecked")
	private <T> Object lookupRecursive(NotFoundPolicy.Factory<T> notFoundPolicyFactory,
    		NotFoundPolicy<T> notFoundPolicy, T notFoundPolicyState,
    		String resourceType, String baseName, String qualifiers) {
    	final boolean isString = RES_TYPE_STRING.equals(resourceType);
    	Object res = isString ? ABSENT_STRING : ABSENT_ARRAY;
    	String fullName = qualifiedName(baseName, qualifiers);
    	// getIdentifier returns 0 when no resource of this name and type exists.
    	int resId = mResources.getIdentifier(fullName, resourceType, mPackage);
    	if (resId == 0) {
        	String newQualifiers;
        	if (notFoundPolicyFactory == null) {
        		newQualifiers = null;
        	} else {
            	if (notFoundPolicy == null) {
            		// The first miss creates the policy for the requested qualifiers and skips its
            		// initial state, which stands for the qualifiers that just failed.
            		notFoundPolicy = notFoundPolicyFactory.policyFor(qualifiers);
            		notFoundPolicyState = notFoundPolicy.nextState(notFoundPolicy.initialState());
            	} else {
            		notFoundPolicyState = notFoundPolicy.nextState(notFoundPolicyState);
            	}
            	newQualifiers = notFoundPolicy.onFailed(notFoundPolicyState, qualifiers);
        	}
        	// The null check comes first, so equals never runs on null qualifiers.
        	res = (newQualifiers == null || qualifiers.equals(newQualifiers))
        			? res :
        		lookupRecursive(notFoundPolicyFactory, notFoundPolicy, notFoundPolicyState,
        				resourceType, baseName, newQualifiers);
    	} else {
    		res = isString ? mResources.getString(resId) : mResources.getStringArray(resId);
    	}
    	return res;
    }
    
    /**
     * Parsed maps are kept per exact overrides string for the life of this object. "A_B X b Y z"
     * gives {a_b=X, b=Y}: keys are lower-cased, values keep their case, and the unpaired z is
     * dropped.
     */
    private HashMap<String,String> getOverridesMap(String overridesMap) {
        HashMap<String,String> map = mOverridesMapCache.get(overridesMap);
        if (map == null) {
            map = new HashMap<String,String>();
            //fill map
            String[] parts = overridesMap.trim().split("\\s+");
            final int len = parts.length;
            for (int i = 0; i < len; ) {
                String k = parts[i++].toLowerCase(Locale.ROOT);
                String v = (i < len) ? parts[i++] : null;
                //NOTE we ignore key w/o value; "" as key stands for the empty string
                if (v != null) {
                	// The two-character token "" is the key reached once the fallback has dropped
                	// every qualifier.
                	String key = k.equals("\"\"") ? "" : k;
                	String val = v;
                	map.put(key, val);
                }
            }
            mOverridesMapCache.put(overridesMap, map);
        }
        return map;
    }
    
    /** Matches {{n}} placeholders that are replaced by the n-th qualifier */
    private static final Pattern QUALIFIER_SUBSTITUTION_PATTERN = Pattern.compile("\\{\\{(\\d+)\\}\\}");

    /**
     * {{n}} is 1-based into the '_'-split qualifiers, in their original case; {{0}} or an
     * out-of-range n becomes nothing. For "P1_en_rGB", "{{3}}" gives "rGB". Without qualifiers the
     * value is returned untouched.
     */
    private String substituteQualifiers(String value, String qualifiers) {
    	if (!TextUtils.isEmpty(qualifiers)) {
	        // Allocated only on the first match, so values without placeholders come back as they
	        // are.
	        StringBuffer b = null;
	        String[] qualArray = null;
	        Matcher m = QUALIFIER_SUBSTITUTION_PATTERN.matcher(value);
	        while (m.find()) {
	        	if (b == null) {
	        		b = new StringBuffer(value.length());
	        		qualArray = qualifiers.split("_");
	        	}
	            int i = Integer.parseInt(m.group(1)) - 1;
	            m.appendReplacement(b, i < 0 || i >= qualArray.length ? "" : qualArray[i]);
	        }
	        // append the text after the last match
	        if (b != null) {
		        m.appendTail(b);
		        value = b.toString();
	        }
    	}
        return value;
    }

    /** joins baseName and qualifiers with underscore, if qualifiers present */
    private static String qualifiedName(String baseName, String qualifiers) {
    	return TextUtils.isEmpty(qualifiers) ? baseName :
    		baseName + '_' + qualifiers;
    }
}
