package valneRen.game;

/** The army the next expedition is sent with. */
public class ArmySetup {
    /** The generals of the formation, its leader first. */
    public static long[] formation = new long[0];
}
