package com.amazon.tv.ime.pfm;

/**
 * Facade to retrieve the PFM
 */
public interface PfmProvider {

    /**
     * @return the PFM.
     */
    String getPfm();

}
