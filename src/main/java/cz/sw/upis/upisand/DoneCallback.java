/*
 * Single-method callback that receives a result of type T.
 */
package cz.sw.upis.upisand;

public interface DoneCallback<T> {
    void done(T result);
}
