package com.talvalor.data;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideMigrationRequiredGracePeriodFactory implements Factory<Preference<Integer>> {
  private final DataModule module;

  private final Provider<RxSharedPreferences> prefsProvider;

  public DataModule_ProvideMigrationRequiredGracePeriodFactory(DataModule module, Provider<RxSharedPreferences> prefsProvider) {  
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public Preference<Integer> get() {  
    // Each get() runs the module method again, which reads FirebaseRemoteConfig for the default. A
    // null result throws NullPointerException, since the binding is not @Nullable.
    return Preconditions.checkNotNull(module.provideMigrationRequiredGracePeriod(prefsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DataModule_ProvideMigrationRequiredGracePeriodFactory create(DataModule module, Provider<RxSharedPreferences> prefsProvider) {  
    return new DataModule_ProvideMigrationRequiredGracePeriodFactory(module, prefsProvider);
  }

  /**
   * Calls the module directly with an already resolved RxSharedPreferences and applies the same
   * non-null check as get().
   */
  public static Preference<Integer> proxyProvideMigrationRequiredGracePeriod(DataModule instance, RxSharedPreferences prefs) {  
    return Preconditions.checkNotNull(instance.provideMigrationRequiredGracePeriod(prefs), "Cannot return null from a non-@Nullable @Provides method");
  }
}
