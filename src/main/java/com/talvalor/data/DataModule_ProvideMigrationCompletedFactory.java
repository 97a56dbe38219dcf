/*
 * Produces the @MigrationCompleted Boolean preference for the graph by passing the
 * RxSharedPreferences from its provider to DataModule.provideMigrationCompleted.
 */
package com.talvalor.data;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideMigrationCompletedFactory implements Factory<Preference<Boolean>> {
  private final DataModule module;

  private final Provider<RxSharedPreferences> prefsProvider;

  public DataModule_ProvideMigrationCompletedFactory(DataModule module, Provider<RxSharedPreferences> prefsProvider) {  
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  /**
   * Each call fetches RxSharedPreferences and calls the module method anew; a null result makes
   * checkNotNull throw NullPointerException with the message shown.
   */
  @Override
  public Preference<Boolean> get() {  
    return Preconditions.checkNotNull(module.provideMigrationCompleted(prefsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DataModule_ProvideMigrationCompletedFactory create(DataModule module, Provider<RxSharedPreferences> prefsProvider) {  
    return new DataModule_ProvideMigrationCompletedFactory(module, prefsProvider);
  }

  /**
   * Static path that takes the module and preferences directly, skipping any Provider, with the
   * same null check.
   */
  public static Preference<Boolean> proxyProvideMigrationCompleted(DataModule instance, RxSharedPreferences prefs) {  
    return Preconditions.checkNotNull(instance.provideMigrationCompleted(prefs), "Cannot return null from a non-@Nullable @Provides method");
  }
}
