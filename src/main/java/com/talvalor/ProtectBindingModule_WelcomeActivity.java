/*
 * Declares how WelcomeActivity is injected: a child subcomponent created through its builder for
 * each injection, with that builder contributed into the map keyed by activity class.
 */
package com.talvalor;

import android.app.Activity;

import com.talvalor.ui.WelcomeActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ProtectBindingModule_WelcomeActivity.WelcomeActivitySubcomponent.class)
public abstract class ProtectBindingModule_WelcomeActivity {
  private ProtectBindingModule_WelcomeActivity() {}

  @Binds
  @IntoMap
  @ActivityKey(WelcomeActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(WelcomeActivitySubcomponent.Builder builder);

  @Subcomponent
  public interface WelcomeActivitySubcomponent extends AndroidInjector<WelcomeActivity> {
    @Subcomponent.Builder
    public abstract class Builder extends AndroidInjector.Builder<WelcomeActivity> { }
  }
}
