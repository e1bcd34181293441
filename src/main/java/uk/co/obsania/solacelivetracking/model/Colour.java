/*
 * Holds a colour as three separate int channels, either taken from two kinds of stored colour
 * record or given directly.
 */
package uk.co.obsania.solacelivetracking.model;

import app.model.Colour2;
import uk.co.obsania.solacelivetracking.realm.RealmColour;

/**
 * A red, green and blue colour, each channel 0-255, copied from a stored colour or given
 * directly.
 */
public class Colour {
    private int colourRed;
    private int colourGreen;
    private int colourBlue;

    /**
     * Channels are stored as given, with no clamping to the 0-255 range.
     */
    public Colour(int colourRed, int colourGreen, int colourBlue) {
        this.colourRed = colourRed;
        this.colourGreen = colourGreen;
        this.colourBlue = colourBlue;
    }

    /**
     * Both record constructors pass the channels through the int constructor.
     */
    public Colour(Colour2 colour) {
        this(colour.getRed(), colour.getGreen(), colour.getBlue());
    }

    public Colour(RealmColour colour) {
        this(colour.getColourRed(), colour.getColourGreen(), colour.getColourBlue());
    }

    public int getColourRed() {
        return colourRed;
    }

    public int getColourGreen() {
        return colourGreen;
    }

    public int getColourBlue() {
        return colourBlue;
    }
}
