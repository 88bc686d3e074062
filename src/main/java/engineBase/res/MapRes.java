/*
 * Holds a map resource's id and payload as Res.getRes built them.
 */
package engineBase.res;

/**
 * Map resource (type 2); keeps its payload bytes.
 */
public class MapRes extends Res {

    MapRes(int id, byte[] data) {
        super(id, data);
    }
}
