/*
 * Holds a single compile-time boolean switch, fixed to on.
 */
package Helper;

public class LoggerConfig {
    public static final boolean ON = true;
}
