/*
 * Dagger factory for QRScanPresenter. get asks the Provider for a RegistrationManager, passes it
 * to UiModule.provideQRScanPresenter and rejects a null result. The static proxy method runs the
 * same module call for callers that already hold a RegistrationManager.
 */
package com.talvalor.ui;

import com.talvalor.data.manager.RegistrationManager;
import com.talvalor.ui.scan.QRScanPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UiModule_ProvideQRScanPresenterFactory implements Factory<QRScanPresenter> {
  private final UiModule module;

  private final Provider<RegistrationManager> registrationManagerProvider;

  public UiModule_ProvideQRScanPresenterFactory(
      UiModule module, Provider<RegistrationManager> registrationManagerProvider) {
    this.module = module;
    this.registrationManagerProvider = registrationManagerProvider;
  }

  @Override
  public QRScanPresenter get() {
    // checkNotNull throws a NullPointerException with this message if the module method returns
    // null, since the provider method is not marked @Nullable.
    return Preconditions.checkNotNull(
        module.provideQRScanPresenter(registrationManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static UiModule_ProvideQRScanPresenterFactory create(
      UiModule module, Provider<RegistrationManager> registrationManagerProvider) {
    return new UiModule_ProvideQRScanPresenterFactory(module, registrationManagerProvider);
  }

  public static QRScanPresenter proxyProvideQRScanPresenter(
      UiModule instance, RegistrationManager registrationManager) {
    return Preconditions.checkNotNull(
        instance.provideQRScanPresenter(registrationManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
