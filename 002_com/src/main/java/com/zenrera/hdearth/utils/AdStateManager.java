/*
 * Holds one app-wide integer state, starting at 0, in LiveData; setters on any thread post it, and
 * lifecycle-bound observers receive the latest value.
 */
package com.zenrera.hdearth.utils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

public class AdStateManager {
    private static MutableLiveData<Integer> isInitialized = new MutableLiveData<>(0);

    public static void setInitialized(int state) {
        // postValue is safe off the main thread but delivers asynchronously, and if several posts
        // land before dispatch, observers see only the last one.
        isInitialized.postValue(state);
    }

    public static void observeInitialization(LifecycleOwner lifecycleOwner, Observer<Integer> observer) {
        isInitialized.observe(lifecycleOwner, observer);
    }
}
