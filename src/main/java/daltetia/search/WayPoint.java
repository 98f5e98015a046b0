package daltetia.search;

/**
 * One stop of a ride as the stop address bars show it. An empty way point is the "Add a stop"
 * placeholder row.
 */
public class WayPoint {
    public String address;
    public String name;
    public boolean empty;
    public boolean notEditable;
    public boolean favourite;
}
