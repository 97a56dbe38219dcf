/*
 * Registers SplashActivity with dagger-android: the subcomponent below can inject SplashActivity,
 * and its builder is entered into the activity-keyed factory map under SplashActivity's class.
 */
package com.talvalor;

import android.app.Activity;

import com.talvalor.ui.SplashActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ProtectBindingModule_SplashActivity.SplashActivitySubcomponent.class)
public abstract class ProtectBindingModule_SplashActivity {
  private ProtectBindingModule_SplashActivity() {}

  @Binds
  @IntoMap
  @ActivityKey(SplashActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(SplashActivitySubcomponent.Builder builder);

  @Subcomponent
  public interface SplashActivitySubcomponent extends AndroidInjector<SplashActivity> {
    /**
     * The empty builder inherits seedInstance and build from AndroidInjector.Builder, which
     * dagger-android calls with the activity being injected.
     */
    @Subcomponent.Builder
    public abstract class Builder extends AndroidInjector.Builder<SplashActivity> { }
  }
}
