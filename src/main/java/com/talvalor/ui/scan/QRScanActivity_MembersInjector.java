/*
 * A Dagger members injector for QRScanActivity. It fills the package-visible presenter and
 * registrationManager fields from their providers, setting the presenter first. Each injectMembers
 * call asks each provider for a value, and whether those values are shared depends on the
 * bindings.
 */
package com.talvalor.ui.scan;

import com.talvalor.data.manager.RegistrationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class QRScanActivity_MembersInjector implements MembersInjector<QRScanActivity> {
  private final Provider<QRScanPresenter> presenterProvider;
  private final Provider<RegistrationManager> registrationManagerProvider;

  public QRScanActivity_MembersInjector(Provider<QRScanPresenter> presenterProvider, Provider<RegistrationManager> registrationManagerProvider) {
    this.presenterProvider = presenterProvider;
    this.registrationManagerProvider = registrationManagerProvider;
  }

  public static MembersInjector<QRScanActivity> create(Provider<QRScanPresenter> presenterProvider, Provider<RegistrationManager> registrationManagerProvider) {
    return new QRScanActivity_MembersInjector(presenterProvider, registrationManagerProvider);
  }

  @Override
  public void injectMembers(QRScanActivity instance) {
    // Fills the presenter first, then the registration manager, each with a fresh get from its
    // provider.
    injectPresenter(instance, presenterProvider.get());
    injectRegistrationManager(instance, registrationManagerProvider.get());
  }

  /**
   * The static setters let other Dagger code inject one field at a time without building an
   * injector.
   */
  public static void injectPresenter(QRScanActivity instance, QRScanPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectRegistrationManager(QRScanActivity instance, RegistrationManager registrationManager) {
    instance.registrationManager = registrationManager;
  }
}
