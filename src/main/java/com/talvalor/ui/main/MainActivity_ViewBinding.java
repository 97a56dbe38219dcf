package com.talvalor.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talvalor.newotp.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.migrationRequiredBanner = Utils.findRequiredView(source, R.id.migration_required_banner, "field 'migrationRequiredBanner'");
    target.migrationRequiredText = Utils.findRequiredViewAsType(source, R.id.migration_required_text, "field 'migrationRequiredText'", TextView.class);
    target.migrateButton = Utils.findRequiredViewAsType(source, R.id.migrate_button, "field 'migrateButton'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.migrationRequiredBanner = null;
    target.migrationRequiredText = null;
    target.migrateButton = null;
  }
}
