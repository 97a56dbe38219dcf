/*
 * Lets Dagger build Retrofit. get() takes the client from its provider, passes it to the module's
 * provides method and throws with the given message if that returns null. The create method and
 * the static proxy method offer the same path, the proxy taking a client that is already built.
 */
package com.talvalor.data.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class ApiModule_ProvideRetrofitClientFactory implements Factory<Retrofit> {
  private final ApiModule module;

  private final Provider<OkHttpClient> clientProvider;

  public ApiModule_ProvideRetrofitClientFactory(ApiModule module,
      Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public Retrofit get() {
    return Preconditions.checkNotNull(module.provideRetrofitClient(clientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApiModule_ProvideRetrofitClientFactory create(ApiModule module,
      Provider<OkHttpClient> clientProvider) {
    return new ApiModule_ProvideRetrofitClientFactory(module, clientProvider);
  }

  public static Retrofit proxyProvideRetrofitClient(ApiModule instance, OkHttpClient client) {
    return Preconditions.checkNotNull(instance.provideRetrofitClient(client), "Cannot return null from a non-@Nullable @Provides method");
  }
}
