package com.eltalia.barcode;

import android.os.Parcel;
import android.os.Parcelable;

public class DataFormattingRule implements Parcelable
{
	private String				mRuleName;
	private DataFormattingCodeType		mCriterionCodeType;
	private int							mCriterionCodeLength;
	private String						mCriterionSpecific;
	private int							mCriterionPosition;
	private int							mMaxActionNumber = MAX_ACTION_NUMBER;
	private int							mActionNumber = 0;
	private DataFormattingAction[]        mActionId = new DataFormattingAction[MAX_ACTION_NUMBER];
	private String[]                    mValue1 = new String[MAX_ACTION_NUMBER];
	private String[]                    mValue2 = new String[MAX_ACTION_NUMBER];
	private String[]                    mAction = new String[MAX_ACTION_NUMBER];
	/**
	 * Being static, this is set when the class loads, so the arrays above get 20 slots even though
	 * it is declared after them.
	 */
	private static int					MAX_ACTION_NUMBER = 20;
	
	/**
	 * Android uses this creator to rebuild rules from a parcel.
	 */
	public static final Parcelable.Creator<DataFormattingRule> CREATOR = new Parcelable.Creator<DataFormattingRule>() 
	{  
        public DataFormattingRule createFromParcel(Parcel in)  
        {  
             return new DataFormattingRule(in);  
        }  
  
        public DataFormattingRule[] newArray(int arg0)  
        {  
             return new DataFormattingRule[arg0];  
        }  
	};  

	public DataFormattingRule()
	{
		mRuleName = "";
		mCriterionCodeType = DataFormattingCodeType.None;
		mCriterionCodeLength = 0;
		mCriterionSpecific = "";
		mCriterionPosition = 0;
		mMaxActionNumber = MAX_ACTION_NUMBER;
		mActionNumber = 0;
	}
	
	public DataFormattingRule(Parcel in)
	{
        // Field initializers run before this call, so the value arrays already exist for
        // readStringArray to fill.
        readFromParcel(in);
	}	
	
	public DataFormattingRule(String str)
	{
		// A null name leaves mRuleName null rather than empty.
		if(str != null)
			mRuleName = str;
		
		mCriterionCodeType = DataFormattingCodeType.None;
		mCriterionCodeLength = 0;
		mCriterionSpecific = "";
		mCriterionPosition = 0;
		mMaxActionNumber = MAX_ACTION_NUMBER;
		mActionNumber = 0;
	}
		
	//
	//	Set the criteria to a rule
	//
	//	Argument :
	//			[in]CodeType : criterion code type
	//			[in]CodeLength : criterion code length
	//			[in]CriterionSpecific : criterion specific
	//			[in]CriterionPosition : criterion position
	//	
	//	Return Value :
	//			True if success
	//
	public boolean SetCriteria(
		DataFormattingCodeType CodeType,
		int CodeLength, 
		String CriterionSpecific,
		int CriterionPosition
		)
	{
		// Values are stored without checks, so this always returns true.
		mCriterionCodeType = CodeType;
		mCriterionCodeLength = CodeLength;
		mCriterionSpecific = CriterionSpecific;
		mCriterionPosition = CriterionPosition;
		
		return true;
	}

	//
	//	Set the name of a rule
	//
	//	Argument :
	//			[in]RuleName : the name of the rule
	//	
	//	Return Value :
	//			True if success
	//
	public boolean SetRuleName(
		String RuleName
		)
	{
		mRuleName = RuleName;
		return true;
	}
	
	//
	//	Get the name of a rule
	//
	//	Argument :
	//			none
	//	
	//	Return Value :
	//			ruleName
	//
	public String GetRuleName()
	{
		return mRuleName;
	}
		
	//
	//	Get the type of criterion code
	//
	//	Argument :
	//			none
	//	
	//	Return Value :
	//			The code type of criterion.
	//
	public DataFormattingCodeType GetCriterionCodeType()
	{
		return mCriterionCodeType;
	}
	
	//
	//	Get the length of criterion code
	//
	//	Argument :
	//			none
	//	
	//	Return Value :
	//			The code length of criterion.
	//
	public int GetCriterionCodeLength()
	{
		return mCriterionCodeLength;
	}
	
	//
	//	Get the specific string of criterion
	//
	//	Argument :
	//			none
	//	
	//	Return Value :
	//			The specific string of criterion.
	//
	public String GetCriterionSpecific()
	{
		return mCriterionSpecific;
	}
	
