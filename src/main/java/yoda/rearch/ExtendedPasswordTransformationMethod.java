/*
 * Masks password text by returning a MaskedCharSequence around the source in place of the default
 * transformation.
 */
package yoda.rearch;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class ExtendedPasswordTransformationMethod extends PasswordTransformationMethod {
   @Override
   public CharSequence getTransformation(CharSequence source, View view) {
      return new MaskedCharSequence(source);
   }
}
