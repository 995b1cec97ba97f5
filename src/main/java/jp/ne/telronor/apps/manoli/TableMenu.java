/*
 * Carries one menu entry between the menu table, the menu API and the screens that sell it;
 * saveOnBilling copies its menu ID, title and price into the Payment it records, and
 * trackingOnBilling sends its menu ID. Getters and setters store values unchecked, and every int
 * field reads 0 until set.
 */
package jp.ne.telronor.apps.manoli;

/**
 * Plain holder for one menu entry, as stored in the menu table or read from the menu API.
 * Fields keep Java's defaults until set, so a menu ID of null means no entry was found.
 */
public class TableMenu {
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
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
    public String getMenuLead() {
        return menu_lead;
    }
    public void setMenuLead(String menu_lead) {
        this.menu_lead = menu_lead;
    }
    /**
     * Plain ints: an entry whose category or layout values were never set reads as 0, not as
     * missing.
     */
    public int getCategoryId() {
        return category_id;
    }
    public void setCategoryId(int category_id) {
        this.category_id = category_id;
    }
    public int getLayoutCategoryId() {
        return layout_category_id;
    }
    public void setLayoutCategoryId(int layout_category_id) {
        this.layout_category_id = layout_category_id;
    }
    public int getInputLayoutType() {
        return input_layout_type;
    }
    public void setInputLayoutType(int input_layout_type) {
        this.input_layout_type = input_layout_type;
    }
    /**
     * Whole yen: pay0002 holds 500 and its input screen shows it as 価格500円, while
     * Functions.getPriceText gives 無料 for 0.
     */
    public int getPayPrice() {
        return pay_price;
    }
    public void setPayPrice(int pay_price) {
        this.pay_price = pay_price;
    }
    public int getBadgeFlg() {
        return badge_flg;
    }
    public void setBadgeFlg(int badge_flg) {
        this.badge_flg = badge_flg;
    }
    public String getExclusiveUseAppid() {
        return exclusive_use_appid;
    }
    public void setExclusiveUseAppid(String exclusive_use_appid) {
        this.exclusive_use_appid = exclusive_use_appid;
    }
    public String getValue1() {
        return value1;
    }
    public void setValue1(String value1) {
        this.value1 = value1;
    }
    public String getValue2() {
        return value2;
    }
    public void setValue2(String value2) {
        this.value2 = value2;
    }
    public String getValue3() {
        return value3;
    }
    public void setValue3(String value3) {
        this.value3 = value3;
    }
    public String getValue4() {
        return value4;
    }
    public void setValue4(String value4) {
        this.value4 = value4;
    }
    public String getValue5() {
        return value5;
    }
    public void setValue5(String value5) {
        this.value5 = value5;
    }

    /**
     * id is a numeric field apart from menu_id, the code that screens, payments and tracking use,
     * such as pay0002 or free01.
     */
    private int id;
    private String menu_id;
    private String menu_title;
    private String menu_lead;
    private int category_id;
    private int layout_category_id;
    private int input_layout_type;
    private int pay_price;
    private int badge_flg;
    private String exclusive_use_appid;
    /**
     * value1 to value5 are five separate strings, each null until its setter is called.
     */
    private String value1;
    private String value2;
    private String value3;
    private String value4;
    private String value5;

}
