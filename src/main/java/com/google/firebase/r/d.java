/*
 * Picks which heartbeat kind to report for a tag by asking the storage from storageProvider two
 * questions at the same moment. The b factory registers this as the f component, requiring a
 * Context and collecting every HeartBeatConsumer. The private constructor wraps g.a(context) in a
 * Lazy so it runs only on first get(). It also builds a pool with no core threads, at most one
 * worker, an unbounded queue, and a 30-second idle timeout.
 */
package com.google.firebase.r;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;
import com.google.firebase.inject.Provider;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class d implements f {
  private Provider<g> storageProvider;
  private final Executor backgroundExecutor;
  private final Set<HeartBeatConsumer> consumers;

  private d(Context context,
      Set<HeartBeatConsumer> heartbeatInfos) {
    this(new Lazy<>(() -> g.a(context)), heartbeatInfos, new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS,
        new LinkedBlockingQueue(), THREAD_FACTORY));
  }

  public static Component<f> b() {
    return Component
            .builder(f.class)
        .add(Dependency.required(Context.class))
        .add(Dependency.setOf(HeartBeatConsumer.class))
        .factory(container -> new d(
            container.get(Context.class), container.setOf(HeartBeatConsumer.class)))
        .build();
  }

  @Override
  public f.a_2 a(String heartBeatTag) {
    long now = System.currentTimeMillis();
    boolean shouldSendSdkHeartbeat = storageProvider.get().d(heartBeatTag, now);
    boolean shouldSendGlobalHeartbeat = storageProvider.get().c(now);
    if (shouldSendSdkHeartbeat && shouldSendGlobalHeartbeat) {
      return f.a_2.COMBINED;
    } else if (shouldSendGlobalHeartbeat) {
      return f.a_2.GLOBAL;
    } else if (shouldSendSdkHeartbeat) {
      return f.a_2.SDK;
    }
    return f.a_2.NONE;
  }

  /**
   * Each worker thread carries a fixed name, so it can be told apart in thread listings.
   */
  private static final ThreadFactory THREAD_FACTORY = runnable -> new Thread(runnable,
      "heartbeat-information-executor");

  d(Provider<g> infoProvider, Set<HeartBeatConsumer> heartbeatInfos, Executor executor) {
    this.storageProvider = infoProvider;
    this.consumers = heartbeatInfos;
    this.backgroundExecutor = executor;
  }
}
