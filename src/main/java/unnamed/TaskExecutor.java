/*
 * The plug-in's task executor, built as new TaskExecutor((byte) 27): a thread pool for blocking
 * work and a main-looper Handler for results and UI. execute runs a task on the pool and delivers
 * its result or its error on the main thread; enqueue runs a callback on the main thread. Kind 16
 * is a host-bound view of an executor: host is the PluginHost and delegate the kind-27 executor.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class TaskExecutor {
    public final byte kind;
    public final ExecutorService pool;
    public final Handler handler;
    public final Object host;
    public final Object delegate;

    public TaskExecutor(byte kind) {
        this.kind = kind;
        this.pool = Executors.newCachedThreadPool();
        this.handler = new Handler(Looper.getMainLooper());
        this.host = null;
        this.delegate = null;
    }

    public TaskExecutor(Object host, Object delegate, byte kind) {
        this.kind = kind;
        this.pool = null;
        this.handler = null;
        this.host = host;
        this.delegate = delegate;
    }

    /** Runs task on the pool, then ok(result) or err(throwable) on the main thread; nothing once the plug-in has stopped the pool. */
    public final void execute(Function0 task, Function1 ok, Function1 err) {
        if (pool.isShutdown()) return;
        pool.execute(() -> {
            Object result;
            try {
                result = task.invoke();
            } catch (Throwable thrown) {
                handler.post(() -> err.invoke(thrown));
                return;
            }
            handler.post(() -> ok.invoke(result));
        });
    }

    /** Runs callback on the main thread. */
    public final void enqueue(Function0 callback) {
        handler.post(callback::invoke);
    }
}
