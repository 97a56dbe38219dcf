/*
 * Sets WelcomeActivity's package-private registrationManager field, asking the Provider for a
 * value on each injectMembers call. The static create and injectRegistrationManager methods let a
 * Dagger component build the injector or assign the field directly.
 */
package com.talvalor.ui;

import com.talvalor.data.manager.RegistrationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WelcomeActivity_MembersInjector implements MembersInjector<WelcomeActivity> {
  private final Provider<RegistrationManager> registrationManagerProvider;

  public WelcomeActivity_MembersInjector(Provider<RegistrationManager> registrationManagerProvider) {
    this.registrationManagerProvider = registrationManagerProvider;
  }

  public static MembersInjector<WelcomeActivity> create(
      Provider<RegistrationManager> registrationManagerProvider) {
    return new WelcomeActivity_MembersInjector(registrationManagerProvider);
  }

  @Override
  public void injectMembers(WelcomeActivity instance) {
    injectRegistrationManager(instance, registrationManagerProvider.get());
  }

  public static void injectRegistrationManager(
      WelcomeActivity instance, RegistrationManager registrationManager) {
    // Direct field assignment is why the field in WelcomeActivity cannot be private.
    instance.registrationManager = registrationManager;
  }
}
