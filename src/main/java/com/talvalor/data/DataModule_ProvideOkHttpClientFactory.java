/*
 * Supplies the OkHttpClient by pulling the Application from its provider and passing it to
 * DataModule.provideOkHttpClient, which builds a client with a disk cache.
 */
package com.talvalor.data;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class DataModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final DataModule module;

  private final Provider<Application> appProvider;

  public DataModule_ProvideOkHttpClientFactory(DataModule module, Provider<Application> appProvider) {  
    this.module = module;
    this.appProvider = appProvider;
  }

  /**
   * Each get builds a fresh client with its own Cache object; a null return throws
   * NullPointerException with the message shown.
   */
  @Override
  public OkHttpClient get() {  
    return Preconditions.checkNotNull(module.provideOkHttpClient(appProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DataModule_ProvideOkHttpClientFactory create(DataModule module, Provider<Application> appProvider) {  
    return new DataModule_ProvideOkHttpClientFactory(module, appProvider);
  }

  /**
   * Direct static entry taking the module and Application, with the same null check.
   */
  public static OkHttpClient proxyProvideOkHttpClient(DataModule instance, Application app) {  
    return Preconditions.checkNotNull(instance.provideOkHttpClient(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
