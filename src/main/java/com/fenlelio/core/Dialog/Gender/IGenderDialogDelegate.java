/*
 * Callback receiving the gender string chosen in CGenderDialog.
 */
package com.fenlelio.core.Dialog.Gender;

public interface IGenderDialogDelegate {

    void didTouchGenderDialogResult(String gender);

}
