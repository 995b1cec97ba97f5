/*
 * Holds fixed string constants: a category, a VIEW action, labels for install and for screens such
 * as top, menu list, input and the result views, and SCREEN, which reuses AppConst.PACKAGE_NAME.
 */
package jp.ne.telronor.apps.manoli;

public class AppAnalyticsLabels {
    public static final String CATEGORY = "manoli";
    public static final String ACTION_VIEW = "VIEW";
    public static final String LABEL_INSTALL = "INSTALL";
    public static final String LABEL_TOP = "TOP";
    public static final String LABEL_MENULIST = "MENULIST";
    public static final String LABEL_INPUT = "INPUT";
    public static final String LABEL_RESULT_PREVIEW = "RESULT_PREVIEW";
    public static final String LABEL_RESULT_FREE = "RESULT_FREE";
    public static final String LABEL_RESULT_PAY = "RESULT_PAY";

    public static final String SCREEN = AppConst.PACKAGE_NAME;

}
