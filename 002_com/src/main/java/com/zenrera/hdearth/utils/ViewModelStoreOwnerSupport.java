/*
 * Returns the activity itself when it already implements ViewModelStoreOwner; otherwise each call
 * makes a new owner with its own ViewModelStore, so ViewModels are not shared between fallback
 * calls.
 */
package com.zenrera.hdearth.utils;

import android.app.Activity;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

public class ViewModelStoreOwnerSupport {
    public static ViewModelStoreOwner getViewModelStoreOwner(Activity activity) {
        if (activity instanceof ViewModelStoreOwner) {
            return (ViewModelStoreOwner) activity;
        } else {
            return new ViewModelStoreOwner() {
                private final ViewModelStore viewModelStore = new ViewModelStore();

                @Override
                public ViewModelStore getViewModelStore() {
                    return viewModelStore;
                }
            };
        }
    }
}
