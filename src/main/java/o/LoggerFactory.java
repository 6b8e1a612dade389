/*
 * Creates a Logger for a tag; each call returns a new instance.
 */
package o;

public class LoggerFactory {

    public static Logger create(String tag) {
        return new Logger(tag);
    }
}
