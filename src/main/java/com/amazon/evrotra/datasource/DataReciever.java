/*
 * Empty marker interface that declares no methods for implementers.
 */
package com.amazon.evrotra.datasource;

public interface DataReciever {
}
