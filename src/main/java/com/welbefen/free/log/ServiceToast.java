/*
 * Wraps a short toast in a Runnable so it can be posted to a Handler and shown on that Handler's
 * looper thread.
 */
package com.welbefen.free.log;

import android.content.Context;
import android.widget.Toast;

public class ServiceToast implements Runnable {

    private final String txt;
    private final Context ctx;

    public ServiceToast(Context ctx, String txt) {
        this.txt = txt;
        this.ctx = ctx;
    }

    @Override
    public void run() {
        Toast.makeText(this.ctx, txt, Toast.LENGTH_SHORT).show();
    }
}
