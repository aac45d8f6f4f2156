/*
 * Turns a function name and a parsed ConfigurationPayload into an ordered list of progress steps,
 * each tied to a ConfigurationAsyncTask subtask. The constructor first adds steps chosen by the
 * function name, then adds steps for the wifi, forget-wifi, cellular and "A" keys present in the
 * payload. Steps go through addStep into a LinkedHashMap keyed by id, so allSteps yields them in
 * the order added. totalSteps counts addStep calls, and getStep looks a step up by id.
 */
package com.evdazo.android.mcllauncher.configure.model;

import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.mcllauncher.configure.ConfigurationAsyncTask;
import com.evdazo.intent.Const;

import java.util.LinkedHashMap;

public class ConfigurationProgressModel {

    public enum STEP_STATE {
        TODO,
        IN_PROGRESS,
        SUCCESS,
        NOT_SUPPORTED,
        FAILED,
        WARNING
    }

    /**
     * One row of progress; id is its key in the model's map, and state and details are
     * package-private with no setter here.
     */
    public static class Step {
        final int id;
        STEP_STATE state = STEP_STATE.TODO;
        final String label;
        String details;
        final ConfigurationAsyncTask.SUBTASK_ID subtaskId;

        public Step(int id, String label, ConfigurationAsyncTask.SUBTASK_ID subtaskId) {
            this.id = id;
            this.label = label;
            this.subtaskId = subtaskId;
        }

        public int getId() {
            return id;
        }

        public STEP_STATE getState() {
            return state;
        }

        public String getLabel() {
            return label;
        }

        public ConfigurationAsyncTask.SUBTASK_ID getSubTaskId() {
            return subtaskId;
        }
    }


    private final String configurationTitle;
    private final ConfigurationPayload configurationPayload;
    private final String functionName;
    private final boolean cancellable;
    /**
     * Counts addStep calls, not distinct ids, so it can exceed the number of stored steps.
     */
    private int totalSteps = 0;
    private LinkedHashMap<Integer, Step> steps = new LinkedHashMap<Integer, Step>();

