package engineBase.io;

/**
 * Local file loader. ResManager only declares a field of this type.
 */
public class FileLoader {
}
