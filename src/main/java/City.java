/**
 * A city of the campaign, built by CityGameScreen.loadCities from /0.city.
 */
public final class City {

    public byte id;
    public String name;
    /** Power id, or -1 when unowned. */
    public byte owner;
    public short population;
    public short soldiers;
    public int horses;
    public int gold;
    public int grain;
    /** Actions the city gets each time its turn comes. */
    public byte turnLimit;
    public short mapX;
    public short mapY;
    /** Ids of the cities next to this one. */
    public byte[] neighbors;

    public City(byte id, String name, byte owner, short population, short soldiers, int horses,
            short gold, short grain, byte turns, short mapX, short mapY, byte[] neighbors) {
        this.id = id;
        this.name = name;
        this.owner = owner;
        this.population = population;
        this.soldiers = soldiers;
        this.horses = horses;
        this.gold = gold;
        this.grain = grain;
        this.turnLimit = turns;
        this.mapX = mapX;
        this.mapY = mapY;
        this.neighbors = neighbors;
    }
}
