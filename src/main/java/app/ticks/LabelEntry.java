package app.ticks;

/**
 * Composite that contains a display label and an icon drawable resource id.
 */
public class LabelEntry
{
    public final int iconResId;
    public final String label;

    /**
     * The arguments are label then icon resource id, the reverse of the field order.
     */
    public LabelEntry(String label, int iconResId)
    {
        this.iconResId = iconResId;
        this.label = label;
    }
}
