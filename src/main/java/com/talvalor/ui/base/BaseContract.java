package com.talvalor.ui.base;

import android.arch.lifecycle.LifecycleObserver;

/**
 * View and presenter roles of a screen. The presenter observes the view's lifecycle, so its
 * {@code @OnLifecycleEvent} methods run with the screen.
 */
public interface BaseContract {

    interface View {
    }

    interface Presenter<V extends View> extends LifecycleObserver {

        void attachView(V view);

        void detachView();

        V getView();

        /**
         * Called when the screen that holds the presenter is destroyed.
         */
        void onPresenterDestroy();
    }
}
