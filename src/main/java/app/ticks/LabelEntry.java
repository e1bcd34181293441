package app.ticks;

/**
 * Composite that contains a display label and index.
 */
public class LabelEntry
{
    public final int index;
    public final String label;

    /**
     * The arguments are label then index, the reverse of the field order.
     */
    public LabelEntry(String label, int index)
    {
        this.index = index;
        this.label = label;
    }
}
