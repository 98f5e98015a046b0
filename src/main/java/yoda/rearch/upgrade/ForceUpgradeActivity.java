/*
 * Full-screen upgrade prompt that lists three fixed notes and sends the user to the app's store
 * listing. onCreate sets the layout and wires the call-to-action button, then builds the note map
 * and inflates one row per note, so populateNotes must run before addNoteItems. Back presses are
 * swallowed, so back navigation cannot leave this screen.
 */
package yoda.rearch.upgrade;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.lorvinor.customer.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class ForceUpgradeActivity extends AppCompatActivity implements View.OnClickListener {

    private AppCompatTextView ctaButton;
    private Map<Integer, String> upgradeNotes;

    private void populateNotes() {
        // Keys must run 1 to 3 without gaps, because addNoteItems looks notes up by position plus
        // one and getNoteImage uses the same numbers.
        upgradeNotes = new LinkedHashMap<>();
        upgradeNotes.put(1, getString(R.string.improved_performance));
        upgradeNotes.put(2, getString(R.string.latest_features));
        upgradeNotes.put(3, getString(R.string.bug_fix));
    }

    private void addNoteItems() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout notesContainer = findViewById(R.id.notes_layout);
        for (int i = 0; i < upgradeNotes.size(); i++) {
            // With a null root, each row is added without its layout root's own layout parameters
            // applied.
            View v = inflater.inflate(R.layout.force_upgrade_items, null, false);
            ImageView imageView = v.findViewById(R.id.desc_img);
            AppCompatTextView textView = v.findViewById(R.id.description);
            // Loop index 0 maps to note 1, so a gap in the keys would give null text.
            textView.setText(upgradeNotes.get(i + 1));
            imageView.setImageResource(getNoteImage(i + 1));
            notesContainer.addView(v);
        }
    }

    /**
     * Returns 0 for any number outside 1 to 3.
     */
    private int getNoteImage(int noteNumber) {
        switch (noteNumber) {
            case 1:
                return 2131233590;
            case 2:
                return 2131233589;
            case 3:
                return 2131233587;
            default:
                return 0;
        }
    }

    /**
     * Overriding without calling super means back never closes this screen.
     */
    @Override
    public void onBackPressed() {
        // Don't do anything
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.force_upgrade_cta) {
            try {
                // Tries the market scheme first; if no app can handle it, the catch opens the
                // https store page instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_upgrade);
        ctaButton = findViewById(R.id.force_upgrade_cta);
        ctaButton.setOnClickListener(this);
        populateNotes();
        addNoteItems();
    }
}
