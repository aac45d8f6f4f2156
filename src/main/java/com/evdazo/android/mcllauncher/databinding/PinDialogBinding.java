/*
 * Binds the PIN entry layout: ten digit buttons, the btnC ImageView, an OK button, an optional
 * btnX and editText, and a required KeyboardlessEditText. inflate builds the layout and passes it
 * to bind, which requires every child except btnX and editText and throws naming the first
 * required one missing. Otherwise it builds the binding. Unlike the other bindings here, the root
 * is kept as a plain View and is also exposed as gridlayout.
 */
package com.evdazo.android.mcllauncher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evdazo.android.mcllauncher.KeyboardlessEditText;
import com.evdazo.android.mcllauncher.R;

public final class PinDialogBinding implements ViewBinding {
  /**
   * Typed as View, so bind accepts a root of any class without a cast.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Button btn0;

  @NonNull
  public final Button btn1;

  @NonNull
  public final Button btn2;

  @NonNull
  public final Button btn3;

  @NonNull
  public final Button btn4;

  @NonNull
  public final Button btn5;

  @NonNull
  public final Button btn6;

  @NonNull
  public final Button btn7;

  @NonNull
  public final Button btn8;

  @NonNull
  public final Button btn9;

  /**
   * An ImageView rather than a Button, so Button-specific calls such as setText are not available
   * on it.
   */
  @NonNull
  public final ImageView btnC;

  @NonNull
  public final Button btnOK;

  /**
   * Null when the layout has no btnX; callers must check before use.
   */
  @Nullable
  public final Button btnX;

  /**
   * Declared as TextView and may be null, unlike editText2, which is required.
   */
  @Nullable
  public final TextView editText;

  @NonNull
  public final KeyboardlessEditText editText2;

  /**
   * Same object as rootView: bind assigns the root itself rather than looking up a child.
   */
  @NonNull
  public final View gridlayout;

  private PinDialogBinding(@NonNull View rootView, @NonNull Button btn0, @NonNull Button btn1,
      @NonNull Button btn2, @NonNull Button btn3, @NonNull Button btn4, @NonNull Button btn5,
      @NonNull Button btn6, @NonNull Button btn7, @NonNull Button btn8, @NonNull Button btn9,
      @NonNull ImageView btnC, @NonNull Button btnOK, @Nullable Button btnX,
      @Nullable TextView editText, @NonNull KeyboardlessEditText editText2, @NonNull View gridlayout) {
    this.rootView = rootView;
    this.btn0 = btn0;
    this.btn1 = btn1;
    this.btn2 = btn2;
    this.btn3 = btn3;
    this.btn4 = btn4;
    this.btn5 = btn5;
    this.btn6 = btn6;
    this.btn7 = btn7;
    this.btn8 = btn8;
    this.btn9 = btn9;
    this.btnC = btnC;
    this.btnOK = btnOK;
    this.btnX = btnX;
    this.editText = editText;
    this.editText2 = editText2;
    this.gridlayout = gridlayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PinDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PinDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept false so the returned view is the layout root. attachToParent true then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.pin_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PinDialogBinding bind(@NonNull View rootView) {
    // Updated only for required lookups, so after a break it names the missing required view; the
    // optional lookups leave it unchanged.
    int id;
    missingId: {
      id = R.id.btn0;
      Button btn0 = rootView.findViewById(id);
      if (btn0 == null) {
        break missingId;
      }

      id = R.id.btn1;
      Button btn1 = rootView.findViewById(id);
      if (btn1 == null) {
        break missingId;
      }

      id = R.id.btn2;
      Button btn2 = rootView.findViewById(id);
      if (btn2 == null) {
        break missingId;
      }

      id = R.id.btn3;
      Button btn3 = rootView.findViewById(id);
      if (btn3 == null) {
        break missingId;
      }

      id = R.id.btn4;
      Button btn4 = rootView.findViewById(id);
      if (btn4 == null) {
        break missingId;
      }

      id = R.id.btn5;
      Button btn5 = rootView.findViewById(id);
      if (btn5 == null) {
        break missingId;
      }

      id = R.id.btn6;
      Button btn6 = rootView.findViewById(id);
      if (btn6 == null) {
        break missingId;
      }

      id = R.id.btn7;
      Button btn7 = rootView.findViewById(id);
      if (btn7 == null) {
        break missingId;
      }

      id = R.id.btn8;
      Button btn8 = rootView.findViewById(id);
      if (btn8 == null) {
        break missingId;
      }

      id = R.id.btn9;
      Button btn9 = rootView.findViewById(id);
      if (btn9 == null) {
        break missingId;
      }

      id = R.id.btnC;
      ImageView btnC = rootView.findViewById(id);
      if (btnC == null) {
        break missingId;
      }

      id = R.id.btnOK;
      Button btnOK = rootView.findViewById(id);
      if (btnOK == null) {
        break missingId;
      }

      // btnX and editText are optional in this layout
      Button btnX = rootView.findViewById(R.id.btnX);

      // Neither optional lookup touches id or breaks, so if editText2 is missing next, the message
      // names editText2 and not one of these.
      TextView editText = rootView.findViewById(R.id.editText);

      id = R.id.editText2;
      KeyboardlessEditText editText2 = rootView.findViewById(id);
      if (editText2 == null) {
        break missingId;
      }

      // No lookup or cast, so this step cannot fail; the root is passed to the constructor twice.
      View gridlayout = rootView;

      return new PinDialogBinding(rootView, btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8,
          btn9, btnC, btnOK, btnX, editText, editText2, gridlayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
