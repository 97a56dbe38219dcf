/*
 * Lets Dagger build the named client. get() asks its three providers for the base client, the
 * logging interceptor and the domain interceptor, in that order. It passes them to the module and
 * throws with the given message if the module returns null.
 */
package com.talvalor.data.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class ApiModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final ApiModule module;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  private final Provider<DomainInterceptor> domainInterceptorProvider;

  public ApiModule_ProvideOkHttpClientFactory(ApiModule module, Provider<OkHttpClient> clientProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<DomainInterceptor> domainInterceptorProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.domainInterceptorProvider = domainInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // No instance is kept here, so each get() calls the module again and builds a new client.
    // Keeping a single instance has to be done by whatever holds this factory.
    return Preconditions.checkNotNull(module.provideOkHttpClient(clientProvider.get(), loggingInterceptorProvider.get(), domainInterceptorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApiModule_ProvideOkHttpClientFactory create(ApiModule module,
      Provider<OkHttpClient> clientProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<DomainInterceptor> domainInterceptorProvider) {
    return new ApiModule_ProvideOkHttpClientFactory(module, clientProvider, loggingInterceptorProvider, domainInterceptorProvider);
  }

  /**
   * Calls the module with objects that are already built, skipping the providers, and applies the
   * same null check.
   */
  public static OkHttpClient proxyProvideOkHttpClient(ApiModule instance, OkHttpClient client,
      HttpLoggingInterceptor loggingInterceptor, DomainInterceptor domainInterceptor) {
    return Preconditions.checkNotNull(instance.provideOkHttpClient(client, loggingInterceptor, domainInterceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
