/*
 * Shows the progress of one configuration request in a dialog. setArguments reads the data string
 * and size values, and turns the data into a progress model chosen by its function name. A null
 * model means the request cannot be handled here, and onCreateView then shows a fixed message
 * instead of the progress bar. onStart starts a ConfigurationAsyncTask once with the model, and
 * progress comes back through updateDisplay as ProgressStatus values. Cancelling stops the task,
 * finishes the host activity and dismisses, and on dismissal a staging host is asked to update its
 * tab count.
 */
package com.evdazo.android.mcllauncher.configure;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.mcllauncher.R;
import com.evdazo.android.mcllauncher.configure.model.ConfigurationPayload;
import com.evdazo.android.mcllauncher.configure.model.ConfigurationProgressModel;
import com.evdazo.intent.Const;
import com.evdazo.util.StringUtil;

public class ConfigurationProgressDialog extends DialogFragment {
    /**
     * These defaults hold only until setArguments runs, because Bundle.getInt returns 0 for a
     * missing key, so an absent key sets the value to 0.
     */
    int minimumWidth = 100;
    int minimumHeight = 100;
    int marginTop =50;
    int marginLeft =50;

    private ConfigurationAsyncTask configurationAsyncTask;

    private String data;
    private ConfigurationProgressModel configurationProgressModel;
    private ProgressBar progressBar;
    private Button close_button, cancel_button;
    private TextView headerTextView, stepText;
    /**
     * Decoded once in onCreate and selected per step state by getBitmapForState.
     */
    private Bitmap TODO, FAIL, SUCCESS, PROG, WARN;

    /**
     * One progress report. A stepId of -1 means configuration is complete, and the four-argument
     * constructor leaves result null.
     */
    public static class ProgressStatus{
        final int stepId;
        final int totalSteps;
        final String message;
        final ConfigurationProgressModel.STEP_STATE stepState;
        final ConfigurationAsyncTask.CONFIGURATION_RESULT result;

        public ProgressStatus(int stepId, int totalSteps, ConfigurationProgressModel.STEP_STATE stepState, String message){
            this(stepId, totalSteps, stepState, message, null);
        }

        public ProgressStatus(int stepId, int totalSteps, ConfigurationProgressModel.STEP_STATE stepState, String message, ConfigurationAsyncTask.CONFIGURATION_RESULT result){
            this.stepId = stepId;
            this.totalSteps = totalSteps;
            this.stepState = stepState;
            this.message = message;
            this.result = result;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TODO = BitmapFactory.decodeResource(getResources(), R.drawable.conf_todo);
        FAIL = BitmapFactory.decodeResource(getResources(), R.drawable.conf_fail);
        SUCCESS = BitmapFactory.decodeResource(getResources(), R.drawable.conf_success);
        PROG = BitmapFactory.decodeResource(getResources(), R.drawable.conf_prog);
        WARN = BitmapFactory.decodeResource(getResources(), R.drawable.conf_warn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //no title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //only close on return or cancel buttons
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater
            .inflate(R.layout.configuration_dialog, container, false);
        headerTextView = (TextView) view.findViewById(R.id.popupTitle);
        stepText = (TextView) view.findViewById(R.id.stepText);
        progressBar = (ProgressBar) view.findViewById(R.id.configurationProgress);
        close_button = (Button) view.findViewById(R.id.close_button);
        cancel_button = (Button) view.findViewById(R.id.cancelConfig);

        // Both buttons cancel the dialog, which runs onCancel and so stops the task and finishes
        // the activity.
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        close_button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                getDialog().cancel();
            }
        });

