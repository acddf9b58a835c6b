// Stand-in for CoinsEngine's API (stubs/): one currency with an id and a display name.
package su.nightexpress.coinsengine.api.currency;

public class Currency {
    private final String id;
    private final String name;

    public Currency(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String format(double amount) {
        return String.format("%,.2f", amount) + " " + name;
    }
}
