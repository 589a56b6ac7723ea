package app.account;

/** One VIP plan the server offers: its id, name, price before and after discount, and days it lasts. */
public class ItemData {

    private int id;
    private String name;
    private double price;
    private double realPrice;
    /** Days: 31 a month, 366 a year, 1000 for life. */
    private int period;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(double realPrice) {
        this.realPrice = realPrice;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }
}
