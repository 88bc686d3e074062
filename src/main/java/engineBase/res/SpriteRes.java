/*
 * Holds a sprite resource's id and payload as Res.getRes built them.
 */
package engineBase.res;

/**
 * Sprite resource (type 1); keeps its payload bytes.
 */
public class SpriteRes extends Res {

    SpriteRes(int id, byte[] data) {
        super(id, data);
    }
}
