package valneRen.game.comUI;

/** ItemList under the name the treasure hunt uses. */
public class ScrollList extends ItemList {
}
