package com.evdazo.android.common.util;

/**
 * Builds the instruction that a plug-in method runs, from the arguments of the script line.
 */
public interface InstructionInstantiator
{
    AbstractInstruction createInstruction(SmartCollection smartCollection);
}
