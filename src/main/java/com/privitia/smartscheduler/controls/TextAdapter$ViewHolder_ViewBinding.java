/*
 * Looks up the ViewHolder's text view once when built and clears it on unbind. A second unbind
 * throws, because target is set to null the first time.
 */
package com.privitia.smartscheduler.controls;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privitia.smartscheduler.R;

public class TextAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TextAdapter.ViewHolder target;

  public TextAdapter$ViewHolder_ViewBinding(TextAdapter.ViewHolder target, View source) {
    this.target = target;

    // This throws at once if the row layout lacks c_item_text.
    target.lbl_text = Utils.findRequiredViewAsType(source, R.id.c_item_text, "field 'lbl_text'", TextView.class);
  }

  @Override
  public void unbind() {
    TextAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lbl_text = null;
  }
}