	//
	//	Get the position of criterion
	//
	//	Argument :
	//			none
	//	
	//	Return Value :
	//			The position of criterion.
	//
	public int GetCriterionPosition()
	{
		return mCriterionPosition;
	}
	
	//
	//	Add a new listing for the data formatting
	//
	//	Argument :
	//			[in]CmdId : the command ID
	//			[in]Value1 : the value1 for the API
	//			[in]Value2 : the value2 for the API
	//	
	//	Return Value :
	//			the number of actions after adding if success. otherwise return -1.
	//
	public int NewAction(
		DataFormattingAction CmdId,
		String Value1,
		String Value2		
		)
	{
		if(mActionNumber < mMaxActionNumber)
		{
			mActionId[mActionNumber] = CmdId;
			mValue1[mActionNumber] = Value1;
			mValue2[mActionNumber] = Value2;
				
			// The post-increment stores the combined string in the slot just filled and then
			// counts it, so the first action returns 1. With 20 actions held, the call returns -1
			// and nothing changes.
			mAction[mActionNumber++] = ConvertCommandID(CmdId, Value1, Value2);

			return mActionNumber;
		}
		
		return -1;
	}
	
	//
	//	Update the action and its parameters in the rule
	//
	//	Argument :
	//			[in]index : the index of the action in the rule
	//			[in]CmdId : the command ID
	//			[in]Value1 : the value1 for the API
	//			[in]Value2 : the value2 for the API
	//	
	//	Return Value :
	//			true if success.
	//
	public boolean UpdateAction(
		int index,
		DataFormattingAction CmdId,
		String Value1,
		String Value2
		)
	{
		// Only existing actions can be updated, so index must be below the current count.
		if(mActionNumber > index && index >= 0)
		{
			mActionId[index] = CmdId;
			mValue1[index] = Value1;
			mValue2[index] = Value2;
			
			mAction[index] = ConvertCommandID(CmdId, Value1, Value2);
					
			return true;
		}
		
		return false;
	}
			
	//
	//	Get the combine action string
	//
	//	Argument :
	//			[in]index : the listing of the action
	//	
	//	Return Value :
	//			the string indicate the action, if it is null then the index is not exist
	//
	public String QueryCombineAction(
		int index
		)
	{
		if(mActionNumber > index && index >= 0)
			return mAction[index];
		
		return null;
	}
	
	//
	//	Get the action the list
	//
	//	Argument :
	//			[in]index : the listing of the action
	//	
	//	Return Value :
	//			the action, if it is None then the index is not exist
	//
	public DataFormattingAction QueryAction(
		int index
		)
	{
		if(mActionNumber > index && index >= 0)
			return mActionId[index];
				
		return DataFormattingAction.None;
	}
	
	
	//
	//	Get value of Value1 or Value2 of the action the list
	//
	//	Argument :
	//			[in]index : the listing of the action
	//			[in]type : which one of value you want to know
	//	
	//	Return Value :
	//			the value of Value1 or Value2. if it is empty then the index or type is not exist
	//
	public String QueryValue(
		int index,
		int type
		)
	{
		if(mActionNumber > index && index >= 0)
		{
			// Type 0 selects Value1 and type 1 selects Value2. Any other type, or an index outside
			// the current actions, gives an empty string.
			if(type == 0)
				return mValue1[index];
			if(type == 1)
				return mValue2[index];
		}
		
		
		return "";
	}
	
	//
	//	Get the number of data formatting actions
	//
	//	Argument :
	//			none
	//	
	//	Return Value :
	//			the number of data formatting actions
	//
	public int QueryActionNumber()
	{
		return mActionNumber;
	}

	//
	//	Remove a data formatting action from list
	//
	//	Argument :
	//			[in]index : the index of the action in the rule
	//	
	//	Return Value :
	//			true if success.
	//
	public boolean RemoveAction(
		int index
		)
	{
		if(mActionNumber > index && index >= 0)
		{
			// Shifts later entries down one place. With three actions, removing index 0 moves
			// entries 1 and 2 to 0 and 1, resets slot 2 and leaves a count of 2.
			for(int i = index; i < (mActionNumber - 1); i++)
			{
				mActionId[i] = mActionId[i+1];
				mValue1[i] = mValue1[i+1];
				mValue2[i] = mValue2[i+1];
				mAction[i] = mAction[i+1];
			}
			
			mAction[--mActionNumber] = "";
			mActionId[mActionNumber] = DataFormattingAction.None;
			mValue1[mActionNumber] = "";
			mValue2[mActionNumber] = "";
		
			return true;
		}
			
		return false;
	}
	
