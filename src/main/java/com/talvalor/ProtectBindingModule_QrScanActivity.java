/*
 * Binds a Dagger subcomponent for QRScanActivity into the activity-keyed injector factory map, so
 * QRScanActivity gets its fields injected from a graph that is a child of the component installing
 * this module.
 */
package com.talvalor;

import android.app.Activity;

import com.talvalor.ui.scan.QRScanActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ProtectBindingModule_QrScanActivity.QRScanActivitySubcomponent.class)
public abstract class ProtectBindingModule_QrScanActivity {
  private ProtectBindingModule_QrScanActivity() {}

  @Binds
  @IntoMap
  @ActivityKey(QRScanActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(QRScanActivitySubcomponent.Builder builder);

  /**
   * Extending AndroidInjector<QRScanActivity> gives the subcomponent an inject method for that one
   * activity type.
   */
  @Subcomponent
  public interface QRScanActivitySubcomponent extends AndroidInjector<QRScanActivity> {
    @Subcomponent.Builder
    public abstract class Builder extends AndroidInjector.Builder<QRScanActivity> { }
  }
}
