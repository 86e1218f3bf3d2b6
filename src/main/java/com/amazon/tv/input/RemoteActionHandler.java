package com.amazon.tv.input;

/**
 * Base of the classes that the scene engine hands its resources and actions to.
 */
public abstract class RemoteActionHandler {
}
