/*
 * Records one navigation made for a result: the caller's tag, a flag read back within the package
 * through hasBackStack, and a result that starts null and is set later, while the other fields
 * stay fixed once built.
 */
package yoda.rearch.navigation.core;

import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.navigation.core.model.NavResult;

public class NavRequest {

    private final int requestCode;
    private final String sourceTag;
    private final boolean backStackFlag;
    private final NavDestination destination;
    /**
     * The only mutable field: getResult returns null until setResult is called.
     */
    private NavResult result;

    public NavRequest(int requestCode, String sourceTag, boolean backstackFlag, NavDestination destination) {
        this.requestCode = requestCode;
        this.sourceTag = sourceTag;
        this.backStackFlag = backstackFlag;
        this.destination = destination;
    }

    public NavResult getResult() {
        return this.result;
    }

    public String getSourceTag() {
        return this.sourceTag;
    }

    boolean hasBackStack() {
        return backStackFlag;
    }

    public void setResult(NavResult result) {
        this.result = result;
    }
}
