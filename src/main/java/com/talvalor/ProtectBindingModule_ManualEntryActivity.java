/*
 * Gives ManualEntryActivity its own Dagger subcomponent and registers that subcomponent's builder
 * under the ManualEntryActivity key, so injection of that activity resolves through the map of
 * factories keyed by activity class.
 */
package com.talvalor;

import android.app.Activity;

import com.talvalor.ui.manualentry.ManualEntryActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ProtectBindingModule_ManualEntryActivity.ManualEntryActivitySubcomponent.class)
public abstract class ProtectBindingModule_ManualEntryActivity {
  /**
   * The private constructor blocks instances; Dagger reads only the annotations and the abstract
   * binding method.
   */
  private ProtectBindingModule_ManualEntryActivity() {}

  @Binds
  @IntoMap
  @ActivityKey(ManualEntryActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(ManualEntryActivitySubcomponent.Builder builder);

  @Subcomponent
  public interface ManualEntryActivitySubcomponent extends AndroidInjector<ManualEntryActivity> {
    @Subcomponent.Builder
    public abstract class Builder extends AndroidInjector.Builder<ManualEntryActivity> { }
  }
}
