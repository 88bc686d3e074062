package valneRen.data;

/** The player's generals as the 工部 reward list reads them, by group and row: GeneralInfo's roster. */
public class HouseData extends GeneralInfo {
}
