package callback;

import com.vecore.models.Transition;

import java.util.ArrayList;

/**
 * Takes the transitions that TransitionRandomizer picked, one for each gap between scenes, to
 * apply them. The randomizer hands them on through onRandomTransitions.
 */
public interface TransitionCallback {
    void applyTransitions(ArrayList<Transition> transitions);

    default void onRandomTransitions(ArrayList<Transition> transitions) {
        applyTransitions(transitions);
    }
}
