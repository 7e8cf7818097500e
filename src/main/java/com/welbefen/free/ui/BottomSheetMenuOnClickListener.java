/*
 * Callback that receives the event code of the tapped bottom sheet menu entry.
 */
package com.welbefen.free.ui;

public interface BottomSheetMenuOnClickListener
{
	void onClick(int clickedItem);
}
