/*
 * Fills the tutorial with six TutorialFragment pages and closes the activity when the tutorial
 * ends or the start action is used.
 */
package jp.welvovan.karte.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import tutorial.TutorialFragment;

public class TutorialActivity extends TutorialBaseActivity {

    @Override
    public final void addTutorialFragments() {
        // Each page carries its position, 0 to 5, in "fragments_order", and pages are added in
        // that same order, so the argument matches the page's place. Adding a page means another
        // bundle with the next number, added after the last one.
        Bundle bundle0 = new Bundle();
        bundle0.putInt("fragments_order", 0);
        TutorialFragment fragment0 = new TutorialFragment();
        fragment0.setArguments(bundle0);
        addFragment(fragment0);

        Bundle bundle1 = new Bundle();
        bundle1.putInt("fragments_order", 1);
        TutorialFragment fragment1 = new TutorialFragment();
        fragment1.setArguments(bundle1);
        addFragment(fragment1);

        Bundle bundle2 = new Bundle();
        bundle2.putInt("fragments_order", 2);
        TutorialFragment fragment2 = new TutorialFragment();
        fragment2.setArguments(bundle2);
        addFragment(fragment2);

        Bundle bundle3 = new Bundle();
        bundle3.putInt("fragments_order", 3);
        TutorialFragment fragment3 = new TutorialFragment();
        fragment3.setArguments(bundle3);
        addFragment(fragment3);

        Bundle bundle4 = new Bundle();
        bundle4.putInt("fragments_order", 4);
        TutorialFragment fragment4 = new TutorialFragment();
        fragment4.setArguments(bundle4);
        addFragment(fragment4);

        Bundle bundle5 = new Bundle();
        bundle5.putInt("fragments_order", 5);
        TutorialFragment fragment5 = new TutorialFragment();
        fragment5.setArguments(bundle5);
        addFragment(fragment5);
    }

    @Override
    public final void onTutorialFinished() {
        finish();
    }

    /**
     * Ignores the view and finishes, the same as onTutorialFinished.
     */
    public void getStarted(View v) {
        finish();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow goes back, and the item is still passed to the superclass, whose result is
        // returned.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