	//
	//	Clear data formatting rule setting
	//
	//	Argument :
	//			none
	//	
	//	Return Value :
	//			none
	//
	public void Clear()
	{
		mRuleName = "";
		mCriterionCodeType = DataFormattingCodeType.None;
		mCriterionCodeLength = 0;
		mCriterionSpecific = "";
		mCriterionPosition = 0;
		// Only the count is reset. Old action entries stay in the arrays but cannot be reached,
		// since every query is bounded by mActionNumber, until NewAction overwrites them.
		mActionNumber = 0;
	}
	
	
	/**
	 * Builds the combined action text from the command's toString and the values that command
	 * uses: none, Value1 alone, or Value1 then Value2, each after a space. None yields an empty
	 * string, and commands in no list yield only the command text.
	 */
	private String ConvertCommandID(
		DataFormattingAction CmdId,
		String Value1,
		String Value2
		)
	{
		String strCmdId = "";
		
		if(CmdId != DataFormattingAction.None)
		{
			strCmdId = CmdId.toString();
			
			if(CmdId == DataFormattingAction.Send_All_Data_That_Remains ||
				CmdId == DataFormattingAction.Move_Cursor_To_Start ||
				CmdId == DataFormattingAction.Move_Cursor_To_End)
			{
				
			}
			else if(CmdId == DataFormattingAction.Send_All_Data_That_Remains_And_Skip_Last ||
				CmdId == DataFormattingAction.Send_Data_Up_To_Specific ||
				CmdId == DataFormattingAction.Send_Data_Up_To ||
				CmdId == DataFormattingAction.Send_Data_Next ||
				CmdId == DataFormattingAction.Move_Cursor_To_Specific ||
				CmdId == DataFormattingAction.Move_Cursor_To_Next ||
				CmdId == DataFormattingAction.Move_Cursor_To ||
				CmdId == DataFormattingAction.Remove_Data ||
				CmdId == DataFormattingAction.Remove_Char ||
				CmdId == DataFormattingAction.Send_KeyEvent ||
				CmdId == DataFormattingAction.Send)
			{
				strCmdId += " " + Value1;
			}
			else if(CmdId == DataFormattingAction.Replace_Data ||
					CmdId == DataFormattingAction.Replace_Char)
			{
				// For Replace_Char with "a" and "b" this gives the command text followed by " a
				// b".
				strCmdId += " " + Value1;
				strCmdId += " " + Value2;
			}			
		}
		
		return strCmdId;
	}
	
	public void readFromParcel(Parcel in)  
    {  
		// Fields are read in exactly the order writeToParcel writes them; changing one side
		// without the other misreads every later field.
		mRuleName = in.readString();
		mCriterionCodeType = (DataFormattingCodeType) in.readSerializable();
		mCriterionCodeLength = in.readInt();
		mCriterionSpecific = in.readString();
		mCriterionPosition = in.readInt();
		mActionId = (DataFormattingAction[]) in.readSerializable();
		// readStringArray fills the existing array in place, so its length must match the written
		// one; the field initializers have already sized it to MAX_ACTION_NUMBER before this runs.
		in.readStringArray(mValue1);
		in.readStringArray(mValue2);
		in.readStringArray(mAction);
		mActionNumber = in.readInt();
		mMaxActionNumber = in.readInt();
    }  
	  
	@Override
    public void writeToParcel(Parcel dest, int arg1)  
    {  
		// The order here must match readFromParcel field by field.
		dest.writeString(mRuleName);
		dest.writeSerializable(mCriterionCodeType);
		dest.writeInt(mCriterionCodeLength);
		dest.writeString(mCriterionSpecific);
		dest.writeInt(mCriterionPosition);
		dest.writeSerializable(mActionId);
		dest.writeStringArray(mValue1);
		dest.writeStringArray(mValue2);
		dest.writeStringArray(mAction);
		dest.writeInt(mActionNumber);
		dest.writeInt(mMaxActionNumber);
    }  
  
    @Override  
    public int describeContents()  
    {
        return 0;
    }  
}
