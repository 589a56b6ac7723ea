package grid;

import java.util.ArrayList;
import java.util.List;

/** One splice layout for a number of media: a cell spec for each, in the media's order. */
public class SpliceModeSpec {

    private final List<GridLayoutSpec> cells;

    public SpliceModeSpec(List<GridLayoutSpec> cells) {
        this.cells = new ArrayList<>(cells);
    }

    public int getCount() {
        return cells.size();
    }

    public GridLayoutSpec getCell(int index) {
        return cells.get(index);
    }

    public List<GridLayoutSpec> getCells() {
        return cells;
    }
}
