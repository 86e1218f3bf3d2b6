/*
 * Declares an interface with no methods, so implementing it adds nothing.
 */
package com.amazon.evrotra.view;

public interface ISelectionHandler
{
}
