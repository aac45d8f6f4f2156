/*
 * Stores output variables from a script call and fills them from an activity's result Intent.
 * execute starts nothing; it parks this object in the plugin's per-thread slot, where a later BSA
 * that expects a result takes it, calls onActivityResult from its result callback and then
 * release. Parameter 1 is the result-code variable, 2 the data variable, and from 3 on come
 * triples of extra key, type code and target variable.
 */
package com.evdazo.android.commonsplugin.instruction;

import android.content.Context;
import android.content.Intent;

import com.evdazo.MclDynamicVariable;
import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.commonsplugin.CommonsPlugin;
import com.evdazo.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * BAR Instruction
 * <p/>
 * Defer till next start activity call
 */
public class BARResultFromAgentInstruction extends AbstractInstruction {

	private MclDynamicVariable resultCodeVar;
	private MclDynamicVariable dataVar;
	/**
	 * One entry per key/type/variable triple, in call order.
	 */
	private List<IntentResultStore> resultStore = new ArrayList<IntentResultStore>();
	private class IntentResultStore {
		String label;
		String type;
		MclDynamicVariable variable;
	}

	/**
	 * Leaves both variables null and the list empty, so onActivityResult and release have nothing
	 * to set or free.
	 */
	public BARResultFromAgentInstruction() {
		super();
	}

	public BARResultFromAgentInstruction(SmartCollection instruction) {
		super(instruction);

		this.resultCodeVar = instruction.getMclFunctionParams().GetParamAsIMclDynamicVariable(1, true);
		this.dataVar = instruction.getMclFunctionParams().GetParamAsIMclDynamicVariable(2, true);
		// With 9 parameters the triples start at 3 and 6; a missing type code defaults to "S".
		for (int ndx = 3; ndx < instruction.size(); ) {
			IntentResultStore ir = new IntentResultStore();
			ir.label = instruction.getString(ndx);
			ir.type = instruction.safeGetString(ndx + 1, "S");
			ir.variable = instruction.getMclFunctionParams().GetParamAsIMclDynamicVariable(ndx + 2, true);
			ndx = ndx + 3;
			resultStore.add(ir);
		}
	}

	@Override
	public void execute(Context ctx, MclEnvironment env) {
		CommonsPlugin.getInstance().registerBar(this);
	}

	public void onActivityResult(int resultCode, Intent intent, MclEnvironment env) {
		// RC :IMclDynamicVariable
		if (resultCodeVar != null) {
			resultCodeVar.Set(resultCode);
		}

		if (dataVar != null) {
			// A null intent sets the data variable to an empty string rather than leaving it
			// unchanged.
			dataVar.Set(null == intent ? "" : intent.getDataString());
		}

		if (intent != null) {
			parseResults(intent);
		}
		else if (resultStore.size() > 0) {
			env.SetError(1L, "No results from Activity");
		}
	}

	/**
	 * Synchronized, and each reference is nulled after Release, so a second call finds nothing to
	 * release; clearing the list also makes any later parseResults loop a no-op.
	 */
	public synchronized void release() {
		if (resultCodeVar != null) {
			resultCodeVar.Release();
			resultCodeVar = null;
		}

		if (dataVar != null) {
			dataVar.Release();
			dataVar = null;
		}

		if (resultStore.size() > 0) {
			for (IntentResultStore ir : resultStore) {
				if (ir.variable != null) {
					ir.variable.Release();
				}
			}
			resultStore.clear();
		}
	}

