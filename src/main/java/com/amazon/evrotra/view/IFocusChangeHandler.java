/*
 * Declares an abstract class that has no members of its own.
 */
package com.amazon.evrotra.view;

public abstract class IFocusChangeHandler
{
}
