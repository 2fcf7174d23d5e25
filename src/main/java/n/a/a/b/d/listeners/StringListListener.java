package n.a.a.b.d.listeners;

import java.util.ArrayList;

/**
 * Interface for handling String events.
 */
public interface StringListListener {

    /**
     * Return String list.
     *
     * @param stringList list of Strings.
     * @param type       list type indicator.
     */
    void onStringsLoaded(ArrayList<String> stringList, int type);
}
