/*
 * Small shared helpers. capitalizeWords upper-cases the first letter of each space-separated word.
 * Two getters return fixed answers whatever context is passed. observeOnce delivers at most one
 * non-null LiveData value to a callback and then detaches.
 */
package yoda.rearch.core;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

public class RearchUtils {

    public interface ValueCallback2<V> {
        void onResult(V value);
    }

    /**
     * Only a plain space separates words, so tabs and newlines do not start one. For example, "
     * hello wORLD " becomes "Hello WORLD": other letters keep their case and the final trim
     * removes the outer spaces. A null string throws.
     */
    public static String capitalizeWords(String str) {
        StringBuilder ans = new StringBuilder();

        char prevChar = ' ';
        for (int i = 0; i < str.length(); i++) {
            if (prevChar == ' ' && str.charAt(i) != ' ') {
                ans.append(Character.toUpperCase(str.charAt(i)));
            } else {
                ans.append(str.charAt(i));
            }
            prevChar = str.charAt(i);
        }
        return ans.toString().trim();
    }

    /**
     * Returns NewMainActivity whatever context is passed.
     */
    public static Class getMainActivityClass(Context context) {
        return NewMainActivity.class;
    }

    public static boolean isRearchEnabled(Context context) {
        return true;
    }

    /**
     * Does nothing for a null LiveData. The observer removes itself on the first emission, even a
     * null one, so a null first value means the callback never runs. observeForever must be called
     * on the main thread.
     */
    public static <T> void observeOnce(final LiveData<T> liveData, final ValueCallback2<T> callback) {
        if (liveData != null) {
            liveData.observeForever(new Observer<T>() {
                @Override
                public void onChanged(T t) {
                    liveData.removeObserver(this);
                    if (t != null) {
                        callback.onResult(t);
                    }
                }
            });
        }
    }
}
