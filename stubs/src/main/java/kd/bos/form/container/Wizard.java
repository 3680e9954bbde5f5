// Stand-in for the platform's wizard container: its steps and current step.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.StepsOption;

public class Wizard extends Container {
    private List<StepsOption> stepsOptions = new ArrayList<>();
    private Map<String, Object> currentStep;

    public List<StepsOption> getStepsOptions() {
        return stepsOptions;
    }

    public void setWizardStepsOptions(List<StepsOption> stepsOptions) {
        this.stepsOptions = stepsOptions;
    }

    public void setWizardCurrentStep(Map<String, Object> currentStep) {
        this.currentStep = currentStep;
    }

    public Map<String, Object> getWizardCurrentStep() {
        return currentStep;
    }
}
