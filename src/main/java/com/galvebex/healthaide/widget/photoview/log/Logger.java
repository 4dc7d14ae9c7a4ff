/*
 * Declares five method pairs that take a tag and a message, each pair also overloaded with a
 * Throwable, and all returning int, matching the signatures of the same-named methods of
 * android.util.Log so that an implementation can delegate to them directly.
 */
package com.galvebex.healthaide.widget.photoview.log;

public interface Logger {

    public abstract int d(String tag, String msg);

    public abstract int d(String tag, String msg, Throwable throwable);

    public abstract int e(String tag, String msg);

    public abstract int e(String tag, String msg, Throwable throwable);

    public abstract int i(String tag, String msg);

    public abstract int i(String tag, String msg, Throwable throwable);

    public abstract int v(String tag, String msg);

    public abstract int v(String tag, String msg, Throwable throwable);

    public abstract int w(String tag, String msg);

    public abstract int w(String tag, String msg, Throwable throwable);
}
