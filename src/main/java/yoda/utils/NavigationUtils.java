/*
 * Maps transition type codes to enter/exit animation resources, and navigation flow codes to an
 * icon resource. Type 0 slides left to right, types 2 and 3 use no animation, and any other value
 * exits top to bottom.
 */
package yoda.utils;

import android.util.Pair;

import com.lorvinor.customer.R;

public class NavigationUtils {

    public static Pair<Integer, Integer> getTransitionAnimations(int transitionType){
        if(transitionType == 0) {
            return Pair.create(R.anim.slide_in_left_to_right_no_alpha, R.anim.slide_out_left_to_right_no_alpha);
        } else if(transitionType == 2 || transitionType == 3){
                return Pair.create(R.anim.noanimation, R.anim.noanimation);
        } else {
            return Pair.create(R.anim.noanimation, R.anim.slide_out_top_to_bottom_no_alpha);
        }
    }

    // Returns a drawable resource id for the navigation icon.
    public static int getNavigationIcon(int navigationFlow) {
        // Flows 0 and 2 share one icon; every other flow value gets the other icon.
        return (navigationFlow == 0 || navigationFlow == 2) ?
                2131231078 : 2131231461;
    }
}
