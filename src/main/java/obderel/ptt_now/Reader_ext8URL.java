/*
 * A Reader subclass adding nothing, so it behaves exactly like Reader.
 */
package obderel.ptt_now;

public class Reader_ext8URL extends Reader{
}
