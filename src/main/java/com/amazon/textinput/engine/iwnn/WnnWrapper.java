/*
 * Wraps a native conversion library behind one handle. The constructor loads a shared library,
 * trying one name and then a fallback name, and then gets a handle from nativeInit using the given
 * lengths data. Every instance method forwards to its native counterpart only while that handle is
 * nonzero. Once close has zeroed it, convert and predict return null and the other calls do
 * nothing. Results come back as WnnResult objects whose arrays are filled by the native side.
 */
package com.amazon.textinput.engine.iwnn;

import android.util.Log;

class WnnWrapper {
    public long mWlfHandle = 0;
    public static native int getMaxInputLength();

    private static native long nativeInit(final byte[] lengthsData);
    private static native void nativeClose(final long handle);
    private static native WnnResult nativeConvert(final long handle, final String reading,
                                                  final int option);
    private static native WnnResult nativePredict(final long handle, final String str);
    private static native void nativeCandidateSelected(final long handle, final int len);
    private static native void nativeSaveLanguageData(final long handle);
    private static native void nativeClearLearning(final long handle);
    private static native void nativeClearUserDict(final long handle);

    public static native int romToKana(final String romString,
                                       final StringBuilder resultString);

    public WnnWrapper(final byte[] lengthsData) throws Exception {
        // load the Amazon build of the library first
        try {
            System.loadLibrary("WnnWrapper.AMAZON");
        } catch (UnsatisfiedLinkError e) {
            // The first load failure is only logged, and the second name is tried next. An
            // UnsatisfiedLinkError leaves the constructor only if both loads fail.
            Log.e("WnnWrapper", "Linking WnnWrapper.AMAZON Failed. Trying WnnWrapper", e);
            try {
                // if not then try the plain WnnWrapper lib
                System.loadLibrary("WnnWrapper");
                Log.d("WnnWrapper", "Loaded WnnWrapper successfully");
            } catch (UnsatisfiedLinkError ex) {
                throw new UnsatisfiedLinkError("Cannot load native WnnWrapper library: " + ex.toString());
            }
        }
        mWlfHandle = nativeInit(lengthsData);

        // A zero handle means native initialisation failed, so the constructor throws and no
        // instance is left holding an unusable handle.
        if (mWlfHandle == 0) {
            throw new Exception("WnnWrapper Initialization Exception");
        }
    }

    @Override
    public final void finalize() throws Throwable {
        // close checks the handle and zeroes it, so finalizing after an explicit close does not
        // pass the handle to nativeClose a second time.
        close();
        super.finalize();
    }

    public final void close() {
        if (mWlfHandle != 0) {
            nativeClose(mWlfHandle);
            // Zeroing the handle turns every later call on this wrapper into a no-op or a null
            // result.
            mWlfHandle = 0;
        }
    }

    public final WnnResult convert(final String reading, final int maxnbest) {
        if (mWlfHandle != 0) {
            // The maxnbest argument is passed straight through as the native option parameter.
            return nativeConvert(mWlfHandle, reading, maxnbest);
        } else {
            return null;
        }
    }

    public final WnnResult predict(final String string) {
        if (mWlfHandle != 0) {
            return nativePredict(mWlfHandle, string);
        } else {
            return null;
        }
    }

    public final void candidateSelected(final int selectedPartLength) {
        if (mWlfHandle != 0) {
            nativeCandidateSelected(mWlfHandle, selectedPartLength);
        }
    }

    public final void saveLanguageData() {
        if (mWlfHandle != 0) {
            nativeSaveLanguageData(mWlfHandle);
        }
    }

    public final void clearLearning() {
        if (mWlfHandle != 0) {
            nativeClearLearning(mWlfHandle);
        }
    }

    public final void clearUserDict() {
        if (mWlfHandle != 0) {
            nativeClearUserDict(mWlfHandle);
        }
    }

    public static class WnnResult {
        public String[] resultStrings;
        public int      ret;
        public String[] resultStrokes;
        public String[] extraStrings;
        public String[] extraStrokes;
    }
}
