/*
 * A Dagger members injector for ManualEntryActivity. Each injectMembers call fetches a
 * RegistrationManager from the provider and writes it into the activity's package-visible field.
 * Whether that value is shared between calls depends on how the provider is bound.
 */
package com.talvalor.ui.manualentry;

import com.talvalor.data.manager.RegistrationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ManualEntryActivity_MembersInjector implements MembersInjector<ManualEntryActivity> {
  private final Provider<RegistrationManager> registrationManagerProvider;

  public ManualEntryActivity_MembersInjector(Provider<RegistrationManager> registrationManagerProvider) {
    this.registrationManagerProvider = registrationManagerProvider;
  }

  public static MembersInjector<ManualEntryActivity> create(Provider<RegistrationManager> registrationManagerProvider) {
    return new ManualEntryActivity_MembersInjector(registrationManagerProvider);
  }

  @Override
  public void injectMembers(ManualEntryActivity instance) {
    injectRegistrationManager(instance, registrationManagerProvider.get());
  }

  /**
   * The static form lets other Dagger code set the field without building an injector.
   */
  public static void injectRegistrationManager(ManualEntryActivity instance, RegistrationManager registrationManager) {
    instance.registrationManager = registrationManager;
  }
}
