package jp.ne.telronor.apps.manoli;

/**
 * One row of the purchase history list. The adapter reads the fields directly; edit tells it
 * whether the list was in edit mode when the row was built.
 */
class BindData {
	String menuId;
	String menuText;
	String dateText;
	String code;
	boolean edit;

	BindData(String menuId, String menuText, String dateText, String code, boolean edit) {
		this.menuId = menuId;
		this.menuText = menuText;
		this.dateText = dateText;
		this.code = code;
		this.edit = edit;
	}
}
