package com.talvalor.ui.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity that is the view of the presenter initPresenter() returns: attaches itself to it in
 * onCreate, lets it observe the activity's lifecycle and destroys it with the activity.
 */
public abstract class BaseActivity<V extends BaseContract.View, P extends BaseContract.Presenter<V>>
        extends AppCompatActivity {

    private P presenter;

    protected abstract P initPresenter();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = initPresenter();
        presenter.attachView((V) this);
        getLifecycle().addObserver(presenter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getLifecycle().removeObserver(presenter);
        presenter.onPresenterDestroy();
    }
}
