package com.google.firebase.q;

import java.util.concurrent.Executor;

public interface d {
  <T> void a(Class<T> type, Executor executor, b_2<? super T> handler);
}
