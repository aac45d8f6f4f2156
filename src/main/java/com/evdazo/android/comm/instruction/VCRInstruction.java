/*
 * Encrypts or decrypts the source string with a secret and stores the outcome in the result
 * variable from parameter 1. Parameter 2 holds the algorithm name and the secret; only PBES2Dec
 * and PBES2Enc are handled, and any other name is logged and leaves the result unchanged.
 */
package com.evdazo.android.comm.instruction;

import android.content.Context;
import android.util.Log;

import com.evdazo.MclEnvironment;
import com.evdazo.MclVariable;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.crypto.MclCrypterImpl;

public class VCRInstruction extends AbstractInstruction {
	private MclVariable result;
	private String algo;
	private String secret;
	private String source;
	
	public VCRInstruction(SmartCollection sCollection){
		super(sCollection);
		result = sCollection.getMclFunctionParams().GetParamAsIMclVariable(1);
		source = sCollection.getString(3);
		algo = sCollection.getString(2, 0);
		secret = sCollection.getString(2, 1);
	}
	
	@Override
	public void execute(Context context, MclEnvironment mclEnvironment){
		MclCrypterImpl crypter = new MclCrypterImpl();
		
		if("PBES2Dec".equals(algo)){
			result.Set(crypter.decrypt(secret, source));
		}else if("PBES2Enc".equals(algo)){
			result.Set(crypter.encrypt(secret, source));
		}else{
			Log.e("MclDroidJava", "crypting method "+algo+" not supported.");
		}
	}
}
