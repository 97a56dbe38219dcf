/*
 * Root singleton component for the app, assembling the app, binding and Android support injection
 * modules and injecting ProtectApplication.
 */
package com.talvalor;

import android.app.Application;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.AndroidInjector;
import dagger.android.support.AndroidSupportInjectionModule;

import javax.inject.Singleton;

@Singleton
@Component(modules = {
        ProtectModule.class,
        ProtectBindingModule.class,
        AndroidSupportInjectionModule.class
})
public interface ProtectComponent extends AndroidInjector<ProtectApplication> {
    @Component.Builder
    interface Builder {
        /**
         * The Application passed here becomes a binding that ProtectModule and DataModule take as
         * a parameter; it must be set before build.
         */
        @BindsInstance
        Builder application(Application application);
        ProtectComponent build();
    }
}
