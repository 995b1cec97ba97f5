/*
 * Carries one entry of the portal's recommended-app list: the app it names, an optional menu in
 * that app, a picture and two texts to show, and a new flag. Getters and setters store values
 * unchecked.
 */
package jp.ne.telronor.apps.manoli;

/**
 * Plain holder for one recommended-app entry of the portal list. The menu ID stays null when
 * the entry names none.
 */
public class UranaviMenu {
    public String getAppID() {
        return app_id;
    }
    public void setAppID(String app_id) {
        this.app_id = app_id;
    }
    public String getMenuID() {
        return menu_id;
    }
    public void setMenuID(String menu_id) {
        this.menu_id = menu_id;
    }
    public String getPicture() {
        return picture;
    }
    public void setPicture(String picture) {
        this.picture = picture;
    }
    public String getText1() {
        return text1;
    }
    public void setText1(String text1) {
        this.text1 = text1;
    }
    public String getText2() {
        return text2;
    }
    public void setText2(String text2) {
        this.text2 = text2;
    }
    public int getNewFlg() {
        return new_flg;
    }
    public void setNewFlg(int new_flg) {
        this.new_flg = new_flg;
    }

    private String app_id;
    private String menu_id;
    private String picture;
    private String text1;
    private String text2;
    /**
     * An int flag that reads 0 until setNewFlg is called.
     */
    private int new_flg;

}
