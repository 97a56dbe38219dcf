/*
 * Produces the @MigrationRequired Long preference, the stored last-shown value, by calling
 * DataModule.provideMigrationRequiredLastShown with RxSharedPreferences taken from the injected
 * provider.
 */
package com.talvalor.data;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideMigrationRequiredLastShownFactory implements Factory<Preference<Long>> {
  private final DataModule module;

  /**
   * Read inside get rather than in the constructor, so nothing is resolved until a preference is
   * requested.
   */
  private final Provider<RxSharedPreferences> prefsProvider;

  public DataModule_ProvideMigrationRequiredLastShownFactory(DataModule module, Provider<RxSharedPreferences> prefsProvider) {  
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  /**
   * Any null from the module method is turned into a NullPointerException by checkNotNull instead
   * of reaching the caller.
   */
  @Override
  public Preference<Long> get() {  
    return Preconditions.checkNotNull(module.provideMigrationRequiredLastShown(prefsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DataModule_ProvideMigrationRequiredLastShownFactory create(DataModule module, Provider<RxSharedPreferences> prefsProvider) {  
    return new DataModule_ProvideMigrationRequiredLastShownFactory(module, prefsProvider);
  }

  /**
   * Same call and null check without a Provider, for callers that already hold the module and
   * preferences.
   */
  public static Preference<Long> proxyProvideMigrationRequiredLastShown(DataModule instance, RxSharedPreferences prefs) {  
    return Preconditions.checkNotNull(instance.provideMigrationRequiredLastShown(prefs), "Cannot return null from a non-@Nullable @Provides method");
  }
}