        if (configurationProgressModel != null) {
            progressBar.setMax(configurationProgressModel.totalSteps());
            headerTextView.setText(configurationProgressModel.getConfigurationTitle());
            // With zero steps the fixed text "Already applied" is shown; otherwise the label of
            // the first step in the model's iteration order is shown.
            String theString = configurationProgressModel.totalSteps() == 0 ? "Already applied" : configurationProgressModel.allSteps().iterator().next().getLabel();
            stepText.setText(theString);

                //header text view setup:
                ViewGroup.LayoutParams lp = headerTextView.getLayoutParams();
                // The heights come from minimumHeight: with 100, the header gets 25, the step text
                // 50 and the progress bar 25, which adds up to the minimum height.
                lp.height = minimumHeight/4;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                headerTextView.setLayoutParams(lp);

                //step Text view setup:
                lp = stepText.getLayoutParams();
                lp.height = minimumHeight/2;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                stepText.setLayoutParams(lp);

                //progress bar setup:
                RelativeLayout.LayoutParams pb_lp
                 = (RelativeLayout.LayoutParams)progressBar.getLayoutParams();
                pb_lp.height = minimumHeight/4;
                pb_lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                pb_lp.leftMargin = 25;
                pb_lp.rightMargin = 25;
                progressBar.setLayoutParams(pb_lp);

        } else {
            headerTextView.setText("");
            stepText.setText("This staging request cannot be processed by this device.");
            progressBar.setVisibility(View.GONE);
        }

