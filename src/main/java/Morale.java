/**
 * A general's level and fighting strength.
 */
public final class Morale {

    /** 20, 22 or 24: names the level and picks the face tile. */
    public byte faceIndex;
    /** Fighting strength, 100 to 1000. */
    public int value;
    /** Gold one 100-step of value costs in team set-up. */
    public byte goldCost;
    /** Grain one 100-step of value costs in team set-up. */
    public byte grainCost;

    public Morale(byte faceIndex, int value) {
        this.faceIndex = faceIndex;
        this.value = value;
        // A higher level costs more to strengthen: the level number itself is the price.
        this.goldCost = faceIndex;
        this.grainCost = faceIndex;
    }
}
