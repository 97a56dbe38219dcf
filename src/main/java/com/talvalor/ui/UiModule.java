/*
 * Dagger module that supplies QRScanPresenter, built with the injected RegistrationManager and
 * scoped as a singleton within its component.
 */
package com.talvalor.ui;

import com.talvalor.data.manager.RegistrationManager;
import com.talvalor.ui.scan.QRScanPresenter;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class UiModule {
    @Provides
    @Singleton
    QRScanPresenter provideQRScanPresenter(RegistrationManager registrationManager) {
        return new QRScanPresenter(registrationManager);
    }
}
