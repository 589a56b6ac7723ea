package effect;

import com.vecore.models.VisualFilterConfig;

/** What the filter panel asks of its host: apply a filter (its index and sort) and set its strength (0..1). */
public interface FilterEffectHost {
    void applyConfig(VisualFilterConfig config, int index, String sortId);

    void setEffectStrength(float strength);
}
