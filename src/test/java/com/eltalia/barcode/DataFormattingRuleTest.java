package com.eltalia.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataFormattingRuleTest
{
	@Test
	public void actionsTakeAsManyValuesAsTheirCommandNeeds()
	{
		DataFormattingRule rule = new DataFormattingRule("rule");
		rule.NewAction(DataFormattingAction.Move_Cursor_To_Start, "x", "y");
		rule.NewAction(DataFormattingAction.Send_Data_Up_To, "5", "y");
		assertEquals(3, rule.NewAction(DataFormattingAction.Replace_Char, "a", "b"));

		assertEquals("Move_Cursor_To_Start", rule.QueryCombineAction(0));
		assertEquals("Send_Data_Up_To 5", rule.QueryCombineAction(1));
		assertEquals("Replace_Char a b", rule.QueryCombineAction(2));
	}

	@Test
	public void removingAnActionMovesTheLaterOnesUpAndTheListIsBounded()
	{
		DataFormattingRule rule = new DataFormattingRule();
		rule.NewAction(DataFormattingAction.Send, "1", null);
		rule.NewAction(DataFormattingAction.Remove_Char, "2", null);
		rule.NewAction(DataFormattingAction.Send_KeyEvent, "3", null);

		assertFalse(rule.RemoveAction(3));
		rule.RemoveAction(0);
		assertEquals(2, rule.QueryActionNumber());
		assertEquals(DataFormattingAction.Remove_Char, rule.QueryAction(0));
		assertEquals("Send_KeyEvent 3", rule.QueryCombineAction(1));
		assertEquals(DataFormattingAction.None, rule.QueryAction(2));
		assertNull(rule.QueryCombineAction(2));

		for (int i = 2; i < 20; i++)
			rule.NewAction(DataFormattingAction.Send, "" + i, null);
		assertEquals(-1, rule.NewAction(DataFormattingAction.Send, "21", null));
	}

	@Test
	public void aRuleCrossesAParcelWhole()
	{
		DataFormattingRule rule = new DataFormattingRule("prefix");
		rule.SetCriteria(DataFormattingCodeType.None, 12, "AB", 1);
		rule.NewAction(DataFormattingAction.Replace_Data, "AB", "CD");

		Parcel parcel = Parcel.obtain();
		rule.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		DataFormattingRule copy = DataFormattingRule.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		assertEquals("prefix", copy.GetRuleName());
		assertEquals(12, copy.GetCriterionCodeLength());
		assertEquals("AB", copy.GetCriterionSpecific());
		assertEquals(1, copy.QueryActionNumber());
		assertEquals("Replace_Data AB CD", copy.QueryCombineAction(0));
		assertEquals("CD", copy.QueryValue(0, 1));
	}
}
