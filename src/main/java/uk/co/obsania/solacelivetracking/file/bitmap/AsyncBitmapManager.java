/*
 * Adds background loading to BitmapManager: each request runs getBitmapSync on a fixed pool of
 * four threads, and the result is delivered through a UI handler. Callbacks are grouped per target
 * key in a map guarded by mCallbacksLock; a finished load posts to the handler, which calls the
 * callbacks waiting on that key and then removes the key. shutdown stops the pool and empties the
 * map, so callbacks still waiting are not called.
 */
package uk.co.obsania.solacelivetracking.file.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public abstract class AsyncBitmapManager extends BitmapManager {
    /**
     * TIMEOUT_NOW is the timeout value that makes shutdown stop the pool without waiting.
     */
    private static final int TIMEOUT_NOW = 0,
            DEFAULT_TIMEOUT_MILLIS = 5000,
            N_THREADS = 4;
    private final Object mCallbacksLock = new Object();

    /**
     * Written from caller threads in addCallback and read on the handler thread, so each access
     * takes mCallbacksLock.
     */
    private HashMap<String, List<BitmapManagerCallback>> mCallbacks = new HashMap<>();
    private Handler mHandler;
    private ExecutorService executorService = Executors.newFixedThreadPool( N_THREADS );

    public AsyncBitmapManager( Context context, Handler uiHandler ) {
        super( context );
        // Without a supplied handler, results are posted to the main thread.
        this.mHandler = uiHandler == null
                ? new Handler( Looper.getMainLooper() )
                : uiHandler;
    }

    public AsyncBitmapManager( Context context ){
        this( context, null );
    }

    //Async
    public void getBitmapAsync( final String target, BitmapManagerCallback callback ) {
        // Registered before the task is queued, so the callback is already in the map when the
        // result is posted.
        addCallback(target, callback);
        executorService.execute(() -> {
            Bitmap bitmap = getBitmapSync(target);
            postBitmapDetermined(target, bitmap);
        });

    }

    private void addCallback( String target, BitmapManagerCallback callback ) {
        synchronized (mCallbacksLock) {
            List<BitmapManagerCallback> list = this.mCallbacks.get(target);
            if (list == null) {
                list = new ArrayList<>();
                this.mCallbacks.put(target, list);
            }
            list.add(callback);
        }
    }

    private void postBitmapDetermined( String target, Bitmap bitmap ){
        mHandler.post(() -> {
            synchronized ( mCallbacksLock ){
                // Callbacks may already have been served by an earlier request for the same key, or cleared on shutdown
                List<BitmapManagerCallback> listeners = mCallbacks.get( target );
                if( listeners != null ){
                    for ( BitmapManagerCallback listener : listeners )
                        listener.onTaskFinishedBitmap( bitmap );
                }
                // Removing the key after delivery means a later request for it starts a fresh
                // list.
                mCallbacks.remove( target );
            }
        } );

    }
    //Async End

    //Shutdown
    public void shutdown() {
        shutdown(DEFAULT_TIMEOUT_MILLIS);
    }

    public void shutdown(int timeoutMillis){
        // Zero stops at once; a positive value waits up to that many milliseconds for queued and
        // running loads before forcing a stop.
        if( timeoutMillis < 0 ){
            throw new IllegalArgumentException( "Require timeoutMillis >= 0" );
        }
        if( timeoutMillis == TIMEOUT_NOW ){
            executorService.shutdownNow();
            clearCallbacks();
            return;
        }
        executorService.shutdown();
        try {
            boolean shutdownSuccessful = executorService.awaitTermination(timeoutMillis, TimeUnit.MILLISECONDS);
            if( !shutdownSuccessful ){
                executorService.shutdownNow();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            executorService.shutdownNow();
        } finally {
            // Results that reach the handler after this point find no listeners for their key, so
            // callbacks still waiting are never invoked.
            clearCallbacks();
        }
    }

    private void clearCallbacks(){
        synchronized ( mCallbacksLock ) {
            this.mCallbacks.clear();
        }
    }
    //Shutdown
}
