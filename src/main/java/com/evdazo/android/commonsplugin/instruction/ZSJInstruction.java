package com.evdazo.android.commonsplugin.instruction;

import android.content.Context;

import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.SyntaxErrorException;
import com.evdazo.android.commonsplugin.instruction.util.JobDefinitionRepository;

/**
 * ZSJ Instruction: defines and schedules a job running an application in the background.
 * <p/>
 * P1 : job name (a job defined again under the same name replaces it)
 * P2 : application code
 * P3 : trigger (P = periodic, O = once, S = on each start-up of the agent; default O)
 * P4 : minutes (P: interval, default 60; O: delay, default 0)
 * P5 : startup file of the application (default startup.mcl)
 */
public class ZSJInstruction extends AbstractInstruction {

	private JobDefinitionRepository.JobDefinition job;

	public ZSJInstruction(SmartCollection sc) {
		super(sc);
		char trigger = Character.toUpperCase(sc.safeGetChar(3, JobDefinitionRepository.TRIGGER_ONCE));
		if (trigger != JobDefinitionRepository.TRIGGER_PERIODIC && trigger != JobDefinitionRepository.TRIGGER_ONCE
				&& trigger != JobDefinitionRepository.TRIGGER_STARTUP) {
			throw new SyntaxErrorException(1, "job trigger " + trigger + " cannot be resolved");
		}
		long minutes = sc.safeGetInt(4, trigger == JobDefinitionRepository.TRIGGER_PERIODIC ? 60 : 0);
		job = new JobDefinitionRepository.JobDefinition(sc.getString(1), sc.getString(2), trigger, minutes,
				sc.safeGetString(5, "startup.mcl"));
	}

	@Override
	public void execute(Context context, MclEnvironment env) {
		if (!JobDefinitionRepository.defineJob(context, job)) {
			env.SetError(1L, "Cannot schedule job " + job.name);
		}
	}
}
