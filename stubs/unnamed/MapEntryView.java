// Stand-in for Guava's CompactHashMap.MapEntry: the entry at one slot of an OrderedMap.
package unnamed;

import java.util.Map;

public class MapEntryView implements Map.Entry {
    public final OrderedMap map;
    public final int index;

    public MapEntryView(OrderedMap map, int index) {
        this.map = map;
        this.index = index;
    }

    @Override
    public Object getKey() {
        return map.keyAt(index);
    }

    @Override
    public Object getValue() {
        return map.valueAt(index);
    }

    @Override
    public Object setValue(Object value) {
        return map.values.set(index, value);
    }
}
