/*
 * Stand-in for the RenderScript support library's RenderScript context (a GPU/CPU renderer): the
 * scripts it creates run in plain Java.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * Empty here, while the library's destroy releases the context, and later calls on it throw.
     */
    public void destroy() {
    }
}
