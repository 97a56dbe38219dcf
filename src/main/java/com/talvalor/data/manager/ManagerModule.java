/*
 * Gives Dagger one shared registration manager, built from the Context and the API interface
 * implementation.
 */
package com.talvalor.data.manager;

import android.content.Context;

import com.talvalor.data.api.OneLoginApi;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ManagerModule {

    @Provides
    @Singleton
    RegistrationManager providesRegistrationManager(Context context,
                                                    OneLoginApi oneLoginApi){
        return new RegistrationManager(context, oneLoginApi);
    }
}