        view.setMinimumWidth(minimumWidth);
        view.setMinimumHeight(minimumHeight);
        // The window is asked to lay out again so that the minimum sizes just set take effect.
        getDialog().getWindow().getDecorView().requestLayout();
        return view;
    }

    @Override
    public void setArguments ( Bundle args ){
        super.setArguments(args);
        // args must not be null. The values are read here, so setArguments has to be called before
        // the dialog is shown.
        data = args.getString("data");
        minimumWidth = args.getInt("minimumWidth");
        minimumHeight = args.getInt("minimumHeight");
        marginTop = args.getInt("marginTop");
        marginLeft = args.getInt("marginLeft");
        // Building the model here ensures it exists before onCreateView and onStart read it.
        configurationProgressModel = makeConfigurationProgressModel(data);
    }

    /**
     * Maps the payload's function name to a model title, key and cancellable flag. DPR, STG and
     * LDR also need agent context with pairing enabled, and LIC needs client context. LDR maps to
     * the key "LPR", and only MANUAL_PAIRING is cancellable. Any other name, or a failed context
     * check, returns null; for example, "LDR" in client context fails its check and falls through
     * every branch to null.
     */
    public static ConfigurationProgressModel makeConfigurationProgressModel(String data) {
        ConfigurationPayload configurationPayload = new ConfigurationPayload(data);

        if ("DPR".equals(configurationPayload.getFunctionName()) && Const.isAgentContext() && CloudUtils.isPairingEnabled()) {
            return new ConfigurationProgressModel("Staging", configurationPayload, "DPR", false);
        } else if ("STG".equals(configurationPayload.getFunctionName()) && Const.isAgentContext() && CloudUtils.isPairingEnabled()) {
            return new ConfigurationProgressModel("Staging", configurationPayload, "STG", false);
        } else if ("LDR".equals(configurationPayload.getFunctionName()) && Const.isAgentContext() && CloudUtils.isPairingEnabled()) {
            return new ConfigurationProgressModel("Registration", configurationPayload, "LPR", false);
        } else if ("DWN".equals(configurationPayload.getFunctionName())) {
            return new ConfigurationProgressModel("Wifi", configurationPayload, "DWN", false);
        } else if ("SET".equals(configurationPayload.getFunctionName())) {
            return new ConfigurationProgressModel("Configure", configurationPayload, "SET", false);
        } else if ("APP".equals(configurationPayload.getFunctionName())) {
            return new ConfigurationProgressModel("Launch App", configurationPayload, "APP", false);
        } else if ("CPF".equals(configurationPayload.getFunctionName())) {
            return new ConfigurationProgressModel("Copy File", configurationPayload, "CPF", false);
        } else if ("UNPAIRING".equals(configurationPayload.getFunctionName())) {
            return new ConfigurationProgressModel("Unpairing", configurationPayload, "UNPAIRING", false);
        } else if ("MANUAL_PAIRING".equals(configurationPayload.getFunctionName())) {
            return new ConfigurationProgressModel("Pairing", configurationPayload, "MANUAL_PAIRING", true);
        } else if ("LIC".equals(configurationPayload.getFunctionName()) && Const.isClientContext()) {
            return new ConfigurationProgressModel("Activation", configurationPayload, "LIC", false);
        } else {
            return null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog is cancellable only with a non-null, cancellable model, and the override
        // below also shows or hides the cancel button to match.
        setCancelable(configurationProgressModel != null && configurationProgressModel.isCancellable());
        // The null check keeps a later onStart, for example after the screen returns from the
        // background, from launching a second task. A null model is passed to the task as it is.
        if (configurationAsyncTask == null) {
            configurationAsyncTask = new ConfigurationAsyncTask(this);
            configurationAsyncTask.execute(configurationProgressModel);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        configurationAsyncTask.cancel(true);

        Activity activity = getActivity();
        // Cancelling ends the whole host activity, not just the dialog.
        activity.finish();
        dismiss();
    }

    @Override
    public void setCancelable(boolean isCancellable) {
        super.setCancelable(isCancellable);
        // INVISIBLE keeps the button's space in the layout. This needs the dialog's content view
        // to exist, which holds when the call comes from onStart.
        getDialog().findViewById(R.id.cancelConfig).setVisibility(isCancellable ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        // Only the two staging activity types are told to update their tab count; any other host
        // is left as it is.
        if (activity instanceof StagingActivity) {
            ((StagingActivity) activity).updateTabCount();
        } else if (activity instanceof CameraXStagingActivity) {
            ((CameraXStagingActivity) activity).updateTabCount();
        }
    }

    /**
     * Runs for each task report and does nothing when no model was built.
     */
    public void updateDisplay(ProgressStatus progressStatus) {
        if(configurationProgressModel == null) {
            return;
        }
        // A stepId of -1 fills the bar to the model's total. Any other report replaces the bar's
        // maximum with the total the report carries.
        if(progressStatus.stepId == -1) {
            // configuration complete -- fill the progress bar
            progressBar.setProgress(configurationProgressModel.totalSteps());

        } else {
            progressBar.setMax(progressStatus.totalSteps);
            progressBar.setProgress(progressStatus.stepId);
        }
        // An in-progress report shows the model's label for that step, or falls back to the
        // report's message when the model has no such step.
        if(progressStatus.stepState == ConfigurationProgressModel.STEP_STATE.IN_PROGRESS){
            if(configurationProgressModel.getStep(progressStatus.stepId) != null) {
                stepText.setText(configurationProgressModel.getStep(progressStatus.stepId).getLabel());
            } else if(progressStatus.message != null) {
                stepText.setText(progressStatus.message);
            }

        } else if(progressStatus.stepState != ConfigurationProgressModel.STEP_STATE.SUCCESS) {
            // Finished without success: show the close button and append the message in red
            progressBar.setVisibility(View.GONE);
            close_button.setVisibility(View.VISIBLE);
            // Only non-success, non-in-progress states reach here, and a success report leaves the
            // text unchanged.
            if(!StringUtil.isEmpty(progressStatus.message)) {
                String currentText = stepText.getText().toString();
                if (currentText.contains("Activate device")) {
                    // strip out 'Activate device' from final message
                    currentText = currentText.replace("Activate device", "");
                }
                // For example, if the text holds "Activation FAILED." and the message contains
                // "activation failed", the older phrase is removed so that only the red message
                // states the failure.
                if (currentText.contains("Activation FAILED.") && progressStatus.message.toLowerCase().contains("activation failed")) {
                    // eliminate repetitive 'Activation FAILED.' message
                    currentText = currentText.replace("Activation FAILED.", "");
                }

                // currentText is plain text read from the view, so red lines added earlier lose
                // their colour when the text is rebuilt here.
                String stepTextAddition = "<br><font color='#EE0000'>" +
                    progressStatus.message +
                    "</font>";
                stepText.setText(Html.fromHtml(currentText + stepTextAddition));
            }else if(progressStatus.stepState == ConfigurationProgressModel.STEP_STATE.NOT_SUPPORTED) {
                String currentText = stepText.getText().toString();
                stepText.setText(Html.fromHtml(currentText + "<br><font color='#EE0000'>Not supported on this device</font>"));
            }
        }
    }

    /**
     * Returns the bitmap decoded in onCreate for the given state; any state without a case returns
     * null.
     */
    private Bitmap getBitmapForState(ConfigurationProgressModel.STEP_STATE state) {
        switch (state) {
            case TODO:return TODO;
            case SUCCESS:return SUCCESS;
            case FAILED:return FAIL;
            case IN_PROGRESS:return PROG;
            case WARNING:return WARN;
            default:return null;
        }
    }
}
