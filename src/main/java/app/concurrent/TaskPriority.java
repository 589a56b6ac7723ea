package app.concurrent;

public enum TaskPriority {
    /**
     * Declaration order matters: the pool comparators rank by ordinal, so earlier constants run
     * first.
     */
    UI_TOP,        //UI ELEMENTS
    UI_NORMAL,     //UI ELEMENTS
    UI_LOW,        //UI ELEMENTS
    DEFAULT,       //DEFAULT
    BG_TOP,        //BACKGROUND
    BG_NORMAL,     //BACKGROUND
    BG_LOW         //BACKGROUND
}
