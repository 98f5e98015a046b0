package com.lorvinor.feed.state;

/**
 * Told when the feed starts (true) or stops (false) loading.
 */
public interface BoolListener {
    void onChanged(boolean value);
}
