/*
 * Top-level module that pulls in the data and UI modules and exposes the bound Application as a
 * singleton Context.
 */
package com.talvalor;

import android.app.Application;
import android.content.Context;

import com.talvalor.data.DataModule;
import com.talvalor.ui.UiModule;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module(includes = {
        DataModule.class,
        UiModule.class
})
public class ProtectModule {
    // The Context handed out is the application itself, never an activity.
    @Provides @Singleton
    public Context provideContext(Application application) {
        return application;
    }
}