	private void parseResults(Intent intent) {
		// Entries without a variable are skipped. The type code picks the Intent getter: scalar
		// types fall back to 0, ' ' or false when the extra is absent, while an absent array extra
		// leaves the variable untouched, as does an unknown type code. Arrays are joined with
		// StringUtil.join using a tab separator.
		for (IntentResultStore ir : resultStore) {
			if (ir.variable == null) {
				continue;
			}
			String type = ir.type;
			String key = ir.label;
			if ("S".equals(type)) {
				// A value stored as a CharSequence rather than a String is still found; if neither
				// exists the variable is set to null.
				String val = intent.getStringExtra(key);
				if (val == null) {
					CharSequence cs = intent.getCharSequenceExtra(key);
					if (cs != null) {
						val = cs.toString();
					}
				}
				ir.variable.Set(val);
			}
			else if ("SA".equals(type)) {
				if (intent.getStringArrayExtra(key) != null) {
					// A String[] extra is tried first, then an ArrayList of strings under the same
					// key.
					ir.variable.Set(StringUtil.join(intent.getStringArrayExtra(key), '\t', 0, intent.getStringArrayExtra(key).length));
				}
				else if (intent.getStringArrayListExtra(key) != null) {
					ir.variable.Set(StringUtil.join(intent.getStringArrayListExtra(key).toArray(), '\t', 0, intent.getStringArrayListExtra(key).size()));
				}
			}
			else if ("L".equals(type)) {
				ir.variable.Set(intent.getLongExtra(key, 0));
			}
			else if ("LA".equals(type)) {
				if (intent.getLongArrayExtra(key) != null) {
					long[] larr = intent.getLongArrayExtra(key);
					ir.variable.Set(StringUtil.join(larr, '\t', 0, larr.length));
				}
			}
			else if ("I".equals(type)) {
				ir.variable.Set(intent.getIntExtra(key, 0));
			}
			else if ("IA".equals(type)) {
				if (intent.getIntArrayExtra(key) != null) {
					int[] iarr = intent.getIntArrayExtra(key);
					ir.variable.Set(StringUtil.join(iarr, '\t', 0, iarr.length));
				}
				else if (intent.getIntegerArrayListExtra(key) != null) {
					Object[] iarr = intent.getIntegerArrayListExtra(key).toArray();
					ir.variable.Set(StringUtil.join(iarr, '\t', 0, iarr.length));
				}
			}
			else if ("C".equals(type)) {
				ir.variable.Set(intent.getCharExtra(key, ' '));
			}
			else if ("CA".equals(type)) {
				if (intent.getCharArrayExtra(key) != null) {
					char[] carr = intent.getCharArrayExtra(key);
					ir.variable.Set(StringUtil.join(carr, '\t', 0, carr.length));
				}
			}
			else if ("CS".equals(type)) {
				// Unlike "S", "CS" reads only a String extra, with no CharSequence fallback.
				ir.variable.Set(intent.getStringExtra(key));
			}
			else if ("D".equals(type)) {
				ir.variable.Set(intent.getDoubleExtra(key, 0));
			}
			else if ("DA".equals(type)) {
				double[] darr = intent.getDoubleArrayExtra(key);
				if (darr != null) {
					ir.variable.Set(StringUtil.join(darr, '\t', 0, darr.length));
				}
			}
			else if ("F".equals(type)) {
				ir.variable.Set(intent.getFloatExtra(key, 0));
			}
			else if ("FA".equals(type)) {
				float[] farr = intent.getFloatArrayExtra(key);
				if (farr != null) {
					ir.variable.Set(StringUtil.join(farr, '\t', 0, farr.length));
				}
			}
			else if ("B".equals(type)) {
				ir.variable.Set(intent.getByteExtra(key, (byte) 0));
			}
			else if ("BA".equals(type)) {
				byte[] barr = intent.getByteArrayExtra(key);
				if (barr != null) {
					ir.variable.Set(StringUtil.join(barr, '\t', 0, barr.length));
				}
			}
			else if ("b".equals(type)) {
				// Type codes are case-sensitive: lowercase "b" is boolean while "B" is byte, and
				// lowercase "s" is short while "S" is string.
				ir.variable.Set(intent.getBooleanExtra(key, false));
			}
			else if ("bA".equals(type)) {
				boolean[] barr = intent.getBooleanArrayExtra(key);
				if (barr != null) {
					ir.variable.Set(StringUtil.join(barr, '\t', 0, barr.length));
				}
			}
			else if ("s".equals(type)) {
				ir.variable.Set(intent.getShortExtra(key, (short) 0));
			}
			else if ("sA".equals(type)) {
				short[] sarr = intent.getShortArrayExtra(key);
				if (sarr != null) {
					ir.variable.Set(StringUtil.join(sarr, '\t', 0, sarr.length));
				}
			}
		}
	}
}
