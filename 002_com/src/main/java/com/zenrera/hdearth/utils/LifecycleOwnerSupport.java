/*
 * Supplies a LifecycleOwner for any Activity: the activity itself when it already is one,
 * otherwise a new owner per call whose lifecycle this code moves to CREATED once and never
 * advances.
 */
package com.zenrera.hdearth.utils;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public class LifecycleOwnerSupport {

    public static LifecycleOwner getLifecycleOwner(Activity activity) {
        if (activity instanceof LifecycleOwner) {
            return (LifecycleOwner) activity;
        }
        return new LifecycleOwner() {
            private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
            {
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
            }
            @Override
            public Lifecycle getLifecycle() {
                return lifecycleRegistry;
            }
        };
    }
}
