package com.talvalor.data;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideMigrationRequiredGradePeriodFactory implements Factory<Preference<Integer>> {
  private final DataModule module;

  private final Provider<RxSharedPreferences> prefsProvider;

  public DataModule_ProvideMigrationRequiredGradePeriodFactory(DataModule module, Provider<RxSharedPreferences> prefsProvider) {  
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public Preference<Integer> get() {  
    // Each get() runs the module method again, which reads FirebaseRemoteConfig for the default. A
    // null result throws NullPointerException, since the binding is not @Nullable.
    return Preconditions.checkNotNull(module.provideMigrationRequiredGradePeriod(prefsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DataModule_ProvideMigrationRequiredGradePeriodFactory create(DataModule module, Provider<RxSharedPreferences> prefsProvider) {  
    return new DataModule_ProvideMigrationRequiredGradePeriodFactory(module, prefsProvider);
  }

  /**
   * Calls the module directly with an already resolved RxSharedPreferences and applies the same
   * non-null check as get().
   */
  public static Preference<Integer> proxyProvideMigrationRequiredGradePeriod(DataModule instance, RxSharedPreferences prefs) {  
    return Preconditions.checkNotNull(instance.provideMigrationRequiredGradePeriod(prefs), "Cannot return null from a non-@Nullable @Provides method");
  }
}
