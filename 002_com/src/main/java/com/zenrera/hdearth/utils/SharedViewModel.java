/*
 * Keeps a selected item number and a view visibility flag as observable LiveData in a ViewModel,
 * so components sharing its owner see the same values.
 */
package com.zenrera.hdearth.utils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

    public class SharedViewModel extends ViewModel {
        private final MutableLiveData<Integer> selectedItem = new MutableLiveData<>();
        private final MutableLiveData<Boolean> isViewVisible = new MutableLiveData<>();


        /**
         * setValue must run on the main thread, otherwise LiveData throws.
         */
        public void selectItem(Integer item) {
            selectedItem.setValue(item);
        }

        public LiveData<Integer> getSelectedItem() {
            return selectedItem;
        }

        public void setViewVisibility(boolean visible) {
            isViewVisible.setValue(visible);
        }

        public LiveData<Boolean> getViewVisibility() {
            return isViewVisible;
        }

    }
