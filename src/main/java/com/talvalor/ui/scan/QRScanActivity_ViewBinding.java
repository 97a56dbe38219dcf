/*
 * Connects QRScanActivity's annotated fields and click methods to views in its layout. The
 * constructor finds the three required views by id, assigns them to the activity, and attaches
 * debouncing click listeners that call onHelpClicked and onManualEntryClicked. The two clicked
 * views are kept in fields so unbind can remove their listeners. unbind clears the activity's view
 * fields and the listeners, and it may run only once per binding.
 */
package com.talvalor.ui.scan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.talvalor.newotp.R;

public class QRScanActivity_ViewBinding implements Unbinder {
  private QRScanActivity target;

  /**
   * Holds the help view so unbind can remove its click listener.
   */
  private View view2131296363;

  /**
   * Holds the manual-entry button so unbind can remove its click listener.
   */
  private View view2131296412;

  @UiThread
  public QRScanActivity_ViewBinding(QRScanActivity target) {
    // Uses the window's decor view as the root, so the views can be found anywhere in the
    // activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QRScanActivity_ViewBinding(final QRScanActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has a different type. The
    // quoted text names the field in that error.
    target.borderView = Utils.findRequiredViewAsType(source, R.id.scanner_border, "field 'borderView'", ImageView.class);
    target.acceptSign = Utils.findRequiredViewAsType(source, R.id.accept_sign, "field 'acceptSign'", ImageView.class);
    target.barcodeView = Utils.findRequiredViewAsType(source, R.id.barcode_scanner, "field 'barcodeView'", DecoratedBarcodeView.class);
    view = Utils.findRequiredView(source, R.id.find_barcode, "method 'onHelpClicked'");
    view2131296363 = view;
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so a double tap opens help once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelpClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.manual_entry_button, "method 'onManualEntryClicked'");
    view2131296412 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onManualEntryClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QRScanActivity target = this.target;
    // A second unbind throws, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.borderView = null;
    target.acceptSign = null;
    target.barcodeView = null;

    view2131296363.setOnClickListener(null);
    view2131296363 = null;
    view2131296412.setOnClickListener(null);
    view2131296412 = null;
  }
}
