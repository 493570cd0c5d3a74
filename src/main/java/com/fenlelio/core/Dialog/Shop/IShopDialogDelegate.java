/*
 * Receives the free-charge type chosen in the shop dialog, from 0 to 7.
 */
package com.fenlelio.core.Dialog.Shop;

public interface IShopDialogDelegate
{
    void onClickChargeType(int iChargeType);
}
