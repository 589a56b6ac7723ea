package callback;

import com.vecore.models.Transition;

import java.util.ArrayList;

/** Gets the transitions picked at random, one a scene joint, to lay on the scenes. */
public interface TransitionCallback {

    void applyTransitions(ArrayList<Transition> transitions);

    default void onRandomTransitions(ArrayList<Transition> transitions) {
        applyTransitions(transitions);
    }
}
