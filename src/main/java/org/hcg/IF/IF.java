package org.hcg.IF;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The game's activity, host of the engine. The instance created last is the running game, and
 * getInstance returns it.
 */
public class IF extends Activity {
    private static IF instance = null;
    /**
     * Stands for the engine's GL thread: one worker thread that runs the tasks in order.
     */
    private static final ExecutorService glThread = Executors.newSingleThreadExecutor();

    public static IF getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    /**
     * May be called from any thread; the toast is shown on the UI thread.
     */
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(IF.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void runOnGLThread(Runnable task) {
        glThread.execute(task);
    }
}
