/*
 * A no-argument, no-result callback run through execute.
 */
package quanolor.functional;

public interface Action {

    void execute();
}
