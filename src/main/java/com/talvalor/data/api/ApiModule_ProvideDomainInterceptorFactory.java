/*
 * Lets Dagger build the domain interceptor. get() pulls a Context from its provider, calls the
 * module's provides method and throws with the given message if the result is null. The static
 * create method builds the factory from a provider, and the proxy method calls the module directly
 * with a Context already in hand.
 */
package com.talvalor.data.api;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApiModule_ProvideDomainInterceptorFactory implements Factory<DomainInterceptor> {
  private final ApiModule module;

  private final Provider<Context> contextProvider;

  public ApiModule_ProvideDomainInterceptorFactory(ApiModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public DomainInterceptor get() {
    return Preconditions.checkNotNull(module.provideDomainInterceptor(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApiModule_ProvideDomainInterceptorFactory create(ApiModule module,
      Provider<Context> contextProvider) {
    return new ApiModule_ProvideDomainInterceptorFactory(module, contextProvider);
  }

  public static DomainInterceptor proxyProvideDomainInterceptor(ApiModule instance,
      Context context) {
    return Preconditions.checkNotNull(instance.provideDomainInterceptor(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
