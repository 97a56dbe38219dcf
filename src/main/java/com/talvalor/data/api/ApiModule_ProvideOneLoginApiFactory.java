package com.talvalor.data.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Builds OneLoginApi by handing the Retrofit from retrofitProvider to
 * ApiModule.provideOneLoginApi.
 */
public final class ApiModule_ProvideOneLoginApiFactory implements Factory<OneLoginApi> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiModule_ProvideOneLoginApiFactory(ApiModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public OneLoginApi get() {
    // This class caches nothing: each get() calls the module again, and a null result throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideOneLoginApi(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApiModule_ProvideOneLoginApiFactory create(ApiModule module, Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideOneLoginApiFactory(module, retrofitProvider);
  }

  /**
   * Static path for callers that already hold a Retrofit and need no Provider.
   */
  public static OneLoginApi proxyProvideOneLoginApi(ApiModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideOneLoginApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
