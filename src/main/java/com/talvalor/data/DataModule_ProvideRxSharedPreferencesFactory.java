/*
 * Creates the RxSharedPreferences wrapper by taking SharedPreferences from its provider and
 * handing them to DataModule.provideRxSharedPreferences.
 */
package com.talvalor.data;

import android.content.SharedPreferences;

import com.f2prateek.rx.preferences2.RxSharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideRxSharedPreferencesFactory implements Factory<RxSharedPreferences> {
  /**
   * Module instance whose provide method does the real work; the factory only forwards to it.
   */
  private final DataModule module;

  private final Provider<SharedPreferences> prefsProvider;

  public DataModule_ProvideRxSharedPreferencesFactory(DataModule module, Provider<SharedPreferences> prefsProvider) {  
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  /**
   * Each call resolves SharedPreferences and wraps it again; checkNotNull raises
   * NullPointerException with the message if the module returns null.
   */
  @Override
  public RxSharedPreferences get() {  
    return Preconditions.checkNotNull(module.provideRxSharedPreferences(prefsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DataModule_ProvideRxSharedPreferencesFactory create(DataModule module, Provider<SharedPreferences> prefsProvider) {  
    return new DataModule_ProvideRxSharedPreferencesFactory(module, prefsProvider);
  }

  /**
   * Static variant that skips Provider lookup but keeps the null check.
   */
  public static RxSharedPreferences proxyProvideRxSharedPreferences(DataModule instance, SharedPreferences prefs) {  
    return Preconditions.checkNotNull(instance.provideRxSharedPreferences(prefs), "Cannot return null from a non-@Nullable @Provides method");
  }
}
