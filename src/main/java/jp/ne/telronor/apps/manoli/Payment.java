/*
 * Carries one purchase between the billing code and the payment database: code and mkb_code are
 * the keys its PaymentResult repeats, and saveOnBilling fills code with the store order id and
 * mkb_code with "mkb_" plus the current millis. Setters store values unchecked.
 */
package jp.ne.telronor.apps.manoli;

/**
 * Plain holder for one purchase row of the payment table. Fields keep Java's defaults until set,
 * so a menu ID of null means no row was found.
 */
public class Payment {
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getMkbCode() {
        return mkb_code;
    }
    public void setMkbCode(String mkb_code) {
        this.mkb_code = mkb_code;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    /**
     * Kept as text in the form yyyy/MM/dd HH:mm:ss, as saveOnBilling formats it.
     */
    public String getPayTime() {
        return pay_time;
    }
    public void setPayTime(String pay_time) {
        this.pay_time = pay_time;
    }
    public String getMenuId() {
        return menu_id;
    }
    public void setMenuId(String menu_id) {
        this.menu_id = menu_id;
    }
    public String getMenuTitle() {
        return menu_title;
    }
    public void setMenuTitle(String menu_title) {
        this.menu_title = menu_title;
    }
    /**
     * Whole yen, copied from the menu's price; a pay0002 purchase records 500.
     */
    public int getPayPrice() {
        return pay_price;
    }
    public void setPayPrice(int pay_price) {
        this.pay_price = pay_price;
    }

    private int id;
    private String mkb_code;
    private String status;
    private String code;
    private String pay_time;
    private String menu_id;
    private String menu_title;
    private int pay_price;

}
