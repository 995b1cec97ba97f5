/*
 * Carries one notice between storage and the screens that list it, as plain getters and setters
 * with no checks.
 */
package jp.ne.telronor.apps.manoli;

/**
 * Plain holder for one notice row. The read flag is kept as text, "0" for unread.
 */
public class Notice {
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public String getReadFlg() {
        return read_flg;
    }
    public void setReadFlg(String read_flg) {
        this.read_flg = read_flg;
    }
    public String getCreated() {
        return created;
    }
    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * id reads 0 until setId is called and every string field stays null, so an unset Notice has
     * no title or message.
     */
    private int id;
    private String title;
    private String message;
    private String read_flg;
    private String created;

}
