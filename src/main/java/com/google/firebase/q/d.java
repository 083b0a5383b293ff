/*
 * Declares one method taking an event type, an executor and a handler.
 */
package com.google.firebase.q;

import com.google.firebase.events.EventHandler;

import java.util.concurrent.Executor;

public interface d {
  <T> void a(Class<T> type, Executor executor, EventHandler<? super T> handler);
}
