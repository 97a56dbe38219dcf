/*
 * Lets Dagger build the registration manager. get() fetches a Context and the API implementation
 * from its two providers, calls the module's provides method and throws with the given message on
 * a null result. The create method returns a new factory for the given providers, and the static
 * proxy method calls the module directly with objects already built.
 */
package com.talvalor.data.manager;

import android.content.Context;

import com.talvalor.data.api.OneLoginApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ManagerModule_ProvidesRegistrationManagerFactory implements Factory<RegistrationManager> {
  private final ManagerModule module;

  private final Provider<Context> contextProvider;

  private final Provider<OneLoginApi> oneLoginApiProvider;

  public ManagerModule_ProvidesRegistrationManagerFactory(ManagerModule module,
      Provider<Context> contextProvider, Provider<OneLoginApi> oneLoginApiProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.oneLoginApiProvider = oneLoginApiProvider;
  }

  @Override
  public RegistrationManager get() {
    // No manager is kept here, so every get() builds a new one; keeping a single instance depends
    // on caching outside this class.
    return Preconditions.checkNotNull(module.providesRegistrationManager(contextProvider.get(), oneLoginApiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ManagerModule_ProvidesRegistrationManagerFactory create(ManagerModule module,
      Provider<Context> contextProvider, Provider<OneLoginApi> oneLoginApiProvider) {
    return new ManagerModule_ProvidesRegistrationManagerFactory(module, contextProvider, oneLoginApiProvider);
  }

  public static RegistrationManager proxyProvidesRegistrationManager(ManagerModule instance,
      Context context, OneLoginApi oneLoginApi) {
    return Preconditions.checkNotNull(instance.providesRegistrationManager(context, oneLoginApi), "Cannot return null from a non-@Nullable @Provides method");
  }
}
