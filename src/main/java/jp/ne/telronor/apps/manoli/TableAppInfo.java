package jp.ne.telronor.apps.manoli;

/**
 * Plain holder for the single app_info row, which keeps the menu_last_update of the menu last
 * saved. Setters store values unchecked.
 */
public class TableAppInfo {
    public void setId(int id) {
        this.id = id;
    }
    public String getMenuLastUpdate() {
        return menu_last_update;
    }
    public void setMenuLastUpdate(String menu_last_update) {
        this.menu_last_update = menu_last_update;
    }
    public void setCreated(String created) {
        this.created = created;
    }
    public void setModified(String modified) {
        this.modified = modified;
    }

    private int id;
    private String menu_last_update;
    private String created;
    private String modified;

}
