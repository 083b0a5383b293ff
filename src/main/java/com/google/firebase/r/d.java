package com.google.firebase.r;

import android.content.Context;

import com.google.firebase.components.n;
import com.google.firebase.components.u;
import com.google.firebase.components.z;
import com.google.firebase.s.b_2;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class d implements f {
  private b_2<g> b;
  private final Executor d;
  private final Set<e> c;

  private d(Context context,
      Set<e> heartbeatInfos) {
    this(new z<>(() -> g.a(context)), heartbeatInfos, new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS,
        new LinkedBlockingQueue(), a));
  }

  public static n<f> b() {
    return n
            .a(f.class)
        .b(u.i(Context.class))
        .b(u.j(e.class))
        .e(container -> new d(
            container.a(Context.class), container.b(e.class)))
        .c();
  }

  @Override
  public f.a_2 a(String heartBeatTag) {
    long now = System.currentTimeMillis();
    boolean shouldSendSdkHeartbeat = b.get().d(heartBeatTag, now);
    boolean shouldSendGlobalHeartbeat = b.get().c(now);
    if (shouldSendSdkHeartbeat && shouldSendGlobalHeartbeat) {
      return f.a_2.COMBINED;
    } else if (shouldSendGlobalHeartbeat) {
      return f.a_2.GLOBAL;
    } else if (shouldSendSdkHeartbeat) {
      return f.a_2.SDK;
    }
    return f.a_2.NONE;
  }

  private static final ThreadFactory a = runnable -> new Thread(runnable,
      "heartbeat-information-executor");

  d(b_2<g> infoProvider, Set<e> heartbeatInfos, Executor executor) {
    this.b = infoProvider;
    this.c = heartbeatInfos;
    this.d = executor;
  }
}
