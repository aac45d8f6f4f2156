// Stand-in for the barcode reader SDK's com.eltalia.barcode.DataFormattingAction (the device SDK is not served
// here): the actions of a DataFormattingRule (its name is the action's command word).
package com.eltalia.barcode;

public enum DataFormattingAction
{
	None,
	Send_All_Data_That_Remains,
	Send_All_Data_That_Remains_And_Skip_Last,
	Send_Data_Up_To_Specific,
	Send_Data_Up_To,
	Send_Data_Next,
	Send,
	Send_KeyEvent,
	Move_Cursor_To_Start,
	Move_Cursor_To_End,
	Move_Cursor_To_Specific,
	Move_Cursor_To_Next,
	Move_Cursor_To,
	Remove_Data,
	Remove_Char,
	Replace_Data,
	Replace_Char
}
