/*
 * Declares a Dagger subcomponent that injects MainActivity and puts its builder into the map of
 * injector factories keyed by activity class, which dagger-android consults when an activity asks
 * to be injected.
 */
package com.talvalor;

import android.app.Activity;

import com.talvalor.ui.main.MainActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ProtectBindingModule_MainActivity.MainActivitySubcomponent.class)
public abstract class ProtectBindingModule_MainActivity {
  private ProtectBindingModule_MainActivity() {}

  /**
   * The builder doubles as the factory because AndroidInjector.Builder implements
   * AndroidInjector.Factory.
   */
  @Binds
  @IntoMap
  @ActivityKey(MainActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(MainActivitySubcomponent.Builder builder);

  @Subcomponent
  public interface MainActivitySubcomponent extends AndroidInjector<MainActivity> {
    @Subcomponent.Builder
    public abstract class Builder extends AndroidInjector.Builder<MainActivity> { }
  }
}
