// Stand-in for AuthRequestState of the Amazon Pay SDK: the state of one authorization that the auth
// screen keeps across its recreation (the launching role puts it in the intent as "AuthRequest").
package authrequest;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AuthRequestState implements Parcelable {
    public String stitchingId;
    public List<String> scopes = new ArrayList<>();
    public String codeChallenge;
    public boolean authInitiated;
    public boolean newIntentReceived;
    public boolean stopped;
    public int stopCount;
    public boolean cancelled;
    public boolean backPressed;

    public AuthRequestState(String stitchingId, List<String> scopes, String codeChallenge) {
        this.stitchingId = stitchingId;
        if (scopes != null) {
            this.scopes.addAll(scopes);
        }
        this.codeChallenge = codeChallenge;
    }

    protected AuthRequestState(Parcel in) {
        stitchingId = in.readString();
        in.readStringList(scopes);
        codeChallenge = in.readString();
        boolean[] flags = new boolean[5];
        in.readBooleanArray(flags);
        authInitiated = flags[0];
        newIntentReceived = flags[1];
        stopped = flags[2];
        cancelled = flags[3];
        backPressed = flags[4];
        stopCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stitchingId);
        dest.writeStringList(scopes);
        dest.writeString(codeChallenge);
        dest.writeBooleanArray(new boolean[]{authInitiated, newIntentReceived, stopped, cancelled, backPressed});
        dest.writeInt(stopCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AuthRequestState> CREATOR = new Creator<AuthRequestState>() {
        @Override
        public AuthRequestState createFromParcel(Parcel in) {
            return new AuthRequestState(in);
        }

        @Override
        public AuthRequestState[] newArray(int size) {
            return new AuthRequestState[size];
        }
    };
}
