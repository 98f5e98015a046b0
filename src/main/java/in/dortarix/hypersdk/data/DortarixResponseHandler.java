package in.dortarix.hypersdk.data;

/** Handed with every event of the payment SDK; the app answers no event through it. */
public interface DortarixResponseHandler {
}
