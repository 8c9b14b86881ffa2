/*
 * Marks abstract RequestCallback implementations; the class adds nothing of its own.
 */
package com.ixneren.readerapi.network;

public abstract class BaseRequestCallback implements RequestCallback {
}
