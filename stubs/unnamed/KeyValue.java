// Stand-in for an unidentified library key class that ResourceKey wraps: its name field (equals is Object's).
package unnamed;

public class KeyValue {
    public String name;
}
