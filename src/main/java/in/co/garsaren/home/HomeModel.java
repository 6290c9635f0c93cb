package in.co.garsaren.home;

/**
 * One tile of a home tab: its texts, the tag its click reports and its icon; visibility is the
 * open state of the "Other" tile.
 */
public class HomeModel {
    private final String title;
    private final String sub_title;
    private final String tag;
    private final int resId;
    private boolean visibility;

    public HomeModel(String title, String sub_title, String tag, int resId) {
        this.title = title;
        this.sub_title = sub_title;
        this.tag = tag;
        this.resId = resId;
    }

    public String getTitle() {
        return title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getTag() {
        return tag;
    }

    public int getResId() {
        return resId;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }
}
