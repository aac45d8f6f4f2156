package com.evdazo.android.common.util;

import android.content.Context;
import android.os.Bundle;

import com.evdazo.MclCall;
import com.evdazo.MclEnvironment;

/**
 * This class abstracts an instruction.
 * 
 */
public abstract class AbstractInstruction
{
	/** Whether the instruction is being restored from a bundle. */
	private boolean isRestoring = false;
	
	/** List of the variables on which this instruction acts. */
	protected SmartCollection smartCollection;
	/**
	* GOTO call to execute when we resume from a gear, etc.
	*/
	protected MclCall pendingGoto;



	/**
	 * Instantiates a new abstract instruction. Must be called by derived
	 * classes as the default constructor in order not to mess with the smart
	 * collection.
	 */
	protected AbstractInstruction(){
	}

	/**
	 * Instantiates a new abstract instruction.
	 * 
	 * @param ourBundle data from who we have to restore.
	 */
	public AbstractInstruction(Bundle ourBundle) {
		// The key must match the one written by writeToBundle. SmartCollection restores its own
		// entries from the same bundle.
		isRestoring = ourBundle.getBoolean("isRestoring");
		smartCollection = new SmartCollection(ourBundle);
	}
	
	/**
	 * Instantiates a new abstract instruction.
	 * 
	 * @param smartCollectionTemp smart collection of the instruction being
	 *            represented
	 */
	protected AbstractInstruction(SmartCollection smartCollectionTemp){
		smartCollection = smartCollectionTemp;
	}

	/**
	 * Gets the mobile environment of the engine.
	 * 
	 * @return the parent mobile environment.
	 */
	public MclEnvironment getMclEnvironment(){
		// Needs a non-null smartCollection. Unlike print, there is no null check here.
		return smartCollection.getMclEnvironment();
	}

	/**
	 * Executes the current instruction.
	 * @param context the parent context
	 * @param iEngine parent mobile environment
	 */
	public abstract void execute(Context context, MclEnvironment iEngine);

	
	/**
	 * @see SmartCollection#print()
	 */
	public String print(){
		if( smartCollection != null ){
			return smartCollection.print();
		} else {
			return "smartCollection is null !!!";
		}
	}
	
	
	public void setRestoring(boolean restoring) {
		isRestoring = restoring;
	}
	public boolean isRestoring() {
		return isRestoring;
	}
	/** Hook to be called when executing the calls after engine goes on ready. */
	public void onAfterOnReady() {
		// NOP
	}

	public void onPause() {
		// NOP
	}

	public void onResume() {
		// NOP
	}

	public void setPendingGoto(MclCall mclCall ){
		// pendingGoto is not written to the bundle, so it does not survive a save and restore.
		pendingGoto = mclCall;
	}

	/**
	 * Serializes the call in order to restore it later on if resources are not
	 * fully available when it starts up.
	 * 
	 * @param ourBundle the bundle where we have to backup our info.
	 */
	public void writeToBundle(Bundle ourBundle) {
		
		ourBundle.putBoolean("isRestoring", isRestoring);
		// Fails when the collection is null, as it is after the no-argument constructor.
		smartCollection.writeToBundle(ourBundle);
	}
}