    public ConfigurationProgressModel(String configurationTitle, ConfigurationPayload configurationPayload, String functionName, boolean cancellable) {
        this.configurationTitle = configurationTitle;
        this.configurationPayload = configurationPayload;
        this.functionName = functionName;
        this.cancellable = cancellable;


        // stepCounter hands out consecutive ids; e.g. SET with W and WP but no WPA gives 0
        // Configure, 1 check wifi, 2 configure wifi, 3 wifi proxy, 4 connect.
        int stepCounter = 0;
        if ("SET".equals(functionName)) {
            addStep(new Step(stepCounter, "Configure", ConfigurationAsyncTask.SUBTASK_ID.APPLY_CHANGES));
            stepCounter++;
        }

        if ("CPF".equals(functionName)) {
            addStep(new Step(stepCounter, "Copy File", ConfigurationAsyncTask.SUBTASK_ID.COPY_FILE));
            stepCounter++;
        }

        if ("APP".equals(functionName)) {
            addStep(new Step(stepCounter, "Launch App", ConfigurationAsyncTask.SUBTASK_ID.LAUNCH_APP));
            stepCounter++;
        }
        // Uses id 0 without advancing stepCounter, so the first payload step added afterwards also
        // gets id 0 and replaces this entry in the map.
        if ("UNPAIRING".equals(functionName)) {
            addStep(new Step(0, "In progress...", ConfigurationAsyncTask.SUBTASK_ID.UNPAIR));
        }
        // Returns before any payload key is checked, so MANUAL_PAIRING always ends up with exactly
        // this one step.
        if ("MANUAL_PAIRING".equals(functionName)) {
            addStep(new Step(0, "In progress...", ConfigurationAsyncTask.SUBTASK_ID.MANUAL_PAIRING));
            return;
        }
        if (configurationPayload.hasAuthentifiedProxy()) {
            AbstractAppManager.getManager().hasProxyAuthSupport();
        }

        // The proxy step needs W and WP, the credentials step needs W, WP and WPA, and connect is
        // always the last wifi step.
        if (configurationPayload.hasConfig("W")) {
            addStep(new Step(stepCounter, "Check Wifi availability", ConfigurationAsyncTask.SUBTASK_ID.ENABLE_WIFI));
            stepCounter++;
            addStep(new Step(stepCounter, "Configure wifi", ConfigurationAsyncTask.SUBTASK_ID.CONFIGURE_WIFI));
            stepCounter++;
            if (configurationPayload.hasConfig("WP")) {
                addStep(new Step(stepCounter, "Configure wifi proxy", ConfigurationAsyncTask.SUBTASK_ID.CONFIGURE_WIFI_PROXY));
                stepCounter++;
                if (configurationPayload.hasConfig("WPA")) {
                    addStep(new Step(stepCounter, "Register wifi proxy credentials", ConfigurationAsyncTask.SUBTASK_ID.CONFIGURE_WIFI_PROXY_AUTH));
                    stepCounter++;
                }
            }
            addStep(new Step(stepCounter, "Connect to wifi network", ConfigurationAsyncTask.SUBTASK_ID.CONNECT_WIFI));
            stepCounter++;
        }
        // Independent of W, so a payload holding both W and -W gets two "Check Wifi availability"
        // steps.
        if (configurationPayload.hasConfig("-W")) {
            addStep(new Step(stepCounter, "Check Wifi availability", ConfigurationAsyncTask.SUBTASK_ID.ENABLE_WIFI));
            stepCounter++;
            addStep(new Step(stepCounter, "Forget wifi network", ConfigurationAsyncTask.SUBTASK_ID.FORGET_WIFI));
            stepCounter++;
        }
        if (configurationPayload.hasConfig("C")) {
            addStep(new Step(stepCounter, "Register cellular APN", ConfigurationAsyncTask.SUBTASK_ID.CONFIGURE_CELLULAR));
            stepCounter++;
            addStep(new Step(stepCounter, "Set preferred carrier", ConfigurationAsyncTask.SUBTASK_ID.SET_PREFERRED_CELLULAR));
            stepCounter++;
        }
      
        // Adds at most one registration step after the connectivity step, chosen by the payload's
        // own function name rather than the constructor argument; LIC counts only when
        // Const.isClientContext() is true, and any other name adds nothing more.
        if (configurationPayload.hasConfig("A")) {
            addStep(new Step(stepCounter, "Ensure network connectivity", ConfigurationAsyncTask.SUBTASK_ID.ENSURE_NETWORK_CONNECTIVITY));
            stepCounter++;
            if (configurationPayload.getFunctionName().equals("LDR")) {
                addStep(new Step(stepCounter, "Register device", ConfigurationAsyncTask.SUBTASK_ID.LEGACY_PAIRING));
            } else if (configurationPayload.getFunctionName().equals("DPR")) {
                addStep(new Step(stepCounter, "Register device", ConfigurationAsyncTask.SUBTASK_ID.REGISTER_DEVICE));
            } else if (configurationPayload.getFunctionName().equals("STG")) {
                addStep(new Step(stepCounter, "Register device", ConfigurationAsyncTask.SUBTASK_ID.STAGE_DEVICE));
            } else if(configurationPayload.getFunctionName().equals("LIC") && Const.isClientContext()) {
                addStep(new Step(stepCounter, "Activate device", ConfigurationAsyncTask.SUBTASK_ID.LIC_DEVICE));

            }
        }

    }

    public String getConfigurationTitle() {
        return configurationTitle;
    }

    /**
     * Returns the map's values view in insertion order, not a copy.
     */
    public Iterable<? extends Step> allSteps() {
        return steps.values();
    }

    public ConfigurationPayload getConfigurationPayload() {
        return configurationPayload;
    }

    public int totalSteps() {
        return totalSteps;
    }

    /**
     * Returns null for an id that was never added.
     */
    public Step getStep(int id) {
        return steps.get(id);
    }

    public boolean isCancellable() {
        return cancellable;
    }

    /**
     * A step whose id is already present replaces the old value but keeps the old position in
     * iteration order, while totalSteps still goes up.
     */
    public void addStep(Step step) {
        ++totalSteps;
        steps.put(step.id, step);
    }
}
