package com.talvalor.data.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Builds OneLoginApi by handing the Retrofit from retrofitProvider to
 * ApiModule.proviceOneLoginApi.
 */
public final class ApiModule_ProviceOneLoginApiFactory implements Factory<OneLoginApi> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiModule_ProviceOneLoginApiFactory(ApiModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public OneLoginApi get() {
    // This class caches nothing: each get() calls the module again, and a null result throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(module.proviceOneLoginApi(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApiModule_ProviceOneLoginApiFactory create(ApiModule module, Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProviceOneLoginApiFactory(module, retrofitProvider);
  }

  /**
   * Static path for callers that already hold a Retrofit and need no Provider.
   */
  public static OneLoginApi proxyProviceOneLoginApi(ApiModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.proviceOneLoginApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
