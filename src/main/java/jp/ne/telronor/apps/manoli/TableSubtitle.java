/*
 * Holds one subtitle record for a menu: its id, menu id, sub number, title text and two layout
 * type codes, one for normal display and one for preview. The getters and setters store and return
 * values as given, with no checks.
 */
package jp.ne.telronor.apps.manoli;

public class TableSubtitle {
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
    public int getSubNo() {
        return sub_no;
    }
    public void setSubNo(int sub_no) {
        this.sub_no = sub_no;
    }
    public String getSubTitle() {
        return sub_title;
    }
    public void setSubTitle(String sub_title) {
        this.sub_title = sub_title;
    }
    public int getLayoutType() {
        return layout_type;
    }
    public void setLayoutType(int layout_type) {
        this.layout_type = layout_type;
    }
    public int getPreviewLayoutType() {
        return preview_layout_type;
    }
    public void setPreviewLayoutType(int preview_layout_type) {
        this.preview_layout_type = preview_layout_type;
    }

    private int id;
    private String menu_id;
    private int sub_no;
    private String sub_title;
    /**
     * Both layout codes are plain ints with no range checks and read as 0 until a setter is
     * called.
     */
    private int layout_type;
    private int preview_layout_type;

}
