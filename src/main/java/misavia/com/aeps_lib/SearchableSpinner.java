/*
 * A Spinner whose setTitle stores the title as its prompt, which Android shows above the list when
 * the spinner opens as a dialog.
 */
package misavia.com.aeps_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A spinner whose list has a title.
 */
public class SearchableSpinner extends Spinner {

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        setPrompt(title);
    }
}
