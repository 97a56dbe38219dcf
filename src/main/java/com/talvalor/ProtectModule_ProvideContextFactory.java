package com.talvalor;

import android.app.Application;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProtectModule_ProvideContextFactory implements Factory<Context> {
  private final ProtectModule module;

  private final Provider<Application> applicationProvider;

  public ProtectModule_ProvideContextFactory(ProtectModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(module.provideContext(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProtectModule_ProvideContextFactory create(ProtectModule module, Provider<Application> applicationProvider) {
    return new ProtectModule_ProvideContextFactory(module, applicationProvider);
  }

  public static Context proxyProvideContext(ProtectModule instance, Application application) {
    return Preconditions.checkNotNull(instance.provideContext(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
