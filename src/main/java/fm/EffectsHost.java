package fm;

import com.vecore.VirtualVideoView;
import com.vecore.models.EffectInfo;

import java.util.ArrayList;

/** What the special-effects panel asks of the editor that hosts it. */
public interface EffectsHost {
    ArrayList<EffectInfo> getEffectInfos();

    /** Replaces the applied effects. */
    void updateEffects(ArrayList<EffectInfo> effectInfos);

    /** Replaces them and seeks to the position (s) where a time effect starts. */
    void updateTimeEffect(ArrayList<EffectInfo> effectInfos, float position);

    /** Rebuilds the player with the effects. */
    void reloadEffects(ArrayList<EffectInfo> effectInfos);

    void showError();

    void onSetup();

    VirtualVideoView getVideoView();
}
