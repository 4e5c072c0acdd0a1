/**
 * A general, built by CityGameScreen.loadGenerals from /0.gen.
 */
public final class General {

    /** Equal to the general's position in CityGameScreen.generals. */
    public byte id;
    public String name;
    public byte cityId;
    /** Power id, or -1 for a general who serves nobody. */
    public byte ownerId;
    public byte attack;
    public byte defense;
    public Morale morale;

    public General(byte id, String name, byte cityId, byte ownerId, byte attack, byte defense,
            Morale morale) {
        this.id = id;
        this.name = name;
        this.cityId = cityId;
        this.ownerId = ownerId;
        this.attack = attack;
        this.defense = defense;
        this.morale = morale;
    }
}
