package com.talvalor.ui.base;

/**
 * Holds the attached view; getView() is null while no view is attached.
 */
public abstract class BasePresenter<V extends BaseContract.View> implements BaseContract.Presenter<V> {

    private V view;

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public V getView() {
        return view;
    }

    @Override
    public void onPresenterDestroy() {
    }
}
