package listadapter;

/**
 * A row of a sectioned list: either a section header (Group) or an ordinary row (Item).
 */
public abstract class ListItem {

    public enum ItemType {
        Item,
        Group
    }

    public abstract ItemType getType();
}
