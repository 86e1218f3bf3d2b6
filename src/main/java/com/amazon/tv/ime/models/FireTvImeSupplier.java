/*
 * Generic supplier of a T; SessionInfoApiGatewayProvider gets its HTTP logging interceptor through
 * one.
 */
package com.amazon.tv.ime.models;

public interface FireTvImeSupplier<T> {

    T get();

}
