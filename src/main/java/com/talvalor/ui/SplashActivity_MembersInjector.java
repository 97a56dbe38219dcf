/*
 * Sets SplashActivity's package-private registrationManager field, asking the Provider for a value
 * on each injectMembers call. The static create and injectRegistrationManager methods let a Dagger
 * component build the injector or assign the field directly.
 */
package com.talvalor.ui;

import com.talvalor.data.manager.RegistrationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<RegistrationManager> registrationManagerProvider;

  public SplashActivity_MembersInjector(Provider<RegistrationManager> registrationManagerProvider) {
    this.registrationManagerProvider = registrationManagerProvider;
  }

  public static MembersInjector<SplashActivity> create(
      Provider<RegistrationManager> registrationManagerProvider) {
    return new SplashActivity_MembersInjector(registrationManagerProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    injectRegistrationManager(instance, registrationManagerProvider.get());
  }

  public static void injectRegistrationManager(
      SplashActivity instance, RegistrationManager registrationManager) {
    // Direct field assignment is why the field in SplashActivity cannot be private.
    instance.registrationManager = registrationManager;
  }
}
