/*
 * Dagger members injector for MainActivity that fills its three migration preferences: last-shown
 * time, grace period and completed flag. It holds one Provider per field. injectMembers asks each
 * provider for a value and assigns it through the static inject methods, which can also be called
 * alone. The activity fields are written directly, so they must not be private.
 */
package com.talvalor.ui.main;

import com.f2prateek.rx.preferences2.Preference;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<Preference<Long>> migrationRequiredLastShownProvider;

  private final Provider<Preference<Integer>> migrationRequiredGracePeriodProvider;

  private final Provider<Preference<Boolean>> migrationCompletedProvider;

  public MainActivity_MembersInjector(
      Provider<Preference<Long>> migrationRequiredLastShownProvider,
      Provider<Preference<Integer>> migrationRequiredGracePeriodProvider,
      Provider<Preference<Boolean>> migrationCompletedProvider) {
    this.migrationRequiredLastShownProvider = migrationRequiredLastShownProvider;
    this.migrationRequiredGracePeriodProvider = migrationRequiredGracePeriodProvider;
    this.migrationCompletedProvider = migrationCompletedProvider;
  }

  /**
   * Equivalent to the constructor; the providers are stored, not called, until injectMembers runs.
   */
  public static MembersInjector<MainActivity> create(
      Provider<Preference<Long>> migrationRequiredLastShownProvider,
      Provider<Preference<Integer>> migrationRequiredGracePeriodProvider,
      Provider<Preference<Boolean>> migrationCompletedProvider) {
    return new MainActivity_MembersInjector(
        migrationRequiredLastShownProvider,
        migrationRequiredGracePeriodProvider,
        migrationCompletedProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Each provider is queried on every injectMembers call, so whether separate instances share
    // one Preference depends on how that provider is bound.
    injectMigrationRequiredLastShown(instance, migrationRequiredLastShownProvider.get());
    injectMigrationRequiredGracePeriod(instance, migrationRequiredGracePeriodProvider.get());
    injectMigrationCompleted(instance, migrationCompletedProvider.get());
  }

  public static void injectMigrationRequiredLastShown(
      MainActivity instance, Preference<Long> migrationRequiredLastShown) {
    instance.migrationRequiredLastShown = migrationRequiredLastShown;
  }

  public static void injectMigrationRequiredGracePeriod(
      MainActivity instance, Preference<Integer> migrationRequiredGracePeriod) {
    instance.migrationRequiredGracePeriod = migrationRequiredGracePeriod;
  }

  public static void injectMigrationCompleted(
      MainActivity instance, Preference<Boolean> migrationCompleted) {
    instance.migrationCompleted = migrationCompleted;
  }
}
